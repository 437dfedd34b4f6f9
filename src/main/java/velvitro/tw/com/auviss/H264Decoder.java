/*
 * Declares native decoding functions and manages a single H264DecoderThread. The static block
 * loads both native libraries the first time the class is used, so they are in place before any
 * native method can run. Init closes any previous thread before starting a new one for the view.
 * The static helpers forward to that thread and do nothing when none exists.
 */
package velvitro.tw.com.auviss;

class H264Decoder
{
    public static native int InitDecoder(int width, int height, int streamType);

    public static native int UninitDecoder(int decoderNum);

    public static native int DecoderNal(byte[] videoByte, int size, byte[] videoDst, int[] outWidth, int[] outHeight, int decoderNum, int dstWidth, int dstHeight, boolean singleView);

    public static native void Init();

    public static native void Uninit();

    private static H264DecoderThread m_decoder;

    static
    {
        // Loads ffmpeg before MergeH264AndAdpcm; if either load fails, UnsatisfiedLinkError makes
        // class initialization fail.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("MergeH264AndAdpcm");
        m_decoder = null;
    }

    public static void Init(DeviceView view)
    {
        H264Decoder.H264Thread_Close();
        m_decoder = new H264DecoderThread(view);
        m_decoder.start();
    }

    public static void H264Thread_Close()
    {
        if(m_decoder != null)
            m_decoder.free();
        m_decoder = null;
        return;
    }

    public static void H264Thread_Wakeup()
    {
        if(m_decoder != null)
            m_decoder.Notify_Wakeup();
    }

    public static void H264Thread_Wait()
    {
        if(m_decoder != null)
            m_decoder.Wait();
    }

    public static void H264Thread_StopUpdate()
    {
        if(m_decoder != null)
            m_decoder.stopUpdate();
    }

    public static void H264Thread_StartUpdate()
    {
        if(m_decoder != null)
            m_decoder.startUpdate();
    }

    /**
     * Returns 1 when updates are stopped, 0 when they are running and -1 when no thread exists, so
     * callers can tell a missing thread from a running one.
     */
    public static int H264Thread_IsStopUpdate()
    {
        int true_yes = 1;
        int false_no = 0;
        int e = -1;

        if(m_decoder != null)
        {
            if(m_decoder.is_stopUpdate())
                return true_yes;
            else
                return false_no;
        }

        return e;
    }

    public static void decreaseMsgFrameCount()
    {
        if(m_decoder != null)
            m_decoder.decreaseMsgFrameCount();
    }
}

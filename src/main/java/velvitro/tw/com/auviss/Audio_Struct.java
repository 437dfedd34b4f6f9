package velvitro.tw.com.auviss;

/**
 * The one audio player and the one microphone recorder the app runs. Called from the data
 * threads, the RTSP callbacks and MapCtrl, so every method is synchronized.
 */
final class Audio_Struct
{
    static volatile PCMAudioTrack m_player = null;
    static volatile MyRecorder m_recorder = null;
    /**
     * Encoding runs on the recorder thread inside MapCtrl.SendAudioToNetwork, so no separate
     * encoder thread is made and this stays null. MapCtrl tests it with m_recorder.
     */
    static volatile Thread m_encoder = null;

    private Audio_Struct()
    {
    }

    /**
     * Stops any running player first, so at most one PCMAudioTrack consumes the audio queue.
     */
    public static synchronized void AudioThread_Player_Init(int sampleRate)
    {
        AudioThread_Player_Stop();
        m_player = new PCMAudioTrack(sampleRate);
    }

    public static synchronized void AudioThread_Player_Start()
    {
        if ((m_player != null) && (m_player.getState().equals(Thread.State.NEW)))
            m_player.start();
    }

    /**
     * Safe to call with no player, as happens on every audio-off request.
     */
    public static synchronized void AudioThread_Player_Stop()
    {
        if (m_player != null)
            m_player.free();
        m_player = null;
    }

    public static synchronized void AudioThread_Player_Wakeup()
    {
        // Only a thread parked in wait() is notified. A running thread rechecks the queue on its
        // own.
        if ((m_player != null) && (m_player.getState().equals(Thread.State.WAITING)))
            m_player.Notify_Wakeup();
    }

    /**
     * Resets the ADPCM encoder state, so a new talk session starts from a clean predictor, and
     * makes the recorder.
     */
    public static synchronized void AudioThread_Rec_Init()
    {
        AudioThread_Rec_Stop();
        MapCtrl.AudioDataInit();
        m_recorder = new MyRecorder();
    }

    public static synchronized void AudioThread_Rec_Start()
    {
        if ((m_recorder != null) && (m_recorder.getState().equals(Thread.State.NEW)))
        {
            m_recorder.running = true;
            m_recorder.start();
        }
    }

    /**
     * The recorder ends its loop after the block it is reading and releases the microphone.
     */
    public static synchronized void AudioThread_Rec_Stop()
    {
        if (m_recorder != null)
            m_recorder.free();
        m_recorder = null;
        m_encoder = null;
    }
}

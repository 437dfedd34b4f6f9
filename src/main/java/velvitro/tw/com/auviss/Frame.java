/*
 * Carries one received video frame: a byte buffer plus the channel, device, camera and timing
 * values that travel with it; both constructors set the same defaults.
 */
package velvitro.tw.com.auviss;

class Frame
{
    byte[] m_ch_buffer;
    byte m_byFrameType;
    int m_bytesRead = 0;
    int m_ch = -1;
    String m_camName = "";
    byte m_byEncSize = -1;
    int m_nowTime;
    String m_devName;
    boolean m_is_sdevice;
    int m_magic_no;
    float m_pts;
    Message_H.VideoFormat m_videoFormat;
    float m_vsync_time;

    public Frame(int size)
    {
        m_ch_buffer = new byte[size];
        m_nowTime = 0; m_devName = ""; m_is_sdevice=false;
        m_magic_no=-1; m_pts=0; m_vsync_time=0;
    }
    
    /**
     * Keeps a reference to the caller's array instead of allocating one, so later writes to that
     * array show through this frame.
     */
    public Frame(byte[] buffer)
    {
        m_ch_buffer = buffer;
        m_nowTime = 0; m_devName = ""; m_is_sdevice=false;
        m_magic_no=-1; m_pts=0; m_vsync_time=0;
    }
}

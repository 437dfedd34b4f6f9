package velvitro.tw.com.auviss;

/**
 * One queued block of 16-bit PCM. The whole of m_buffer is the data, so it must be exactly as long
 * as the samples it holds.
 */
class AudioFrame
{
    byte[] m_buffer;

    public AudioFrame(int size)
    {
        m_buffer = new byte[size];
    }
    
    /**
     * Keeps the caller's array rather than a copy, so later writes to it show up in this frame.
     */
    public AudioFrame(byte[] buffer)
    {
        m_buffer = buffer;
    }
}

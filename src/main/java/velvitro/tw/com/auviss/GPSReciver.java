/*
 * Keeps at most one GPSThread. Init stops any previous thread before starting a new one bound to
 * the view, and GPSThread_Wakeup notifies the thread only while it is in the WAITING state.
 */
package velvitro.tw.com.auviss;

class GPSReciver
{
    private static GPSThread m_receiver = null;

    public static void Init(DeviceView view)
    {
        GPSReciver.GPSThread_Close();
        m_receiver = new GPSThread(view);
        m_receiver.start();
    }

    public static void GPSThread_Close()
    {
        if(m_receiver != null)
            m_receiver.free();
        m_receiver = null;
        return;
    }

    public static void GPSThread_Wakeup()
    {
        if((m_receiver != null) && (m_receiver.getState().equals(Thread.State.WAITING)))
            m_receiver.Notify_Wakeup();
    }
}

/*
 * Takes GPS coordinates off GPSReceiveQueue on a background thread and posts each to the view's
 * gpsTextHandler. It waits while the queue is empty and resumes on Notify_Wakeup. free sets the
 * stop flag and wakes the thread, and once the loop exits the queue is cleared.
 */
package velvitro.tw.com.auviss;

import android.util.Log;

class GPSThread extends Thread {

	volatile boolean m_stopRequested;
	private DeviceView m_view;

	public GPSThread(DeviceView view)
	{
		m_view = view;
	}

	public void free()
	{
		m_stopRequested = true;
		if(!getState().equals(Thread.State.TERMINATED))
			Notify_Wakeup();
	}

	public void Refresh(GpsCoordinate gps)
	{
		// Posts a message with what = 3, the channel as arg1 and the coordinate as obj, so the UI
		// thread handles the update.
		m_view.gpsTextHandler.sendMessage(m_view.gpsTextHandler.obtainMessage(3, gps.m_ch, 0, gps));
	}

	@Override
	public synchronized void run()
	{
		Log.i("GPSReciver", "=== GPSReciver run ===");
		while(m_stopRequested==false)
		{
			try
			{
				if(GPSReceiveQueue.m_gpsQueue.size() == 0) {
					wait();
					continue;
				}

				GpsCoordinate gps = GPSReceiveQueue.m_gpsQueue.take();
				Refresh(gps);
			}
			catch(InterruptedException ex)
			{
				Log.i("GPSReciver", ex.getStackTrace() + " - " + ex.getMessage());
			}
		}

		DropGPS();
		Log.i("GPSReciver", "=== GPSReciver Stop ===");
	}

	private  void DropGPS()
	{
		while(GPSReceiveQueue.m_gpsQueue.size() > 0) {
			GPSReceiveQueue.m_gpsQueue.clear();
		}
	}

	public synchronized void Notify_Wakeup()
	{
		notify();
	}
}

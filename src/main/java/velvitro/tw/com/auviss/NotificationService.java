/*
 * While the service is started, a background thread wakes once a second and moves the next queued
 * alarm notification into AlarmNotifyReceiveQueue's current slot, marking it NEED_TO_CHECK.
 * putAlarmNotify adds alarms to the queue. startAppFromAlarmNotify takes one directly and marks it
 * CHECKED or NEED_TO_CHECK by looking up its device address and QR code in the local database.
 * cancelAlarmNotify cancels the current notification and returns the state to NOT_CHECK, which
 * both taking methods require, so one alarm is handled at a time.
 */
package velvitro.tw.com.auviss;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {
	public static final int ALARM_NOTIFY_ID = 2011;
	
	/**
	 * Volatile so the loop thread sees the false set by onDestroy and stops.
	 */
	private volatile boolean m_start;
	private Thread m_thread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		m_thread = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		m_start = true;
		// A repeated start only sets the flag, so a second polling thread is not created.
		if(m_thread == null)
		{
			m_thread = new Thread(checkAlarmNotify);
			m_thread.start();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		m_start = false;
		super.onDestroy();
	}
	
	private Runnable checkAlarmNotify = new Runnable() {
		
		@Override
		public void run() {
			for(;m_start;)
			{
				checkAlarmNotify();
				try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
	};
	
	public static void putAlarmNotify(AlarmNotufyInfo alarmNotify)
	{
		try {
			// Once 32 alarms are waiting, further ones are dropped without notice.
			if(AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() < 32)
				AlarmNotifyReceiveQueue.m_alarmNotifyQueue.put(alarmNotify);
		} catch (InterruptedException e) {
			Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
		}
	}
	
	/**
	 * Shares the class lock with startAppFromAlarmNotify, so their size check and take cannot
	 * interleave and take never waits on an empty queue.
	 */
	public static synchronized void checkAlarmNotify()
	{
		if((AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() > 0) && (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK))
		{
			try {
				AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK;
				AlarmNotifyReceiveQueue.m_current_alarm_notify = AlarmNotifyReceiveQueue.m_alarmNotifyQueue.take();
			} catch (InterruptedException e) {
				Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
			}
		}
	}
	
	public static synchronized boolean startAppFromAlarmNotify(Context ctx)
	{
		boolean bStart = false;
		// check device name or QR code is exist in local or not
		if((AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size() > 0) && (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK))
		{
			try {
				AlarmNotifyReceiveQueue.m_current_alarm_notify = AlarmNotifyReceiveQueue.m_alarmNotifyQueue.take();
			} catch (InterruptedException e) {
				Log.i("GCM", e.getStackTrace() + " - " + e.getMessage());
			}
			
			DataBase dataBase = new DataBase(ctx);
			boolean is_dev_exist = dataBase.IsDeviceAddressExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
			boolean is_qrcode_exist = dataBase.IsDeviceQRCodeExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
			dataBase.close();
			Log.e("startAppFromAlarmNotify", "is_dev_exist=" + is_dev_exist + " is_qrcode_exist=" + is_qrcode_exist);
			// Known by either address or QR code means CHECKED; bStart is true in both branches.
			if(is_dev_exist || is_qrcode_exist)
			{
				AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED;
			}
			else
			{
				AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK;
			}
			
			bStart = true;
		}
		return bStart;
	}
	
	public static void cancelAlarmNotify(NotificationManager notificationManager)
	{
		if(AlarmNotifyReceiveQueue.m_current_alarm_notify != null)
		{
			notificationManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);
		}
		// The state is reset even when there is no current alarm, which unblocks the next take.
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
	}
}

/*
 * Handles Google Cloud Messaging callbacks. On a push, onMessage parses the alert text and extras
 * into an AlarmNotufyInfo, hands it to NotificationService, posts a system notification and wakes
 * the screen. The alert is split on spaces, and the parser reads channel, time and date words by
 * their position counted from the end. onRegistered stores the token in a static field and, when
 * m_reg_param was set beforehand, copies the token and its byte length into it. onDestroy
 * re-enables the keyguard that onMessage dismissed.
 */
package velvitro.tw.com.auviss;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService
{
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String GCM_REGISTRATION_ID = "";
	public static Reg_AlarmNotify_Param m_reg_param = null;
	private static final String STR_ALERT = "alert";
	private static final String STR_CTRLPORT = "CtrlPort";
	private static final String STR_DVRURL = "DVRURL";
	private static final String STR_FOCUSCH = "FocusCh";
	private static final String STR_PRERECORDTIME = "PreRecordTime";
	private static final String STR_POSTRECORDTIME = "PostRecordTime";
	private static final String STR_QRCODE = "QRCode";
 	/**
 	 * Request code for the PendingIntent used while the app is running; it keeps that intent apart
 	 * from the one with request code 0 that opens EnterView.
 	 */
 	private static final int EMPTY = 99;
	private PowerManager m_powerManager;
	private PowerManager.WakeLock m_wakeLock;
	private KeyguardManager m_keyguardManager;
	private KeyguardManager.KeyguardLock m_keyguardLock;

	public GCMIntentService()
	{
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId)
	{
	}

	@Override
	protected void onMessage(Context context, Intent data)
	{
		Log.i("GCM", "Recv msg=" + data.getStringExtra("alert"));

		String message = data.getStringExtra("alert");
		// A push without an "alert" extra is dropped, so no notification is posted.
		if(message == null) {
			return;
		}

		String[] str_array = message.split(" ");
		Intent runAppIntent;
		PendingIntent pendingIntent;
		// If MapCtrl reports the app as running, a tap opens EmptyActivity; otherwise the tap
		// starts the app at EnterView.
		if(MapCtrl.GetIsRunning()) {
			runAppIntent = new Intent(getApplicationContext(), EmptyActivity.class);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), EMPTY, runAppIntent, 0);
		}
		else {
			runAppIntent = new Intent(context, EnterView.class);
			pendingIntent = PendingIntent.getActivity(context, 0, runAppIntent, 0);
		}
		AlarmNotufyInfo alarmNotify = new AlarmNotufyInfo();
		// If any step throws, the error is logged and the object is still queued and notified;
		// fields set before the failing step keep their values, and later ones, the random
		// notification id included, are not assigned.
		try {
		    // Cutting at the last comma and then at the next-to-last comma leaves the text before
		    // the second comma from the end, so for "X,Y,Z" the device name is "X".
		    String sub_msg = message.substring(0, message.lastIndexOf(","));
			alarmNotify.m_device_name = sub_msg.substring(0, sub_msg.lastIndexOf(","));
			alarmNotify.m_ctrl_port = Integer.parseInt(data.getStringExtra(STR_CTRLPORT));
			alarmNotify.m_device_url = data.getStringExtra(STR_DVRURL);
			// Turns the focus channel into a bit mask, so FocusCh "3" stores 0x01 << 3 = 8 in
			// m_ch_bits[0].
			alarmNotify.m_ch_bits[0] = 0x01 << Integer.parseInt(data.getStringExtra(STR_FOCUSCH));
			// The fifth word from the end is a 1-based channel number, stored 0-based, so "4"
			// becomes 3.
			alarmNotify.m_alarm_ch = Integer.parseInt(str_array[str_array.length - 5]) - 1;

			// The second-to-last word is the time as h:m:s with a trailing comma; "12:30:05,"
			// gives 12, 30 and 5.
			String str_time = str_array[str_array.length - 2].replace(",", "");
			alarmNotify.m_hour = Short.parseShort(str_time.split(":")[0]);
			alarmNotify.m_minute = Short.parseShort(str_time.split(":")[1]);
			alarmNotify.m_second = Short.parseShort(str_time.split(":")[2]);

			// The last word is the date as y/m/d with periods removed, then split on "/".
			str_time = str_array[str_array.length - 1].replace(".", ""); 
			alarmNotify.m_year = Short.parseShort(str_time.split("/")[0]);
			alarmNotify.m_month = Short.parseShort(str_time.split("/")[1]);
			alarmNotify.m_day = Short.parseShort(str_time.split("/")[2]);

			alarmNotify.m_receive_time = System.currentTimeMillis();
			alarmNotify.m_focus_camera_ch = Integer.parseInt(data.getStringExtra(STR_FOCUSCH));
			alarmNotify.m_pre_record_sec = Integer.parseInt(data.getStringExtra(STR_PRERECORDTIME));
			alarmNotify.m_post_playback_sec = Integer.parseInt(data.getStringExtra(STR_POSTRECORDTIME));
			alarmNotify.m_qr_code = data.getStringExtra(STR_QRCODE);

			// A missing QRCode extra is stored as an empty string.
			if( alarmNotify.m_qr_code == null )
				alarmNotify.m_qr_code = "";

			Random dice = new Random();
			// A random id makes it unlikely that a new alarm replaces an earlier notification that
			// is still showing, since notify replaces any notification with the same id.
			alarmNotify.m_notify_Id = dice.nextInt();
		}
		catch(Exception ex) {
			Log.i("GCM", "alarmNotify parse error=" + ex.getStackTrace() + " - " + ex.getMessage());
		}

		NotificationService.putAlarmNotify(alarmNotify);
		Notification note = new Notification(R.drawable.icon, ActivityCommonAction.getResString(R.string.STR_ALARM_NOTIFY),System.currentTimeMillis());	
		note.setLatestEventInfo(context, ActivityCommonAction.getResString(R.string.STR_ALARM_NOTIFY), message, pendingIntent);

		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_LIGHTS;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(alarmNotify.m_notify_Id, note);

		// Turns the screen on and dismisses the keyguard so the alarm is visible; onDestroy
		// re-enables it.
		m_powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it lit for a while after the immediate release that follows.
		m_wakeLock = m_powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "INFO");
		m_wakeLock.acquire();
		m_wakeLock.release();
		m_keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// One lock per service instance, so onDestroy re-enables every dismissal it made.
		if(m_keyguardLock == null) m_keyguardLock = m_keyguardManager.newKeyguardLock("INFO");
		m_keyguardLock.disableKeyguard();
	}

	/**
	 * The keyguard dismissed for the alarms comes back when the service has handled them.
	 */
	@Override
	public void onDestroy()
	{
		if(m_keyguardLock != null) m_keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		Log.i("GCM", "Reg: registered");
		GCM_REGISTRATION_ID=regId;
		// Without m_reg_param, only the static GCM_REGISTRATION_ID is updated.
		if(m_reg_param != null) {
			m_reg_param.token = regId;
			// The length counts bytes in the platform default charset, not characters.
			m_reg_param.token_length = (short)regId.getBytes().length;
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
		Log.i("GCM", "unReg: unregistered");
	}
}

/*
 * Static helpers shared by the app's activities. AppInit must run first: it starts or reads the
 * GCM registration, builds the shared alarm-notify registration parameter and caches screen-based
 * sizes, and it stores the activity that getResString needs. The connect helpers read devices from
 * DataBase and drive MapCtrl, starting the slow connect or disconnect calls on new threads while
 * autoConnect_lock keeps two table scans from running at once. showAlarmNotifyMsg is driven by the
 * AlarmNotifyReceiveQueue check state, and the P2P helpers start and poll StunClientP2P queries
 * for devices that carry a QR code.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.conn.util.InetAddressUtils;

public class ActivityCommonAction {
	/**
	 * Pixel sizes derived from the display by ScreenResolutionInit; a value of 0 means they have
	 * not been measured yet.
	 */
	public static int DM_WIDTH=0;
	public static int DM_HEIGHT=0;
	public static int icon_size=0;
	public static int DeviceList_Table_height=0;
	public static int back_Btn_width_size=0;	
	public static int back_Btn_height_size=0;
	public static int DeviceList_icon_size=0;
	public static int DeviceList_Title_Btn_width=0;
	public static int DeviceList_Title_Btn_height=0;
	public static int DeviceList_state_icon_width_size=0;
	public static int DeviceList_state_icon_height_size=0;
	public static int DeviceList_Delete_icon_width_size=0;
	public static int DeviceList_Delete_icon_height_size=0;	
	public static int EditDevice_Cancel_reboot_Btn_width_size=0;
	public static int EditDevice_Cancel_reboot_Btn_height_size=0;
	public static int EditDevice_ok_Btn_size=0;
	public static int StatusBarHeight=0;
	/**
	 * Set at the end of AppInit; until then getResString cannot reach the app resources.
	 */
	public static Activity m_activity=null;
    /**
     * Last dialog built by showAlarmNotifyMsg, returned by getPushAlarmDialog.
     */
    private static AlertDialog pushAlarmAlertDlg = null;	
    public static DeviceView m_deviceView = null;
    /**
     * Held for the whole table scan in disconnectConnectedDevice and in autoConnect, so the two
     * never walk the device table at the same time; the threads they start run outside the lock.
     */
    final static ReentrantLock autoConnect_lock = new ReentrantLock();
    // Google Cloud Messages Config 
    private static boolean m_gcm_enable = true;
    
	/**
	 * Registration is tried only while the cached id is empty. A stored id is copied into
	 * GCM_REGISTRATION_ID, but after register() the cached id is still empty at this point, so a
	 * parameter built in this same call carries an empty token and token_length 0.
	 */
	public static void AppInit(Activity activity)
	{
		/* Google Cloud Messages Config Init */
		if (GCMIntentService.GCM_REGISTRATION_ID.equals(""))
		{


			try
			{
				GCMRegistrar.checkDevice(activity);    
				String regId = GCMRegistrar.getRegistrationId(activity);
				if (regId.equals(""))
				{
					final String senderId = "YOUR_GCM_SENDER_ID"; // your SENDER_ID    
					GCMRegistrar.register(activity, senderId);
				}
				else
				{
					Log.i("GCM", "register already");
					GCMIntentService.GCM_REGISTRATION_ID=regId;
				}
			}
			catch(Exception e)
			{
				m_gcm_enable = false;
			}

		}
		// Built only once; later calls keep the token captured the first time, even if the
		// registration id arrives afterwards.
		if (GCMIntentService.m_reg_param==null)
		{
			GCMIntentService.m_reg_param = new Reg_AlarmNotify_Param();
			GCMIntentService.m_reg_param.version = 1;
			GCMIntentService.m_reg_param.m_mobile_id = 2;
			GCMIntentService.m_reg_param.app_name = activity.getResources().getString(R.string.app_name);
			GCMIntentService.m_reg_param.token = GCMIntentService.GCM_REGISTRATION_ID;
			// Length in bytes of the id in the platform default charset, cast to short.
			GCMIntentService.m_reg_param.token_length = (short) (GCMIntentService.GCM_REGISTRATION_ID.getBytes().length);
		}
		
		ScreenResolutionInit(activity);
		m_activity = activity; 
	}
	
	/**
	 * Returns a new parameter filled from the current registration id rather than the shared one;
	 * the passed reg_param is not read, and dvr_name and dvr_url are left unset.
	 */
	public static Reg_AlarmNotify_Param createReg_AlarmNotify_Param(Activity activity, Reg_AlarmNotify_Param reg_param)
	{
		/* Google Cloud Messages Config Init */
		Reg_AlarmNotify_Param reg_param_temp=new Reg_AlarmNotify_Param();
		reg_param_temp.version=1;
		reg_param_temp.m_mobile_id=2;
		reg_param_temp.app_name = activity.getResources().getString(R.string.app_name);
		reg_param_temp.token = GCMIntentService.GCM_REGISTRATION_ID;
		reg_param_temp.token_length=(short) GCMIntentService.GCM_REGISTRATION_ID.getBytes().length;
 		return reg_param_temp;
	}

    public static void ScreenResolutionInit(Activity activity)
    {
    	// Measures only while either dimension is not positive, so the first activity's
    	// measurement is kept for the rest of the process.
    	if (ActivityCommonAction.DM_HEIGHT<=0||ActivityCommonAction.DM_WIDTH<=0){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    	ActivityCommonAction.DM_WIDTH=dm.widthPixels;
			ActivityCommonAction.DM_HEIGHT=dm.heightPixels;	
			
			// Multiplying before dividing keeps integer precision: a 720-pixel-wide screen gives
			// 720*32/320 = 72.
			ActivityCommonAction.icon_size=ActivityCommonAction.DM_WIDTH*32/320;	
			ActivityCommonAction.DeviceList_Table_height=(ActivityCommonAction.DM_HEIGHT)/10;
			ActivityCommonAction.DeviceList_Title_Btn_width=ActivityCommonAction.DM_WIDTH/4;
			ActivityCommonAction.DeviceList_Title_Btn_height=ActivityCommonAction.DM_WIDTH/7;						
			ActivityCommonAction.back_Btn_width_size=ActivityCommonAction.DM_WIDTH/6;	
			ActivityCommonAction.back_Btn_height_size=ActivityCommonAction.DM_WIDTH/7;
			
			ActivityCommonAction.DeviceList_icon_size=ActivityCommonAction.DM_WIDTH/10;
			// Scaled against a 320x480 reference: on 720x1280 the width is 720*75/320 = 168 and
			// the height 1280*30/480 = 80.
			ActivityCommonAction.DeviceList_state_icon_width_size=(ActivityCommonAction.DM_WIDTH*75/320);
			ActivityCommonAction.DeviceList_state_icon_height_size=(ActivityCommonAction.DM_HEIGHT*30/480);
			ActivityCommonAction.DeviceList_Delete_icon_width_size=(ActivityCommonAction.DM_WIDTH*75/320);
			// Integer division: 1280/13 gives 98.
			ActivityCommonAction.DeviceList_Delete_icon_height_size=(ActivityCommonAction.DM_HEIGHT)/13;
			ActivityCommonAction.EditDevice_Cancel_reboot_Btn_width_size=(ActivityCommonAction.DM_WIDTH)/4;
			ActivityCommonAction.EditDevice_Cancel_reboot_Btn_height_size=(ActivityCommonAction.DM_WIDTH)/7;
			ActivityCommonAction.EditDevice_ok_Btn_size=(ActivityCommonAction.DM_WIDTH)/7;			
    	}
    }

    
    // close all device
    public static void disconnectConnectedDevice(Context ctx)
    {
    	// A null context does nothing and takes no lock.
    	if (ctx!=null)
    	{
    		Log.i("disconnectConnectedDevice", "=== disconnect Connected Device ===");
    		autoConnect_lock.lock();
    		
    		// A fresh DataBase is opened for each call and closed before the lock is released.
    		DataBase deviceTableData =new DataBase(ctx);
        	int dev_count;
        	dev_count = deviceTableData.GetDevicesCount();
        	for(int i=0;i<dev_count;i++)
        	{
        		final DeviceData thisDevice = deviceTableData.getDeviceData(i);
        		// Only devices that are connected are touched; ConnectToDevice with false is the
        		// call used here to drop a connection, run on its own thread so the scan does not
        		// wait.
        		if(MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0 && "DVR".equals(thisDevice.m_dev_type))
        		{
        			new Thread(){
						public void run() {
		        			MapCtrl.ConnectToDevice(thisDevice.m_dev_name, false, false);
						}
        			}.start();
        		}
        		else if((MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0 && "CMS Server".equals(thisDevice.m_dev_type)))
        		{	                		
	        		ArrayList<VtServerDevTag> child_list=null;
	         		child_list = MapCtrl.getServerChildList(thisDevice.m_dev_name);
	                if(child_list!=null&&child_list.size()>0)
	                {
	                	VtServerDevTag first_child_data=child_list.get(0);//VtServerDevTag
	                	final String child_name = new String(first_child_data.dev_name);
	        		
		                if(MapCtrl.IsDeviceConnected(child_name) > 0)
		        		{		                	
		        			new Thread(){
								public void run() {
				        			MapCtrl.ConnectToDevice(child_name, false, false);
				        			MapCtrl.ConnectToDevice(thisDevice.m_dev_name, false, false);
								}
		        			}.start();
		        		}	                	
	                }	        			
        		}
        	}
        	deviceTableData.close();
        	
    		autoConnect_lock.unlock();
    	}
    }
	    
	/**
	 * The context must be a DeviceList, since it is cast and its stopRetryFlag is read; setting
	 * that flag ends the scan early and stops threads that have not yet connected.
	 */
	public static void autoConnect(Context ctx)
	{
		if (ctx!=null)
		{
			autoConnect_lock.lock();
			
			final DeviceList listview = (DeviceList) ctx;
			final DataBase deviceTableData =new DataBase(ctx);
        	int dev_count;
        	dev_count = deviceTableData.GetDevicesCount();
        	
        	// One readable database and one cursor serve every row of the scan and are closed
        	// after the loop.
        	SQLiteDatabase sqliteDatabase = deviceTableData.getReadableDatabase();
        	Cursor cursor = deviceTableData.getDVR_DataBaseTableCursor(sqliteDatabase);
        	
        	for(int i=0;i<dev_count && !listview.stopRetryFlag;i++)
        	{
        		
        		final DeviceData thisDevice = deviceTableData.getDeviceData(sqliteDatabase, cursor, i);
      			if(!thisDevice.m_auto_connnect)
      				continue;
      			
      			final String dev_name = new String(thisDevice.m_dev_name);
        		// session_mode is built up as bits: CMS Server 0x03, DVR 0x01, DVR/CMS Server
        		// 0x05, any other type keeps 1. A DVR with the Extra stream and RTSP ends as
        		// 0x01|0x08|0x10 = 0x19.
        		short func = 0;
        		short session_mode = 1;
				String dev_type = thisDevice.m_dev_type;				
				if("CMS Server".equals(dev_type))
				{
					session_mode=(0x01 | 0x02);
				}
				else if("DVR".equals(dev_type))
				{
					session_mode=(0x01);
				}
				else if("DVR/CMS Server".equals(dev_type))
				{
					session_mode=(0x01 | 0x04);
				}
				
				// A null m_video_stream makes equals throw, and that case also sets 0x08.
				try
				{
					if(thisDevice.m_video_stream.equals("Extra"))
	        			session_mode|=0x08;
				}
				catch(Exception e)
				{
					session_mode|=0x08;
				}
				
				// IPCAM entries are never auto-connected; this check runs after the mode is built,
				// so they are skipped here.
				if(dev_type.equals("IPCAM"))
					continue;
				
				if(thisDevice.m_rtsp)
				{
	    			session_mode|=0x10;
				}
				
				// A device in state 0 gets its attributes set before its connect thread starts;
				// the thread checks stopRetryFlag again because it may have been set in the
				// meantime.
				if(MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) == 0)
        		{
					Log.i("autoConnect","=== connect thisDevice.m_dev_name="+thisDevice.m_dev_name);
					MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, thisDevice.m_ctrl_port, thisDevice.m_data_port, thisDevice.m_username, thisDevice.m_password, func, session_mode, thisDevice.m_qrcode_string);
					new Thread(){
						public void run() {
	        				if(!listview.stopRetryFlag)
	        					MapCtrl.ConnectToDevice(dev_name, true, false);
						}
        			}.start();
        		}
				else if(!listview.stopRetryFlag && MapCtrl.IsDeviceConnected(thisDevice.m_dev_name) > 0 && "CMS Server".equals(thisDevice.m_dev_type))
        		{
					Log.i("autoConnect","=== connect  thisDevice.m_dev_name="+thisDevice.m_dev_name+" first child");
					session_mode=(0x01 | 0x04);
					try
					{
						if(thisDevice.m_video_stream.equals("Extra"))
		        			session_mode|=0x08;
					}
					catch(Exception e)
					{
						session_mode|=0x08;
					}
		                		
	        		ArrayList<VtServerDevTag> child_list=null;               		
	         		child_list = MapCtrl.getServerChildList(thisDevice.m_dev_name);
	                if(child_list!=null&&child_list.size()>0)
	                {
	                	VtServerDevTag first_child_data=child_list.get(0);//VtServerDevTag
	                	final String child_name = new String(first_child_data.dev_name);
	                	
		                if(MapCtrl.IsDeviceConnected(child_name) == 0)
		        		{
		                	// Each address byte is masked with 0xFF so signed bytes print as 0 to
		                	// 255; a byte of -64 becomes 192.
		                	String child_ip_addr = "" + (first_child_data.dev_ip_addr[0]&0xFF) + "."
		        					+ (first_child_data.dev_ip_addr[1]&0xFF) + "."
		        					+ (first_child_data.dev_ip_addr[2]&0xFF) + "."
		        					+ (first_child_data.dev_ip_addr[3]&0xFF);
		        			// The child connects with the name and password from its own tag and
		        			// an empty QR code.
		        			MapCtrl.SetDeviceAttr(child_name, child_ip_addr, first_child_data.ctrl_port, first_child_data.data_port, new String(first_child_data.name), new String(first_child_data.pwd), func, session_mode, "");
		        			new Thread(){
								public void run() {
				        				if(!listview.stopRetryFlag)
				        					MapCtrl.ConnectToDevice(child_name, true, false);
								}
		        			}.start();
		        		}
	                }	        			
        		}
        	}
        	// The cursor is closed first, then the database, then the helper.
        	deviceTableData.closeCursor(cursor);
        	deviceTableData.closeSQLiteDatabase(sqliteDatabase);
        	deviceTableData.close();
        	
    		autoConnect_lock.unlock();
		}
	}
	
	/**
	 * Needs GCMIntentService.m_reg_param from AppInit. Its dvr_name and dvr_url are overwritten on
	 * every call, and the thread below reads a copy made for this call.
	 */
	public static void ConnectToRegisterAlarmNotify(final boolean is_register, final DeviceData devData)
	{
		Log.i("GCM", "=== ConnectToRegisterAlarmNotify deviceName="+devData.m_dev_name);
		
		// dvr_url holds the P2P address when the device has a QR code, or the stored IP otherwise.
		String m_ip_addr = devData.m_ip_addr;
		String IPAddrString = getDVRIPaddress(devData);
		GCMIntentService.m_reg_param.dvr_name = devData.m_dev_name;
		GCMIntentService.m_reg_param.dvr_url = IPAddrString;

		short session_mode,func=0;
		session_mode=1;
		
		final String deviceName=devData.m_dev_name;
		final Reg_AlarmNotify_Param regParam=new Reg_AlarmNotify_Param();
		regParam.version = GCMIntentService.m_reg_param.version;
		regParam.m_mobile_id = GCMIntentService.m_reg_param.m_mobile_id;
		regParam.app_name = GCMIntentService.m_reg_param.app_name;
		regParam.token = GCMIntentService.m_reg_param.token;
		regParam.token_length = GCMIntentService.m_reg_param.token_length;
		regParam.dvr_name = devData.m_dev_name;
		regParam.dvr_url = IPAddrString;
		// An unconnected device is first reset with a disconnect call, then given mode 1 and
		// connected on a thread, so this method does not block.
		if(MapCtrl.IsDeviceConnected(devData.m_dev_name) == 0)
		{
			MapCtrl.ConnectToDevice(devData.m_dev_name, false, false);
        	
			MapCtrl.SetDeviceAttr(devData.m_dev_name, devData.m_ip_addr, devData.m_ctrl_port, devData.m_data_port, devData.m_username, devData.m_password, func, session_mode, devData.m_qrcode_string);
        	
			new Thread() {
				public void run() {
       
					Log.i("GCM", "=== ConnectToDevice");
					
					MapCtrl.ConnectToDevice(deviceName, true, false);
					
					// Polls every 500 ms up to 20 times, about 10 seconds; registration is sent
					// only if a connection appeared, and the device is dropped afterwards either
					// way.
					int wait_count = 20;
					while(MapCtrl.IsDeviceConnected(deviceName) == 0 && wait_count>0)
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						--wait_count;
					}
					if (MapCtrl.IsDeviceConnected(deviceName) != 0)
					{
						MapCtrl.RegisterAlarmNotify(is_register, deviceName, regParam);
					}
					
					MapCtrl.ConnectToDevice(deviceName, false, false);
				}
			}.start();
		}
		else
		{
			// An already connected device is registered at once and then disconnected, so any open
			// session to it ends here too.
			MapCtrl.RegisterAlarmNotify(is_register, deviceName, regParam);
			MapCtrl.ConnectToDevice(deviceName, false, false);
		}
	}
	
	/**
	 * Runs only in the NEED_TO_CHECK and CHECKED states; any other state does nothing. The state
	 * moves to CHECKING before the dialog shows, so a second call cannot open another dialog while
	 * one is up.
	 */
	public static void showAlarmNotifyMsg(final Context ctx, final int VIEW_ID, final String REFLECTION_FUNCTION_NAME)
	{
		if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK)
		{
			String message = null;
			DataBase dataBase = new DataBase(ctx);
			// A notification counts as known when either its device address or its QR code is
			// stored.
			final boolean is_dev_exist = dataBase.IsDeviceAddressExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
			final boolean is_qrcode_exist = dataBase.IsDeviceQRCodeExist(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
			dataBase.close();
			if(!is_dev_exist && !is_qrcode_exist)
				message = String.format(getResString(R.string.STR_ALARM_NOTIFY_DEV_NOT_EXIST_MSG), AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name);
			else
				message = String.format(getResString(R.string.STR_ALARM_NOTIFY_DEV_EXIST_MSG), AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name, (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_alarm_ch+1));
			
			AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING;
			
			pushAlarmAlertDlg = new AlertDialog.Builder(ctx).create();
			pushAlarmAlertDlg.setTitle(R.string.STR_ALARM_NOTIFY);
			pushAlarmAlertDlg.setMessage(message);
			pushAlarmAlertDlg.setButton(ctx.getResources().getText(R.string.OK), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					//////////////////////   if the device is existing at device list ////////////////////////////////
					if(is_dev_exist || is_qrcode_exist)
					{
						// Marked CHECKED before the callback, so later calls go straight to the
						// callback without a dialog.
						AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED;
						
						try {
							// getMethod finds only a public method with no parameters; any failure
							// is printed and the dialog simply closes.
							ctx.getClass().getMethod(REFLECTION_FUNCTION_NAME).invoke(ctx);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
					/////////////////  if the device is not in the deivce list //////////////////////
					else
					{
						// An unknown device opens UnregisterNotification with its name, address,
						// port and QR code; ctx must be an Activity because the result comes back
						// under VIEW_ID.
						Intent intent = new Intent();
						intent.setClass(ctx, UnregisterNotification.class);
		            
						Bundle bundle = new Bundle();
						bundle.putString("dev_name", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name);
						bundle.putString("dev_url", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url);
						bundle.putInt("ctrl_port", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_ctrl_port);
						bundle.putString("qr_code", AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
						intent.putExtras(bundle);
						
						((Activity)ctx).startActivityForResult(intent, VIEW_ID);
						NotificationService.cancelAlarmNotify((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE));
					}
				}
			});
			pushAlarmAlertDlg.setButton2(ctx.getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancel only clears the notification; the state stays CHECKING, so no dialog
					// opens again until the state is changed elsewhere.
					NotificationService.cancelAlarmNotify((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE));
				}
			});
			// Back and outside touches cannot close it, so one of the two buttons must be pressed.
			pushAlarmAlertDlg.setCancelable(false);
			pushAlarmAlertDlg.show();
		}
		else if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKED)
		{
			try {
				ctx.getClass().getMethod(REFLECTION_FUNCTION_NAME).invoke(ctx);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Before AppInit sets m_activity, only STR_ALARM_NOTIFY has a fixed English text; every other
	 * id returns an empty string.
	 */
	public static String getResString(int resId)
	{
		return (ActivityCommonAction.m_activity!=null)?ActivityCommonAction.m_activity.getResources().getString(resId):
			(resId==R.string.STR_ALARM_NOTIFY?"Alarm Notification":"");
	}
	
	/**
	 * Returns the first non-loopback IPv4 address found in interface enumeration order, or null
	 * when none exists or the lookup throws.
	 */
	public static String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    String ipv4 = inetAddress.getHostAddress();
	                    if (InetAddressUtils.isIPv4Address(ipv4)) {
	                        String ip = inetAddress.getHostAddress().toString();
	                        System.out.println("ip---::" + ip);
	                        return ipv4;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	        Log.e("IP Address", e.toString());
	    }
	    return null;
	} 

	
	/**
	 * CMS Server, DVR/CMS Server and IPCAM return true without a query, and any null argument
	 * returns false. For other types a query starts only with a non-empty QR code and when the
	 * device state is not 1 for the control port or 3 for the data port; otherwise the result is
	 * false, so a control-port device already in state 1 returns false.
	 */
	public static boolean P2PQueryStartAndWaitQueryResult(String dev_name, String dev_type, String qr_code, boolean isCtrlPort)
	{
		boolean ok=true;
		if(dev_name != null && dev_type != null && qr_code != null)
		{
			
			if(dev_type.equals("CMS Server") || dev_type.equals("DVR/CMS Server") || dev_type.equals("IPCAM"))
			{
			}
			else
			{
				ok=false;
				boolean start_P2P=false;
				long Device_state = MapCtrl.IsDeviceConnected(dev_name);
				if (!qr_code.equals(""))
				{
					if(isCtrlPort && Device_state!=1)
						start_P2P = MapCtrl.P2PQueryStart(dev_name, qr_code, true);
					else if(!isCtrlPort && Device_state!=3)
						start_P2P = MapCtrl.P2PQueryStart(dev_name, qr_code, false);							
				}
				
				if(start_P2P)
					ok = WAIT_P2P_QUERY(dev_name, qr_code, isCtrlPort);
			}
		}
		else
		{
			ok=false;
		}
		return ok;
	}
	
	/**
	 * An empty QR code returns true. Otherwise true only when the client for dev_name exists and
	 * getP2PResult returns 0. A result still at its initial value is read again every 500 ms, up
	 * to 60 times; any other result ends the wait.
	 */
	public static boolean WAIT_P2P_QUERY(String dev_name, String qr_code, boolean isCtrlPort)
	{
		boolean p2p_start_ok=true;
		int p2p_wait_count=60;
		int sts = -2147483638;
		if (!qr_code.equals(""))
		{
			StunClientP2P stunClientP2P=StunClientP2PList.getStunClientP2PbyDVRName(dev_name);
			if(stunClientP2P!=null)
			{
				// The count is checked before each sleep, so the wait lasts at most 60 sleeps of
				// 500 ms, about 30 seconds.
				do 
				{
					sts = stunClientP2P.getP2PResult(isCtrlPort);
					if(sts == 0)
						break;
					if(p2p_wait_count<=0)
						break;
					
					if(sts == -2147483638)
					{
						p2p_wait_count--;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					else
						break;
				} while(true);
			}
			if(stunClientP2P==null || sts != 0)
			{
				p2p_start_ok=false;
			}
		}
		return p2p_start_ok;
	}
	
	/**
	 * Returns an empty string when dev_data or its QR code is null or no P2P client exists; an
	 * empty QR code gives the stored IP, any other gives the address found by the P2P client.
	 */
	public static String getDVRIPaddress(DeviceData dev_data)
	{
		String ipadddr = ""; 	
		if(dev_data!=null&&dev_data.m_qrcode_string!=null)
		{
			if(dev_data.m_qrcode_string.equals(""))
				ipadddr=dev_data.m_ip_addr;
			else
			{
				StunClientP2P clientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_data.m_dev_name);
				if (clientP2P != null)
					ipadddr = clientP2P.getDeviceIPAddress();
			}
		}
		return ipadddr;
	}
		
	/**
	 * Same choice as getDVRIPaddress, but the fallback value is 67 instead of an empty string.
	 */
	public static int getDVRCtrlPort(DeviceData dev_data)
	{
		int ctrlPort = 67;
		if(dev_data!=null&&dev_data.m_qrcode_string!=null)
		{
			if(dev_data.m_qrcode_string.equals(""))
				ctrlPort=dev_data.m_ctrl_port;
			else
			{
				StunClientP2P clientP2P = StunClientP2PList.getStunClientP2PbyDVRName(dev_data.m_dev_name);
				if (clientP2P != null)
					ctrlPort = clientP2P.getDeviceCtrlPort();
			}
		}
		return ctrlPort;
	}
	
	static public AlertDialog getPushAlarmDialog()
	{
		return pushAlarmAlertDlg;
	}

	static public boolean getDeviceSupportGCM()
	{
		return m_gcm_enable;
	}    	
}

package velvitro.tw.com.auviss;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

	public static String dvr_Btn_title;
	static boolean exitView;
	public static Boolean isMultipleDevice = false;
	
	private int currentSplitViewCount;
	private boolean is_sendAudio;
	private String m_dev_type;
	private ArrayList<DeviceContent> allCountries = new ArrayList<>();
	private int splitPageNumber = 0;
	
	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;

	// for multi device 
	public CurrentDevice[] currentDevices = null;
	public boolean m_is_SbT_MD;
	public boolean stopUpdateView;
	
	class DeviceContent{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}
	
	/**
	 * Waits up to 90 one-second polls for the control connection. An IPCAM skips the wait and
	 * never registers the eject, disconnect or reconnect handlers. Every outcome ends with
	 * stopAnimating, except when exitView is set.
	 */
	private void WAIT_Ctrl(DeviceData dev_data)
	{
		int wait_count = 90;
		boolean isIPCAM = isIPCAM_Device(dev_data.m_dev_type);
		DataBase db = new DataBase(this);
		if(!isIPCAM)
			MapCtrl.setAudioBroadcastEject_handler(dev_data.m_dev_name,audioBroadcastEjectHandler);
		if(isMultipleDevice)
		{
			DeviceData multiple_data = db.getDeviceData(0);
			lastDevice_name = multiple_data.m_dev_name;
			lastServer_name = multiple_data.m_server_name;
			last_dev_type = multiple_data.m_dev_type;
		}
		else
		{
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			last_dev_type = dev_data.m_dev_type;
		}
	  
		db.close();
		
		// 1s * 90 = 90s, stops early on an error
		while(MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 0L && wait_count > 0 && !exitView && !isIPCAM
				&& (int)MapCtrl.IsERROR(dev_data.m_dev_name) == 0 && !exitView){
			wait_count--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
            
		}
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
		int error = (int)MapCtrl.IsERROR(dev_data.m_dev_name);
		// Returning here sends no alert and no stopAnimating message.
		if( exitView )
			return;
		
		if(error !=0 && !isIPCAM)
		{
			alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_data.m_dev_name));
			stopAnimating.sendMessage(stopAnimating.obtainMessage());
			
		}
		else if(wait_count > 0 && (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 0L || isIPCAM) ){
			

			if(!isIPCAM)
			{
				if(isMultipleDevice)
				{
					MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
					MapCtrl.getNetworkEx(dev_data.m_dev_name);
					// This is the first split-view slot of the current page. Example: page 2 with
					// 4 views gives index 8. Only the device in that slot fetches its camera list.
					int pos_Start = splitPageNumber*currentSplitViewCount;
					String devName = null;
					if(currentDevices!=null && currentDevices[pos_Start] != null)
					{
						devName = currentDevices[pos_Start].dev_name;
					}
					if(devName!=null && devName.equals(dev_data.m_dev_name))
						MapCtrl.getCameras(dev_data.m_dev_name);
					if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) > 0L && !exitView) {
						// When is_sendAudio is true, audio input is switched off and then on
						// again. When it is false, a single off call is made.
						if (is_sendAudio)
							MapCtrl.SetAudioInput(dev_data.m_dev_name, false);
						MapCtrl.SetAudioInput(dev_data.m_dev_name, is_sendAudio);

					}
				}
				else
				{
					MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
					MapCtrl.getCameras(dev_data.m_dev_name);
					MapCtrl.getNetworkEx(dev_data.m_dev_name);
				}
			
				// A CMS Server is not registered for alarm notify status.
				if(!"CMS Server".equals(dev_data.m_dev_type) ){
					Reg_AlarmNotify_Param reg_param = null;
					reg_param = ActivityCommonAction.createReg_AlarmNotify_Param(this,reg_param);	
					reg_param.dvr_name = dev_data.m_dev_name;
					reg_param.dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
					// The cast to short keeps the low 16 bits, so ports above 32767 become
					// negative values.
					reg_param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(dev_data);
					MapCtrl.SendGetAlarmNotifyStatusMsg(dev_data.m_dev_name, reg_param);
				}
				MapCtrl.setNotifyDisconnectDVR_handler(dev_data.m_dev_name,notifyDVR_disconnectedHandler);
				MapCtrl.setReconnectSuccess_handler(dev_data.m_dev_name, reconnectSuccessHandler);
			}
	        
            if("DVR".equals(dev_data.m_dev_type) || "IPCAM".equals(dev_data.m_dev_type)){
            	if(isMultipleDevice){
            		UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
            	}    	  
            	else{
	           		ArrayList<DeviceContent> allCountrysNew = UpdatePickerListNameforSingleDevice(
	           				allCountries, dvr_Btn_title,
	           				dev_data.m_dev_type);
	           		allCountries = allCountrysNew;
				    applyPickerList.sendMessage(applyPickerList
						.obtainMessage(1, dev_data));
            		
            	}
            }
	        
            // Without RTSP, a second wait on the data connection (WAIT) runs on its own thread.
            // Otherwise the caller is told the control port is ready.
            if (!isSupportRtsp && !isIPCAM){
	            new Thread() {
				        public void run() {
				        	WAIT(dev_data);
							stopAnimating.sendMessage(stopAnimating.obtainMessage());
				        }
		        	}.start();
				        
            }else{
				new Thread() {
		            public void run() {
		            	waitCtrlPortOver.sendMessage(waitCtrlPortOver.obtainMessage(0,dev_data));
		            	stopAnimating.sendMessage(stopAnimating.obtainMessage());

		            }
		        }.start();
            }
	        	
		}else{
			MapCtrl.ConnectToDevice(dev_data.m_dev_name, false, false);
			alertHandler.sendMessage(alertHandler.obtainMessage(98765, dev_data.m_dev_name));
			stopAnimating.sendMessage(stopAnimating.obtainMessage());
		}
	}
	
	private long m_openPBResult = 1;	///< 開啟回放檔案的結果
	private long m_sendPBResult = 1;
	
	static int m_year = 0;			///< 要開啟回放檔案(時間)的年
	static int m_month = 0;			///< 要開啟回放檔案(時間)的月
	static int m_day = 0;			///< 要開啟回放檔案(時間)的日
	static int m_hour = 0;			///< 要開啟回放檔案(時間)的時
	static int m_minute = 0;		///< 要開啟回放檔案(時間)的分
	static int m_second = 0;		///< 要開啟回放檔案(時間)的秒
	
	enum Rtsp_PB{
		SbT,
		SbE,
		PushAlarm
	}
	
	class Rtsp_SbT_Data{
		
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		String dev_name = "";
	}
	Handler playAlarmNotifyHandler;
	Handler stopAnimating;
	Handler alertHandler;
	Handler waitCtrlPortOver;
	Handler waitDataPortOver;
	Handler waitOver;
	Handler audioBroadcastEjectHandler;
	Handler notifyDVR_disconnectedHandler;
	Handler reconnectSuccessHandler;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;
	
	/**
	 * Waits up to 90 s for connection state 3, then up to 9 s for poll status. It then reports by
	 * playback type: SbE is what 9 with sbe_index in arg1, SbT is what 10 with channel bits, and
	 * PushAlarm is what 11.
	 */
	private void WAIT_Data(String dvr_name, Rtsp_PB PB_Type,int sbe_index,long sbt_ch_bits)
	{
    	int wait_count = 90;
		int error = 0;
        while( MapCtrl.IsDeviceConnected(dvr_name) != 3L && wait_count > 0 && !exitView){
			error = (int)MapCtrl.IsERROR(dvr_name);
			if( error != 0 || exitView){
				break;
			}
			wait_count--;
			try {
				Thread.sleep(1000, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        // Poll status is requested even if the connect wait ended by timeout.
        MapCtrl.sendPollStatus(dvr_name);
        // The count is reset, so the later wait_count > 0 test only reflects whether poll status
        // arrived within 9 s, not whether the 90 s connect wait timed out.
        wait_count = 90;
		while(!MapCtrl.getIsPollStatus(dvr_name) && wait_count > 0 && !exitView){//100ms * 90 = 9s
			wait_count--;
			try {
				Thread.sleep(100, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if( exitView )
		{
			return;
		}
		// error is only assigned inside the connect loop. It stays 0 when the loop ends because
		// state 3 was reached, and only a positive code takes this branch.
		if(error >0){
			Message msg = alertHandler.obtainMessage(98765, dvr_name);
			alertHandler.sendMessage(msg);
			new Thread() {
		        public void run() {
		            stopAnimating.sendMessage(stopAnimating.obtainMessage());
		        }
		    }.start();
		}else if(wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_name) != 0L ){
			try {
				Thread.sleep(1, 0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(PB_Type ==  Rtsp_PB.SbE){
				waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(9,sbe_index,0,PB_Type));
			}else if(PB_Type == Rtsp_PB.SbT){
				Rtsp_SbT_Data SbT_data = new Rtsp_SbT_Data();
				SbT_data.dev_name = dvr_name;
				SbT_data.pbType = PB_Type;
				SbT_data.sbt_ch_bits = sbt_ch_bits;
				waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(10,SbT_data));
			}else if(PB_Type == Rtsp_PB.PushAlarm){
				waitDataPortOver.sendMessage(waitDataPortOver.obtainMessage(11,PB_Type));
			}
			
			stopAnimating.sendMessage(stopAnimating.obtainMessage());
		}else{
			Message msg = alertHandler.obtainMessage(98765, dvr_name);
			alertHandler.sendMessage(msg);
			new Thread() {
		        public void run() {
		        	stopAnimating.sendMessage(stopAnimating.obtainMessage());
		        }
		    }.start();
		}
	}
	
	/**
	 * Waits for connection state 3, polling once per second: 90 polls by default, 130 with a QR
	 * code, 110 for a CMS Server.
	 */
	private void WAIT(DeviceData dev_data)
	{
		
	 	// This local shadows the static dvr_Btn_title field, so the field is never changed here.
	 	String dvr_Btn_title = dev_data.m_dev_name;
   	 	int wait_count = 90;
   	 	int error = 0;
   	 	DataBase db = new DataBase(this);
		// serverDev is looked up by the device's server name. It is only read for the "DVR/CMS
		// Server" alarm address.
		int dvr_index = db.getDeviceIndexByName(dev_data.m_server_name);
		DeviceData serverDev = db.getDeviceData(dvr_index);
		
		// m_qrcode_string must be non-null. The CMS Server check runs second, so a CMS Server with
		// a QR code waits 110 polls, not 130.
		if(!dev_data.m_qrcode_string.equals("")){
			wait_count = 130;
		}
		if(dev_data.m_dev_type.equals("CMS Server")){
			wait_count = 110;
		}
		MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title,audioBroadcastEjectHandler);
		if(isMultipleDevice)
		{
			if(MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0L ){
				error = (int)MapCtrl.IsERROR(dvr_Btn_title);
			}
		}
		if(isMultipleDevice){
			DeviceData multiple_data = db.getDeviceData(0);
			lastDevice_name = multiple_data.m_dev_name;
			lastServer_name = multiple_data.m_server_name;
			last_dev_type = multiple_data.m_dev_type;
		}else{
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			last_dev_type = dev_data.m_dev_type;
		}
	  
		db.close();
		
		while(MapCtrl.IsDeviceConnected(dvr_Btn_title) != 3L && wait_count > 0 && !exitView){
			error = (int)MapCtrl.IsERROR(dvr_Btn_title);
			if( error != 0 || exitView){
				break;
			}
			wait_count--;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
            
		}
		
		// The error is re-read after the loop, since the loop can end by reaching state 3 without
		// reading it.
		if(MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0L ){
			error = (int)MapCtrl.IsERROR(dvr_Btn_title);
		}

		if( exitView )
			return;
		
		if(error !=0){
			alertHandler.sendMessage(alertHandler.obtainMessage(98765,
					error, 0, dvr_Btn_title));
			// Failure stops the animation with 98761. Success uses 98762 together with the device
			// name.
			stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			
		}
		else if(wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_Btn_title) != 0L ){
			// A CMS Server skips the poll-status wait, so wait_count keeps whatever the connect
			// loop left.
			if( !dev_data.m_dev_type.equals("CMS Server")) 
			{
				MapCtrl.sendPollStatus(dvr_Btn_title);
				
				wait_count = 90;
				
				while(!MapCtrl.getIsPollStatus(dvr_Btn_title) && wait_count > 0 && !exitView){//100ms * 90 = 9s
					
					wait_count--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			if( exitView )
            {
				return;
            }
	        if(error >0){
				alertHandler.sendMessage(alertHandler.obtainMessage(98765, error,0, dvr_Btn_title));
	            new Thread() {

			        public void run() {
			            stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			        }
			    }.start();
	        }else if(wait_count > 0 && MapCtrl.IsDeviceConnected(dvr_Btn_title) != 0L ){
        			
				try {
					Thread.sleep(1, 0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
				if(isMultipleDevice){
						MapCtrl.getAuthAndSystem(dvr_Btn_title);
						MapCtrl.getNetworkEx(dvr_Btn_title);
						int pos_Start = splitPageNumber*currentSplitViewCount;

						String posDvrName = null;
						if(currentDevices!=null && currentDevices[pos_Start] != null)
						{
							posDvrName = currentDevices[pos_Start].dev_name;
						}
						if(posDvrName!=null && posDvrName.equals(dvr_Btn_title))
							MapCtrl.getCameras(dvr_Btn_title);
						if (MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0L && !exitView) {
							if (is_sendAudio)
								MapCtrl.SetAudioInput(dvr_Btn_title, false);
							MapCtrl.SetAudioInput(dvr_Btn_title, is_sendAudio);

						}
				}else{	
					MapCtrl.getAuthAndSystem(dvr_Btn_title);
					MapCtrl.getCameras(dvr_Btn_title);
					MapCtrl.getNetworkEx(dvr_Btn_title);
				}
        			
				if(!"CMS Server".equals(dev_data.m_dev_type)){
					Reg_AlarmNotify_Param reg_param = null;
					reg_param = ActivityCommonAction.createReg_AlarmNotify_Param(this,reg_param);	
					reg_param.dvr_name = dvr_Btn_title;
					// A DVR behind a CMS server registers alarms at the server's IP address, but
					// with the device's own control port.
					if("DVR/CMS Server".equals(dev_data.m_dev_type)){
						reg_param.dvr_url = serverDev.m_ip_addr;
						reg_param.control_port = (short)dev_data.m_ctrl_port;
					}else{
						reg_param.dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
						reg_param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(dev_data);
					}
					MapCtrl.SendGetAlarmNotifyStatusMsg(dvr_Btn_title, reg_param);
				}
				MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title,notifyDVR_disconnectedHandler);
				MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, reconnectSuccessHandler);
				
				if( "CMS Server".equals(dev_data.m_dev_type) ){
					MapCtrl.setServerDeviceChangeNotifyHandler(dvr_Btn_title, ServerDeviceChangeNotify);
						if(!isMultipleDevice){
							ArrayList<DeviceContent> allCountrysNew = UpdatePickerListNameforSingleDevice(
									allCountries, dvr_Btn_title,
									dev_data.m_dev_type);
							allCountries = allCountrysNew;

							ArrayList<VtServerDevTag> child_list = MapCtrl.getServerChildList(dvr_Btn_title);
							if(child_list != null && child_list.size() > 0)
							{
								// connect the server's first child device
								String child_name = new String(MapCtrl.getServerChildList(dvr_Btn_title).get(0).dev_name);
								DeviceContent child_content = getDeviceContent(child_name);
								DeviceData child_data = CreateChildDeviceData(dvr_Btn_title, child_content);
								ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, child_data));
							}
														
						}
						else{
							ConnectMD_OneCMSServer_Children(dev_data);
							UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
						}
				}else if( "DVR".equals(dev_data.m_dev_type)){
					if(isMultipleDevice){
						UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
					}    	  
					else{
			           	ArrayList<DeviceContent> allCountrysNew = UpdatePickerListNameforSingleDevice(
			           			allCountries, dvr_Btn_title,
			           			dev_data.m_dev_type);
				    	allCountries = allCountrysNew;
		                applyPickerList.sendMessage(applyPickerList
								.obtainMessage(1, dev_data));
	            		
		            }
				
            }
				else if( "DVR/CMS Server".equals(dev_data.m_dev_type)){
					if(!isMultipleDevice){
						ArrayList<DeviceContent> allCountrysNew = UpdatePickerListNameforSingleDevice(
								allCountries, dev_data.m_server_name,
								"CMS Server");
						allCountries = allCountrysNew;

						applyPickerList.sendMessage(applyPickerList
								.obtainMessage(0, dev_data));
					}
				}
				// For multi-device playback by time, this builds a bitmask of this device's
				// channels in the current split page. Example: channels 0 and 2 on the page give 1
				// + 4 = 5. ch_list skips repeated channels, because adding the same bit twice
				// would carry into the next bit.
				if(isMultipleDevice && m_is_SbT_MD){
					// collect the channels of this device shown on the current split page
					int ch_bits = 0;
					int start = currentSplitViewCount*splitPageNumber;
					int end = start + currentSplitViewCount;
					ArrayList<String> ch_list = new ArrayList<String>();
					for(int j = start ;j<end;j++){
						// Unlike the first-slot check above, every slot from start to end must be
						// non-null here, or this throws.
						if(currentDevices[j].dev_name.equals(dvr_Btn_title)){
							String ch_str = String.valueOf(currentDevices[j].ch);
							if(!ch_list.contains(ch_str)){
								ch_list.add(ch_str);
								// The shift distance of an int is taken mod 32, so only channels 0
								// to 30 map to distinct positive bits. Channel 31 sets the sign
								// bit.
								ch_bits += (1 << currentDevices[j].ch);
							}
						}
					}
					
					
					m_openPBResult = MapCtrl.PlaybackOpenByTime( dvr_Btn_title, ch_bits, (byte)0x0F, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second);
					
					m_sendPBResult = MapCtrl.SetPlaybackCmd( dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
					
					ch_list.clear();
					
					
					// Resetting exitView here makes the !exitView check below pass after playback
					// is opened.
					exitView = false;
			   		stopUpdateView = false;
			   	}
				if( !exitView ){
					waitOver.sendMessage(waitOver.obtainMessage());
					stopAnimating.sendMessage(stopAnimating.obtainMessage(98762,dvr_Btn_title));
					// Alarm notify playback is only started in single-device mode.
					if (!isMultipleDevice) {
						playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler
								.obtainMessage());
					}
				}
	        }else{
				alertHandler.sendMessage(alertHandler.obtainMessage(98765, error, 0, dvr_Btn_title));
	            new Thread() {

			        public void run() {
			            stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			        }
			    }.start();
	        }
	        
	        
		}else{
			MapCtrl.ConnectToDevice(dvr_Btn_title, false, false);
			alertHandler.sendMessage(alertHandler.obtainMessage(98765, error, 0, dvr_Btn_title));
			stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
		}
	}

}

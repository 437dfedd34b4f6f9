package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	public static String dvr_Btn_title;
	public static boolean isPlayBack = false;
	
	/**
	 * There is one slot per channel view. Every loop here assumes exactly 36 slots, all non-null.
	 */
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[36];
	
	static boolean isPortrait = true;
	public static Boolean isMultipleDevice = false;								//multiple device
	
	static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
	private String m_dvr_url, m_qr_code, m_dev_type, m_rtsp_res;
	
	private String lastDevice_name;
	private String last_dev_type;
	private String lastServer_name;
	
	private int mainChannel = 0;
	private boolean is_sendAudio = false, is_recvAudio = false;
	private int m_group_id;
	
    private TextView m_gpsTextView;
	private FrameLayout FrameLayout01;
	private ImageButton audioRecv_Btn;
	
	public CurrentDevice currentDevices[] = null;
	
	private Bitmap ImgCH_Bitmap[];
	private Runnable resetTimerView_Delay;
	
	//SbT, SbE
	private boolean m_is_SbE = false, m_is_SbT = false, m_is_pb_normal_play =false;
	/**
	 * get_value() gives the flag id passed to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);
		private int PbIdValue;
		private PB_FLAG_ID_ENUM(int Id)
		{
			this.PbIdValue = Id;
		}
		public int get_value(){
			return PbIdValue;
		}
	}
	
	private boolean m_is_SbE_MD = false;
	private int m_default_view = 4, m_number_of_cameras = 0;
	private DeviceData m_device_data;
	
	private int nowSelectCh = 0;
	
	private boolean is_disconnecting;
	private int nowSelectDevice, lastSelectDevice;
	private int lastFocusDvrIndex, lastFocusPos;
	private String lastFocusDvrType, lastFocusDvrName;
	private String lastFocusServerName;
	private int currentSplitViewCount;
	private boolean lastViewFromTouch;
	private int viewTimeCount;
	private Handler TimerViewHandler = new Handler();
	private int splitPageNumber = 0;
	
	Handler startAnimating, stopAnimating, DisconnectMDHandler;
	
	private boolean m_is_rtsp;
	private int m_switchable ;
	
	/**
	 * Fields default to empty strings, so equals() on them never meets null.
	 */
	class DeviceContent{
		String dev_name, dev_type, server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;
		public DeviceContent(){
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}
	}
	
	/**
	 * Focus state is cleared only when a device list was present, and the list is dropped at the
	 * same time.
	 */
	private void resetDefaultLastDeviceInfo(){
		if (currentDevices != null){
			currentDevices = null;
			lastFocusPos = 0;
			lastFocusDvrName = "";
			lastFocusDvrIndex = 0;
			lastFocusDvrType = "";
			lastFocusServerName = "";
		}
	}
	
	private void dvr_Btn_Function(int DVR_Select, String dev_name)
	{
		closeAllSubView();
		nowSelectDevice = DVR_Select;
		// A switch happens only when both the index and the name differ. lastDevice_name must be
		// non-null before this is called.
		if (lastSelectDevice != nowSelectDevice && !lastDevice_name.equals(dev_name))
		{			
			//full screen
			if(isPortrait == false) {
				viewTimeCount = 4;
				if(!FrameLayout01.isShown()) {
					setHiddenView(false);
					TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
				}
			}
			
			startAnimating.sendMessage(startAnimating.obtainMessage());			
			H264Decoder.H264Thread_StopUpdate();
			resetZoomParameter();
			
			if(isPlayBack)
				playback_Stop_Btn_Function();
			
			if(is_sendAudio){
				if(isMultipleDevice)
				{
					SetALLMultipleDeviceAudioInput(false);
					MapCtrl.setAudioBroadcast(false);
				}else
				{
					MapCtrl.SetAudioInput(dvr_Btn_title,false);
				}
			}							
			m_is_SbE = false;
			m_is_SbT = false;
			m_is_pb_normal_play = false;
			resetObjViewParameter();
			
			
			DataBase deviceTableData = new DataBase(this);
			DeviceData thisDevice = null;
			final DeviceData dev_data;
			final DeviceContent now_dpContent =getDeviceContent(dev_name);
			
			if(!now_dpContent.dev_type.equals("DVR/CMS Server"))
			{
				final int dvr_index = deviceTableData.getDeviceIndexByName(now_dpContent.dev_name);
				thisDevice = deviceTableData.getDeviceData(dvr_index);
			}
			if(now_dpContent.dev_type.equals("DVR/CMS Server"))
				thisDevice = CreateChildDeviceData(now_dpContent.server_name,now_dpContent);
			
			deviceTableData.close();
			dev_data = thisDevice;
			
		    if(isMultipleDevice)
			{
		    	// The disconnect runs off the UI thread. The handler learns which path ran from
		    	// message 8 (multiple) or 9 (single), and gets arg1 from nowSelectDevice as read
		    	// when the thread finishes.
		    	new Thread() {
					public void run()
					{
						closeALLRTSPLiveCH();
						is_disconnecting = true;
						DisconnectMultipleDevice(dev_data.m_dev_name);
						is_disconnecting = false;
						DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(8,nowSelectDevice, 0, dev_data));
					}
		    	}.start();
		    	
			}else
			{
				new Thread() {
					public void run()
					{
						closeRtspLiveVideo(lastDevice_name);
						is_disconnecting = true;
						
						MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
						MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
						MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
						
						DeviceContent dev_content =getDeviceContent(dvr_Btn_title);
						if("DVR/CMS Server".equals(dev_content.dev_type))
							MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

						MapCtrl.DisconnectDevice(lastDevice_name);
						MapCtrl.DeleteDeviceObj(lastDevice_name, true);
						// The CMS server and its children are torn down only when the new device
						// sits on a different server. Staying on the same server keeps that
						// connection.
						if((last_dev_type.equals("CMS Server")   ||last_dev_type.equals("DVR/CMS Server")))
						{
							if(!now_dpContent.server_name.equals(lastServer_name))
							disconnectCMS_ServerAndAllChildren(lastServer_name);
						}
						is_disconnecting = false;
						DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(9, nowSelectDevice, 0, dev_data));
					}
		    	}.start();
		    	
			}
			// Selection 0 is the multiple-device group (group id 0). Any other selection is a
			// single device (group id -1).
			if(DVR_Select == 0){
				m_is_SbE_MD =false;
				isMultipleDevice = true;
				m_group_id = 0;
				m_dvr_url = "";
				m_qr_code = "";	
			}else{
				m_is_SbE_MD =false;
				isMultipleDevice = false;
				m_group_id = -1;
			}
			// These fields are written on the UI thread while the disconnect thread above may
			// still be running.
			dvr_Btn_title = thisDevice.m_dev_name;
            m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
            m_qr_code = thisDevice.m_qrcode_string;
            m_dev_type = thisDevice.m_dev_type;
            m_default_view = thisDevice.m_default_view;
            m_number_of_cameras = thisDevice.m_number_of_cameras;
            disableUIButton(m_number_of_cameras);
			m_is_rtsp = thisDevice.m_rtsp;
		}
		// This is updated even when no switch took place.
		lastSelectDevice = nowSelectDevice;
	}
	
	private void dvr_Btn_Function_for_MD_SbE(int DVR_Select, String dev_name, int channel, int selectIndex)
	{
		closeAllSubView();
		nowSelectDevice = DVR_Select;
		startAnimating.sendMessage(startAnimating.obtainMessage());
		H264Decoder.H264Thread_StopUpdate();		
		isMultipleDevice = false;
		
		final DeviceContent dev_content =getDeviceContent(dev_name);
		DeviceData thisDevice;
		if(dev_content.dev_type.equals("DVR/CMS Server"))
			thisDevice = CreateChildDeviceData(dev_content.server_name,dev_content);
		else{
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(dev_name);
			thisDevice = db.getDeviceData(dvr_index);
			db.close();
			}
		
		m_group_id = -1;
		dvr_Btn_title = thisDevice.m_dev_name;
		m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
		m_qr_code = thisDevice.m_qrcode_string;
		m_dev_type = thisDevice.m_dev_type;
		m_default_view = thisDevice.m_default_view;
		m_number_of_cameras = thisDevice.m_number_of_cameras;
		disableUIButton(m_number_of_cameras);
		
		m_is_rtsp = thisDevice.m_rtsp;
		m_device_data = thisDevice;
		lastSelectDevice = nowSelectDevice;
		
		last_dev_type = dev_content.dev_type;
		lastDevice_name = dev_content.dev_name;
		lastServer_name = dev_content.server_name;		
		
		// Audio input is turned off on every device in the group, then set on the chosen device
		// only.
		SetALLMultipleDeviceAudioInput(false);
		MapCtrl.SetAudioInput(dev_name, is_sendAudio);
		setMainBarBtnState(m_dev_type);
		setMainBarBtnStateForRTSPDVR(dev_name,m_dev_type,m_is_rtsp);
		m_is_SbE = true;
		m_is_SbT = false;
		
		lastViewFromTouch = false;
		nowSelectCh = -1;
		for(int i=0; i<36; i++) {
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}
		resetObjViewParameter();
		m_gpsTextView.setText("");
		H264Decoder.H264Thread_StartUpdate();
		playSearchByEventForMultipleDevice(channel, selectIndex);
		
		stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
		checkCh();
		m_is_SbE_MD =false;
		resetDefaultLastDeviceInfo();
	}
	
	private void dvr_Btn_Function_for_MD_SbT(int DVR_Select, String dev_name, int ch)
	{
		final DeviceData thisDevice;
		closeALLRTSPLiveCH();
		closeAllSubView();
		nowSelectDevice = DVR_Select;
		startAnimating.sendMessage(startAnimating.obtainMessage());
		H264Decoder.H264Thread_StopUpdate();
		
		final DeviceContent dev_content =getDeviceContent(dev_name);
		if(dev_content.dev_type.equals("DVR/CMS Server"))
			thisDevice = CreateChildDeviceData(dev_content.server_name,dev_content);
		else{
			DataBase db = new DataBase(this);
			int dvr_index = db.getDeviceIndexByName(dev_name);
			thisDevice = db.getDeviceData(dvr_index);
			db.close();
			}
		
		m_group_id = -1;
		dvr_Btn_title = thisDevice.m_dev_name;
		m_dvr_url = ActivityCommonAction.getDVRIPaddress(thisDevice);
		m_qr_code = thisDevice.m_qrcode_string;
		m_dev_type = thisDevice.m_dev_type;
		m_default_view = thisDevice.m_default_view;
		m_number_of_cameras = thisDevice.m_number_of_cameras;
		last_dev_type = dev_content.dev_type;
		lastDevice_name = dev_content.dev_name;
		lastServer_name = dev_content.server_name;		
		m_device_data = thisDevice;
		m_is_rtsp = thisDevice.m_rtsp;
		m_switchable = getRTSPSwitchable();
		lastSelectDevice = nowSelectDevice;
		
		// Picks the split page that holds ch, so currentSplitViewCount must not be zero here. For
		// example, ch 9 in a 4-way split gives page 2.
		splitPageNumber = ch/currentSplitViewCount;
		nowSelectCh = -1;
		for(int i=0; i<36; i++) {
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
			if(i==ch){
			// Only the chosen channel loses its native object, so checkCh below builds a fresh one
			// for it.
			MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
			objArrayView[i].obj_ptr = null;
			objArrayView[i].is_PTZ = false;
			objArrayView[i].is_Playback = false;
			}
		}
		m_gpsTextView.setText("");
		isMultipleDevice = false;
		disableUIButton(m_number_of_cameras);
		
		showSplit(0, 1);
		showCh(ch, 0);
		if(thisDevice.m_rtsp && !isPlayBack){
			// The channel is passed as a one-bit mask. For example, ch 3 gives 1<<3 = 8. Only ch
			// below 31 fits a positive int.
			SendRTSPLiveCH_URLCmd(thisDevice,(1<<ch),m_rtsp_res,m_switchable,false,isPlayBack);
		}
		H264Decoder.H264Thread_StartUpdate();

		SetALLMultipleDeviceAudioInput(false);
		MapCtrl.SetAudioInput(dev_name, is_sendAudio);
		setMainBarBtnState(m_dev_type);
		setMainBarBtnStateForRTSPDVR(dev_name,m_dev_type,m_is_rtsp);
		stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
		checkCh();
	}
		
	// Syncs the channel views with their native objects, PTZ state and audio button
	private void checkCh()
	{
		// Audio for the current main channel is stopped before mainChannel may move below.
		MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
		if (m_is_rtsp) {	
			closeRtspLiveVideo(dvr_Btn_title,mainChannel,true,false);
		}
		int PtzNum = MapCtrl.getPtzCam(dvr_Btn_title);
		// The lock covers the reads of ImgCH_Bitmap while the slot images are reset.
		ImageCH_LOCK.lock();
		if(ImgCH_Bitmap != null) {
			for (int i = 0; i < 36; i++) {
				if(objArrayView[i].is_Show == true) {
					objArrayView[i].img.setVisibility(View.VISIBLE);
					objArrayView[i].text.setVisibility(View.VISIBLE);
				} else {
					objArrayView[i].img.setImageDrawable(null);
					if (ImgCH_Bitmap[i] != null) {
						objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
					}
					objArrayView[i].img.setVisibility(View.INVISIBLE);
					objArrayView[i].text.setVisibility(View.INVISIBLE);
				}
			}
		}
		ImageCH_LOCK.unlock();
		
		
		for(int i=0;i<36;i++)
		{
			// Every shown slot without a native object gets one. In multiple-device mode the
			// device name and channel come from currentDevices[i]; otherwise the slot index is the
			// channel.
			if((objArrayView[i].is_Show)  && ( objArrayView[i].obj_ptr == null )){
				if (isMultipleDevice) {				
					if(currentDevices != null) {
						if(currentDevices[i] != null) {
							objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, currentDevices[i].dev_name, (short)101, (short)currentDevices[i].ch);
							MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short)currentDevices[i].ch);
						}
					}
				} else {
					objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, dvr_Btn_title, (short)101, (short)i);
					MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short)i);
				}		
				MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, isPlayBack);
				objArrayView[i].is_Playback= isPlayBack;
			}
		}
		// Hidden slots release their native object and clear their PTZ and playback state.
		for (int i=0;i <36;i++)
		{
			if( !objArrayView[i].is_Show && (objArrayView[i].obj_ptr != null) ){
				System.out.println("deleteObj objArrayView"+i);
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
				objArrayView[i].img.setVisibility(View.INVISIBLE);
				objArrayView[i].text.setVisibility(View.INVISIBLE);				
			}
		}		
		for (int i =0 ;i <36; i++)
		{
			if( (objArrayView[i].is_Show) && (objArrayView[i].obj_ptr != null) )
			{			
				// PtzNum is a per-channel bit mask and the shift binds before the mask, so this
				// reads bit i. For example, PtzNum 5 (binary 101) marks slots 0 and 2 as PTZ.
				if((PtzNum>>i&1)>0)
				{
					objArrayView[i].obj_ptr.is_PTZ = true;
					objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
				}
				else
				{
					objArrayView[i].obj_ptr.is_PTZ = false;
					objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
					objArrayView[i].is_Playback = isPlayBack;					
				}
			}
		}
		
		// mainChannel becomes the first shown slot. If no slot is shown it keeps its old value.
		for(int i = 0; i < 36; i++) {
			if(objArrayView[i].is_Show) {
				mainChannel = i;
				break;
			}
		}
		
		// Audio receive is only allowed in single view. Any other split turns it off and disables
		// the button.
		if(currentSplitViewCount != 1) {
			audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
			audioRecv_Btn.setEnabled(false);
			audioRecv_Btn.setAlpha(70);
			is_recvAudio = false;
		} else {
			audioRecv_Btn.setEnabled(true);
			audioRecv_Btn.setAlpha(255);
		}		
		MapCtrl.UpdateAllChs();
		// Audio output was switched off at the top of this method. It is turned back on only after
		// a 2 s wait, and only if is_recvAudio is still set when the thread runs.
		new Thread() {
			public void run() 
			{
				try {
					if(is_recvAudio)
					{
						sleep(2000);
						MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);
						if (m_is_rtsp && !isPlayBack) 
						{
							if(isIPCAM_Device(m_dev_type))
								openRtspLiveAudioForIPCAM(m_device_data.m_dev_name,mainChannel,is_recvAudio);
							else
								SendRTSPLiveCH_URLCmd(m_device_data,mainChannel,m_rtsp_res,m_switchable,is_recvAudio,isPlayBack);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		check_ptz_Btn_Enable();
	}
	
	/**
	 * Only shown slots change. Hidden slots keep their playback flag.
	 */
	private void setPlayBack(boolean flag){
		for (int i =0;i<36;i++)
		{
			if(objArrayView[i].is_Show)
			{
				MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, flag);
				objArrayView[i].is_Playback= flag;
			}
		}	
		MapCtrl.UpdateAllChs();	
	}
}

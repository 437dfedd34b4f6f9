package velvitro.tw.com.auviss;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import java.util.ArrayList;

public class DeviceView extends Activity
implements MapCtrl_H, Message_H, View.OnTouchListener
{
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
	static int m_year = 0;
	static int m_month = 0;
	static int m_day = 0;
	static int m_hour = 0;
	static int m_minute = 0;
	static int m_second = 0;
	private Spinner							devicePicker;
	private ImageButton[]						chButton = new ImageButton[32];
	private ImageButton[]						chButtonLand = new ImageButton[32];
	private ImageButton[]						splitButton	= new ImageButton[split_Id.length];
	private int									m_default_view = 4;
	private int									m_number_of_cameras = 0;
	private int									splitPageNumber = 0;
	public static String							dvr_Btn_title;
	private String									m_dvr_url;
	private String									m_qr_code;
	private String									m_dev_type;

	public static Boolean isMultipleDevice = Boolean.valueOf(false);
	private int									nowSelectDevice;
	private int									lastSelectDevice;
	private boolean									lastViewFromTouch;
	private DeviceData									m_device_data;
	private String last_dev_type;
	private int 										currentSplitViewCount;
	private String 									lastDevice_name;
	private String 									lastServer_name;
	private ArrayList<DeviceContent> 					allCountries = new ArrayList<DeviceContent>();

	private boolean                    					m_is_rtsp;
	private int                         					m_switchable;
	static public boolean                   					isPlayBack       = false;
	private long                        					m_openPBResult  = 1;
	private long                        					m_sendPBResult  = 1;
	public  boolean                     			 			m_is_SbT_MD     = false;

	private int 											m_group_id;

	public CurrentDevice[]							currentDevices;

	Handler startAnimating;
	Handler ConnectHandlerForMultipleDevice;
	Thread ConnectMultipleDevice_Thread;
	Handler changeObjPtr_Handler;
	Handler alertHandler;
	Handler notifyDVR_disconnectedHandler;
	Handler reconnectSuccessHandler;
	Handler UpdateDevicePickerforMD;

	class CurrentDevice
	{
		int 				page = 0;
		String 			dev_name ="";
		int 			ch = 0;
		long 			PB_time = 0;
		long 			tmp_PB_time = 0;
		long 			last_PB_time = 0;
		short 			goBack_count = 0;
		String         cms_server    = "";
		String 			dev_type = "";
		boolean			is_rtsp = false;
		DeviceData		dev_data = null;
	}
	class DeviceContent
	{
		String 			dev_name ="";
		String 			dev_type = "";
		String			server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}
	
	/**
	 * Rebuilds all 36 slots of the multiple-device group from the database, one per position. A
	 * passed-in array is reused, but every element is replaced with a new CurrentDevice. A slot's
	 * dev_data stays null when a connected server has no child with the slot's name.
	 */
	private CurrentDevice[] getDevicesArray( CurrentDevice[] currentDevices )
	{
		DataBase db = new DataBase(this);
		if ( currentDevices == null )
			currentDevices = new CurrentDevice[36];
		for ( int i = 0; i < 36; i ++ )
		{
			currentDevices[i] = new CurrentDevice();
			MultipleDeviceGroupData thisMDG = db.getMultipleDeviceGroupDataByPos( m_group_id, i );
			currentDevices[i].dev_name = thisMDG.m_dev_name;
			currentDevices[i].ch = thisMDG.m_camera_id;
			currentDevices[i].page = thisMDG.m_page_number_of_split_windows;
			currentDevices[i].cms_server = thisMDG.m_cms_server_name;
			currentDevices[i].dev_type = thisMDG.m_dev_type;
			currentDevices[i].is_rtsp = thisMDG.m_rtsp;
			int dvr_index = db.getDeviceIndexByName(thisMDG.m_dev_name);
			// For a "DVR/CMS Server" entry, a disconnected server (state 0) falls back to the
			// server's own stored record. Otherwise the child is found by name in the server's
			// live child list.
			if ( thisMDG.m_dev_type.equals("DVR/CMS Server") )
			{
				if ( MapCtrl.IsDeviceConnected( thisMDG.m_cms_server_name ) == 0 )
				{
					dvr_index = db.getDeviceIndexByName(thisMDG.m_cms_server_name);
					DeviceData deviceData   = db.getDeviceData(dvr_index);
					currentDevices[i].dev_data = deviceData;
				}
				else
				{
					DeviceData child_data = null;
					ArrayList<VtServerDevTag> server_child_list = MapCtrl.getServerChildList( thisMDG.m_cms_server_name );
					if ( server_child_list != null && server_child_list.size() > 0 )
					{
						for ( int j = 0; j < server_child_list.size(); j ++ )
						{
							DeviceContent child_content = getChilDeviceContent( server_child_list.get(j), thisMDG.m_cms_server_name );
							String child_name = new String( child_content.dev_name );
							if ( child_name.equals( thisMDG.m_dev_name ) )
							{
								child_data = CreateChildDeviceData( thisMDG.m_cms_server_name, child_content );
								break;
							}
						}
					}
					currentDevices[i].dev_data = child_data;
				}
			}
			else
			{
				DeviceData deviceData   = db.getDeviceData(dvr_index);
				currentDevices[i].dev_data = deviceData;
			}
		}
		db.close();

		return currentDevices;
	}
	
	/**
	 * Any existing view object in the slot is deleted and its flags reset before a new one is
	 * added, so a slot never holds two objects.
	 */
	private void modifyViewObjForMultipleDevice( String dev_name, int pos, int now_ch, int sendUpdate )
	{
		if (objArrayView[pos].obj_ptr != null)
		{
			MapCtrl.DeleteObj(objArrayView[pos].obj_ptr, false);
			objArrayView[pos].obj_ptr = null;
			objArrayView[pos].is_PTZ = false;
			objArrayView[pos].is_Playback = false;
		}
		objArrayView[pos].is_Show = true;
		objArrayView[pos].obj_ptr = MapCtrl
				.AddObj(objArrayView[pos].obj_ptr, dev_name, (short) 101, (short) now_ch);

		objArrayView[pos].is_Playback = isPlayBack;
		MapCtrl.SetObjId(objArrayView[pos].obj_ptr, (short) now_ch);
		MapCtrl.SetObjPlayback(objArrayView[pos].obj_ptr, isPlayBack);

		// Only a sendUpdate of 1 refreshes all channels. changeMD_channels passes 1 only for the
		// page's last slot, so the refresh happens once per page.
		if ( sendUpdate == 1 )
			MapCtrl.UpdateAllChs();
	}
	
	private void sendOneDeviceInformation( DeviceData dev_data )
	{
		if ( dev_data == null || dev_data.m_dev_name == null )
			return;
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
		// A connected (state 1) device with RTSP enabled and supported skips attribute setup and
		// goes straight to WAIT_Ctrl on a worker thread.
		if ( dev_data.m_rtsp && isSupportRtsp && ( MapCtrl.IsDeviceConnected( dev_data.m_dev_name ) == 1 ))
		{
			new Thread()
			{
				public void run()
				{
					DeviceView.this.WAIT_Ctrl(dev_data);
				}
			}.start();
		}
		else if ( MapCtrl.IsDeviceConnected( dev_data.m_dev_name ) != 3 )
		{
			// Stream defaults to "Extra" and only "Record" overrides it. A missing value throws
			// into the empty catch and keeps "Extra", so bit 8 is set unless the stream is
			// "Record".
			String videostream      = "Extra";
			try
			{
				if (dev_data.m_video_stream.equals("Record"))
					videostream = dev_data.m_video_stream;
			}
			catch (Exception e)
			{
			}
			short  drop_mode        = 0;
			// connection flag bits: auto connect, server types, extra stream, RTSP
			short sFlag2 = 0;
			if ( dev_data.m_auto_connnect )
				sFlag2 |= 1;
			if ("CMS Server".equals(dev_data.m_dev_type))
				sFlag2 |= 2;
			if ("DVR/CMS Server".equals(dev_data.m_dev_type))
				sFlag2 |= 4;
			if ("DVR".equals(dev_data.m_dev_type))
				sFlag2 |= 0;
			if (videostream.equals("Extra"))
				sFlag2 |= 8;
			if ( dev_data.m_rtsp )
				sFlag2 |= 0x0010;

			this.startAnimating.sendMessage(this.startAnimating
					.obtainMessage());


			viewDidLoad();
			// IP camera devices get no attributes and no ConnectToDevice, but still reach
			// WAIT_Ctrl or message 6.
			if ( isIPCAM_Device(dev_data.m_dev_type ) == false )
			MapCtrl.SetDeviceAttr(dev_data.m_dev_name,
					dev_data.m_ip_addr, dev_data.m_ctrl_port,
					dev_data.m_data_port, dev_data.m_username,
					dev_data.m_password, drop_mode, sFlag2,
					dev_data.m_qrcode_string);

			new Thread()
			{
				public void run()
				{
					if ( isIPCAM_Device(dev_data.m_dev_type ) == false )
					{
					MapCtrl.ConnectToDevice(dev_data.m_dev_name, true, true);
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					}

					if ( dev_data.m_rtsp )
						DeviceView.this.WAIT_Ctrl(dev_data);
					else
						ConnectHandlerForMultipleDevice.sendMessage(ConnectHandlerForMultipleDevice.obtainMessage(6, dev_data));
				}
			}.start();
		}
		else if ( MapCtrl.IsDeviceConnected( dev_data.m_dev_name ) == 3 )
		{
			// In state 3, only a plain "CMS Server" connects its children before the picker
			// refresh. A "DVR/CMS Server" gets no refresh here.
			if ( "CMS Server".equals(dev_data.m_dev_type) )
			{
				ConnectMD_OneCMSServer_Children( dev_data );
				UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());	
			}
			else if ( "CMS Server".equals(dev_data.m_dev_type) == false &&
					"DVR/CMS Server".equals(dev_data.m_dev_type) == false )
				UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
		}

		else
		{
			if ( isPlayBack && m_is_SbT_MD )
			{
				long ch_bit = 0;
				ArrayList<String> ch_list = new ArrayList<String>();
				int start = currentSplitViewCount*splitPageNumber;
				int end = start + currentSplitViewCount;
				for ( int i = start; i < end; i ++ )
				{
					if ( dev_data.m_dev_name.equals( currentDevices[i].dev_name ) )
					if ( ch_list.contains(String.valueOf(currentDevices[i].ch)) == false )
					{
						ch_list.add(String.valueOf(currentDevices[i].ch));
						ch_bit = ch_bit + ( 1 << currentDevices[i].ch );
					}
				}
				m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_data.m_dev_name, ch_bit, (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,(short) m_minute, (short) m_second);
				m_sendPBResult = MapCtrl.SetPlaybackCmd( dev_data.m_dev_name, PB_ENUM.PB_PLAY.get_value(),(short) 0,(short) 0);
				ch_list.clear();
				checkCh();
				return;
			}
		}
	}
	
	/**
	 * Covers the current page's slots. For example, a 4-way split on page 2 sends slots 8..11,
	 * with arg2 set to 1 only for slot 11.
	 */
	void changeMD_channels()
	{
		int start = splitPageNumber*currentSplitViewCount;
		int end = splitPageNumber*currentSplitViewCount+currentSplitViewCount;
		for (int i= start; i < end; i++)
		{
			changeObjPtr_Handler.sendMessage(changeObjPtr_Handler
					.obtainMessage(5, i,
							(i == (end-1)) ? 1 : 0));
		}

	}
	
	private void setDeviceInformation(int index, String dev_type)
	{
		startAnimating.sendMessage(startAnimating.obtainMessage());
		nowSelectDevice = index;
		lastSelectDevice = index;
		devicePicker("Custom/Multiple", dev_type, true);

		DataBase deviceTableData = new DataBase(this);
		DeviceData thisDevice = deviceTableData.getDeviceData(nowSelectDevice);
		dvr_Btn_title = thisDevice.m_dev_name;
		m_dvr_url  = ActivityCommonAction.getDVRIPaddress(thisDevice);
		m_qr_code = thisDevice.m_qrcode_string;
		m_dev_type = thisDevice.m_dev_type;
		m_default_view = thisDevice.m_default_view;
		m_number_of_cameras = thisDevice.m_number_of_cameras;
		
		disableUIButton(m_number_of_cameras);
		deviceTableData.close();
		
		last_dev_type = thisDevice.m_dev_type;
		lastDevice_name = thisDevice.m_dev_name;
		lastServer_name = thisDevice.m_server_name;
		showSplitForMultipleDevice(0, m_default_view, -1);
		checkCh();
		lastViewFromTouch = false;
		// A Thread can be started only once. If this field still holds a started thread, start
		// throws IllegalThreadStateException.
		ConnectMultipleDevice_Thread.start();
	}
	
	private void sendInformation(DeviceData dev_data)
	{
		if (dev_data != null)
		{
			String m_qrcode_string = dev_data.m_qrcode_string;
			DataBase deviceTableData = new DataBase(this);
			int tmp_index = deviceTableData.getDeviceIndexByName(dev_data.m_dev_name);
			// A "DVR/CMS Server" child is located in the picker by device and server name rather
			// than by its database index. A result of -1 leaves the current selection unchanged.
			if ( dev_data.m_dev_type.equals("DVR/CMS Server") )
				tmp_index = getCurrentDeviceIndexFromPickerByName( allCountries, dev_data.m_dev_name, dev_data.m_server_name );
			if ( tmp_index != -1 )
			{
			nowSelectDevice = tmp_index;
			lastSelectDevice = tmp_index;
			}
			devicePicker(dev_data.m_dev_name, dev_data.m_dev_type, true );
			dvr_Btn_title = dev_data.m_dev_name;
			m_dvr_url  = ActivityCommonAction.getDVRIPaddress(dev_data);
			m_qr_code = dev_data.m_qrcode_string;
			m_dev_type = dev_data.m_dev_type;
			m_default_view = dev_data.m_default_view;
			m_number_of_cameras = dev_data.m_number_of_cameras;
			
			disableUIButton(m_number_of_cameras);		
			m_device_data = dev_data;
			m_is_rtsp = dev_data.m_rtsp;
			m_switchable = getRTSPSwitchable();

			last_dev_type = dev_data.m_dev_type;
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			
			// The whole loop is guarded by this if. All 36 view objects are cleared, and slots
			// below the default view are marked shown.
			if ( dev_data.m_dev_type.equals("DVR/CMS Server") )
			for ( int i = 0; i < 36; i ++ )
			{
				if ( i < m_default_view )
					objArrayView[i].is_Show = true;
				if (objArrayView[i].obj_ptr != null)
					MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
			short drop_mode = 0;
			// connection flag bits: auto connect, server types, extra stream, RTSP
			short sFlag2 = 0;
			if ( dev_data.m_auto_connnect )
				sFlag2 |= 1;
			if ("CMS Server".equals(dev_data.m_dev_type))
				sFlag2 |= 2;
			if ("DVR/CMS Server".equals(dev_data.m_dev_type))
				sFlag2 |= 4;
			if ("DVR".equals(dev_data.m_dev_type))
				sFlag2 |= 0;
            // A null stream lands in the catch and is treated as the extra stream.
            try
            {
                if (dev_data.m_video_stream.equals("Extra"))
                    sFlag2 |= 8;
            }
            catch (Exception e)
            {
                sFlag2 |= 8;
            }
			if ( m_is_rtsp )
				sFlag2 |= 0x0010;
			startAnimating.sendMessage(startAnimating.obtainMessage());
			deviceTableData.close();	
			setMainBarBtnState(m_dev_type);
			showSplit(0, m_default_view);
			lastViewFromTouch = false;

			if (!isIPCAM_Device(m_dev_type))
			{
			MapCtrl.SetDeviceAttr(dev_data.m_dev_name,
					dev_data.m_ip_addr, dev_data.m_ctrl_port,
					dev_data.m_data_port, dev_data.m_username,
					dev_data.m_password, (short) drop_mode, sFlag2,
					dev_data.m_qrcode_string);
			}
			{
				new Thread()
				{

					// Unlike dev_data, m_dev_type and m_is_rtsp are fields, so they are read when
					// the thread runs.
					public void run()
					{
						if (!isIPCAM_Device(m_dev_type))
							MapCtrl.ConnectToDevice(dev_data.m_dev_name, true, true);
						if ( m_is_rtsp )
							WAIT_Ctrl(dev_data);
						else
						DeviceView.this.WAIT(dev_data);
					}
				}.start();
			}	
			checkCh();
		}
	}
	
	/**
	 * Requires all 32 portrait and landscape channel buttons and every split button to be created
	 * first. Button i is enabled only when i+1 <= number_of_cameras; with 8 cameras, buttons 0..7
	 * are enabled.
	 */
	private void disableUIButton(int number_of_cameras) {
		int i = 0;
		for ( ;i<32;i++)
		{
			chButton[i].setVisibility(View.VISIBLE);
			if (i + 1 > number_of_cameras) {
				chButton[i].setEnabled(false);
				chButton[i].setAlpha(100);
			} else {
				chButton[i].setEnabled(true);
				chButton[i].setAlpha(255);
			}
			chButtonLand[i].setVisibility(View.VISIBLE);
			if (i + 1 > number_of_cameras) {
				chButtonLand[i].setEnabled(false);
				chButtonLand[i].setAlpha(100);
			} else {
				chButtonLand[i].setEnabled(true);
				chButtonLand[i].setAlpha(255);
			}
		}
		for ( i = 0; i< split_Id.length;i++) {
			splitButton[i].setVisibility(View.VISIBLE);
			// Split buttons 2..8 need more than (i-1)*4 cameras, 10..11 more than (i-9)*9, and 13
			// more than 16. Buttons 0, 1, 9, 12 and 14 onward are always enabled. With 8 cameras,
			// button 2 stays enabled and button 3 is disabled.
			if ((i > 1 ) && ( i < 9) && (number_of_cameras <= (i - 1) * 4)) {
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			} else if ((i > 9)&& (i < 12) && (number_of_cameras <= (i - 9) * 9)) {
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			} else if ((i > 12) && (i < 14) && (number_of_cameras <= (i - 12) * 16)) {
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			} else {
				splitButton[i].setEnabled(true);
				splitButton[i].setAlpha(255);
			}
		}
		// A single IP camera device leaves only split button 0 enabled.
		if ( isMultipleDevice == false )
		{
			DeviceContent dvrContent = getDeviceContent(dvr_Btn_title);
			if ( dvrContent != null && dvrContent.dev_type != null )
				if ( isIPCAM_Device( dvrContent.dev_type ) )
					for ( i = 0; i < split_Id.length; i ++ )
					{
						if ( i != 0 )
						{
							splitButton[i].setEnabled(false);
							splitButton[i].setAlpha(100);
						}
					}
		}
	}
	/**
	 * A null array counts as all disconnected. Any slot with a state above 0 counts as connected,
	 * and all 36 slots are checked.
	 */
	private boolean IsAllMultipleDevice_Disconnect()
	{
    	for ( int i = 0; i < 36; i++ )
    	{
    		if ( currentDevices == null )
    			return true;
    		if ( MapCtrl.IsDeviceConnected( currentDevices[i].dev_name ) > 0 )
    			return false;
    	}
    	return true;
	}
	/**
	 * numOfSplit is ignored; the result is the frame size as "WIDTHxHEIGHT", for example
	 * "1280x720".
	 */
	private String getRTSPResolution( int numOfSplit )
	{
		String resolution = null;
		
		resolution = String.format("%dx%d", getFrameScreenWidth(), getFrameScreenHeight());

		return resolution;
	}
	private int getRTSPSwitchable()
	{
		// Always 1.
		int switchable = 1;
		
		return switchable;
	}
	private void SendRTSPLiveCH_URLCmd( DeviceData dev_data, int chs, String resolution, int switchable, boolean is_audio, boolean is_playback )
	{
		// A zero channel mask sends nothing.
		if ( chs == 0 )
			return;
		boolean isIPCAM = isIPCAM_Device( dev_data.m_dev_type );
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp( dev_data.m_dev_name );
		// An IP camera is always opened as channel mask 1, whatever was asked.
		if ( isIPCAM )
			chs = 1;
		if ( isSupportRtsp || isIPCAM )
		{
			// Audio or playback requests close only the matching streams for these channels;
			// otherwise all of the device's live RTSP video is closed before reopening.
			if ( is_audio || is_playback )
				closeRtspLiveVideo( dev_data.m_dev_name, chs, is_audio, is_playback );
			else
				closeRtspLiveVideo( dev_data.m_dev_name );
			RTSPConnectList.openRTSPLiveVideo( dev_data, chs, resolution, switchable, is_audio, is_playback, alertHandler, notifyDVR_disconnectedHandler, reconnectSuccessHandler );
		}
	}
}

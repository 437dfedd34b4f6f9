package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	/**
	 * Static slots shared by all instances. Loops here assume exactly 36.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
	static boolean isPortrait = true;
	public static Boolean isMultipleDevice = false;

	/**
	 * server_name is empty for a plain device, equals dev_name for a CMS server, and names the
	 * parent for a CMS child. child_Data is set only for children.
	 */
	class DeviceContent { //Device content shown in the device picker
		String dev_name;
		String dev_type;
		String server_name; //CMS name
		VtServerDevTag child_Data;
		boolean is_rtsp;
		DeviceContent () {
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}	
	};

	/**
	 * The locks are static, so they also serialize access across activity instances.
	 */
	final static ReentrantLock deviceContent_LOCK = new ReentrantLock();
	final static ReentrantLock allCountries_LOCK = new ReentrantLock();
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>(); //device picker list
	private FrameLayout FrameLayout01;
	private FrameLayout FrameLayout02;
	private LinearLayout bar;
	private Button back_mainBar_Btn, back_mainBar2_Btn, back_mainBar3_Btn, back_Btn;
	private ImageButton chView_Btn, split_Btn; 
	private ImageButton audioRecv_Btn, audioSend_Btn, screenPrint_Btn;
	private ImageButton SearchByTime_Btn, SearchByEvent_Btn;
	//PTZ
	private ImageButton ptz_Btn, ptzCtrl_backToBar1_Btn;
	private ImageButton Zoomin_Btn, Zoomout_Btn;
	private ImageButton ptzCtrl_Goto_Btn, ptzCtrl_AutoPan_Btn, ptzCtrl_SEQ_Btn, ptzCtrl_goToptzBar1_Btn;
	private ImageButton ptzCtrl_setPreset_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_backToptzBar0_Btn;
	private ImageButton Focusout_Btn, Focusin_Btn, IrisOut_Btn, Irisin_Btn;
	//PLAYBACK
	private ImageButton playback_gotoMain_Btn;
	private ImageButton playback_Rewind_Btn, playback_PlayAndPause_Btn, playback_Stop_Btn, playback_Forward_Btn;
	private ImageButton playback_ForwardToEnd_Btn, playback_GoBack_Btn;
	private Button ptz_Goto_Ok_Btn, ptz_SetPreset_Ok_Btn, ptz_ClearPreset_Ok_Btn;
	private ImageButton[] chButton = new ImageButton[32];
	private ImageButton[] chButtonLand = new ImageButton[32];
	private ImageButton[] splitButton = new ImageButton[split_Id.length];
	private ImageButton[] ptz_BtnBtn = new ImageButton[7];
	private String[] m_dvrItems;
	private int viewTimeCount;
	private HashMap<String, DeviceContent> devTable_tmp;
	private int m_group_id;
	public CurrentDevice[] currentDevices;
	private Handler TimerViewHandler = new Handler();			
	private Runnable resetTimerView_Delay;
	Handler ConnectCMS_Child;
	
	private void resetViewTimeCount() {
		// Only landscape auto-hides the bars. Every touch shows them and refills the count to 4.
		if (!isPortrait) {	
			setHiddenView(false);
			// A new delayed runnable is posted only when the count has run out. While it is still
			// positive the count is just refilled, so a second runnable is not queued.
			if (viewTimeCount <= 0) {
				viewTimeCount = 4;
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);			
			} else 
				viewTimeCount = 4;
		}
	}

	void setHiddenView(boolean hide) {
		// Open sub-views are closed whether the bars are being shown or hidden.
		closeAllSubView();
		if (hide) {
			bar.setVisibility(View.INVISIBLE);
			FrameLayout01.setVisibility(View.INVISIBLE);
			FrameLayout02.setVisibility(View.INVISIBLE);
		}
		else {
			bar.setVisibility(View.VISIBLE);
			FrameLayout01.setVisibility(View.VISIBLE);		
			FrameLayout02.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks up a picker row in four passes, in priority order: a row whose device name equals
	 * dev_name, then a row whose server name equals dev_name, then a row whose server name equals
	 * server_name, and last a row whose device name equals server_name. Returns -1 on a null list
	 * or no match. The lock is released on every return path.
	 */
	private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> pickerNameList, String dev_name, String server_name) {
		allCountries_LOCK.lock();
		if (pickerNameList != null)	{
			int i, size;
			size = pickerNameList.size();
			for (i = 0; i < size; i++) {
				if (pickerNameList.get(i).dev_name.equals(dev_name)) {
					allCountries_LOCK.unlock();
					return i;
				}
			} 
			for (i = 0; i < size; i++) {
				if (pickerNameList.get(i).server_name.equals(dev_name)) {
					allCountries_LOCK.unlock();
					return i;
				}
			}
			for (i = 0; i < size; i++) {
				if (pickerNameList.get(i).server_name.equals(server_name)) {
					allCountries_LOCK.unlock();
					return i;
				}
			} 
			for (i = 0; i < size; i++) {
				if (pickerNameList.get(i).dev_name.equals(server_name)) {
					allCountries_LOCK.unlock();
					return i;
				}
			} 			
		}
		allCountries_LOCK.unlock();
		return -1;
	}
	
	
	/**
	 * Clears the list passed in but builds and returns a new list. The caller must use the return
	 * value.
	 */
	private ArrayList<DeviceContent> UpdatePickerListNameforMultipleDevice(ArrayList<DeviceContent> allCountries) {
		if (allCountries != null) {
			allCountries.clear();
		}
		
		int i, j, dev_count;
		boolean dev_rtsp;
		ArrayList<DeviceContent> allCountries1 = new ArrayList<DeviceContent>();
		ArrayList<String> serverList = new ArrayList<String>();
		//collect the CMS servers used by the current devices
		for (i = 0; i < 36; i++) {
			if (!currentDevices[i].cms_server.equals("") && !serverList.contains(currentDevices[i].cms_server))
				serverList.add(currentDevices[i].cms_server);
		}
		DataBase dataBase = new DataBase(this);
		dev_count = dataBase.GetDevicesCount();
		String devNameList[] = new String[dev_count];
		String devTypeList[] = new String[dev_count];
		String devRTSPList[] = new String[dev_count];
		DeviceContent pickerContent;
		
		dataBase.getDBColumnValueList(devNameList, true, 2);
		dataBase.getDBColumnValueList(devTypeList, true, 1);
		dataBase.getDBColumnValueList(devRTSPList, true, 14);
		ArrayList<VtServerDevTag> childList;
		VtServerDevTag tmp_childDevTag;
		for (i = 0; i < dev_count; i++) {
			String dev_name = devNameList[i];
			String dev_type = devTypeList[i];
			dev_rtsp = devRTSPList[i].equals("Y") ? true : false;

			// Only a CMS server that a current device uses, that is stored as "CMS Server", that
			// reports state 3 and that returns a child list gets its children listed in place of
			// itself. Every other row is listed as stored.
			if (serverList.contains(dev_name) && "CMS Server".equals(dev_type)
					&& MapCtrl.IsDeviceConnected(dev_name) == 3L
					&& (childList = MapCtrl.getServerChildList(dev_name)) != null) {
				//connected CMS server: list its children instead of the server
				for (j = 0; j < childList.size(); j++) {
					tmp_childDevTag = childList.get(j);
					String child_name = new String(tmp_childDevTag.dev_name);
					pickerContent = getChilDeviceContent(tmp_childDevTag, dev_name);
					allCountries1.add(pickerContent);
					deviceContent_LOCK.lock();
					// The first entry stored for a name wins. Later duplicates, from another
					// server or the database, never overwrite it.
					if (!devTable_tmp.containsKey(child_name))
						devTable_tmp.put(child_name, pickerContent);
					deviceContent_LOCK.unlock();
				}
			} else {
				pickerContent = new DeviceContent();
				pickerContent.dev_name = dev_name;
				pickerContent.dev_type = dev_type;
				pickerContent.child_Data = null;
				if ("CMS Server".equals(dev_type))
					pickerContent.server_name = dev_name;
				else
					pickerContent.server_name = "";
				pickerContent.is_rtsp = dev_rtsp;
				allCountries1.add(pickerContent);
				
				deviceContent_LOCK.lock();
				if (!devTable_tmp.containsKey(dev_name))
					devTable_tmp.put(dev_name, pickerContent);
				deviceContent_LOCK.unlock();
			}
		}
		
		m_dvrItems = getAllDeviceName(m_dvrItems, false);
		dataBase.close();
		
		return allCountries1;
	}
	
	
	private synchronized ArrayList<DeviceContent> UpdatePickerListNameforSingleDevice(ArrayList<DeviceContent> allCountries, String dev_name, String dev_type) {
		if (allCountries != null) {
			allCountries.clear();
		}	
		
		int i, j, dev_count;
		boolean this_dev_rtsp;
		ArrayList<DeviceContent> allCountries1 = new ArrayList<DeviceContent>();
		DataBase dataBase = new DataBase(this);
		dev_count = dataBase.GetDevicesCount();
		String devNameList[] = new String[dev_count];
		String devTypeList[] = new String[dev_count];
		String devRTSPList[] = new String[dev_count];
		DeviceContent pickerContent;
		
		dataBase.getDBColumnValueList(devNameList, true, 2);  		
		dataBase.getDBColumnValueList(devTypeList, true, 1);
		dataBase.getDBColumnValueList(devRTSPList, true, 14);
		ArrayList<VtServerDevTag> childList;
		VtServerDevTag tmp_childDevTag;
		for (i = 0; i < dev_count; i++) {
			String this_dev_name = devNameList[i];
			String this_dev_type = devTypeList[i];
			this_dev_rtsp = devRTSPList[i].equals("Y") ? true : false;

			// Only the named device is expanded into its children. This needs its stored type and
			// the given type to both be "CMS Server", and it must be connected in state 3.
			if(this_dev_name.equals(dev_name) && MapCtrl.IsDeviceConnected(dev_name) == 3L
					&& (childList = MapCtrl.getServerChildList(dev_name)) != null
					&& this_dev_type.equals("CMS Server") && dev_type.equals("CMS Server")) {
				
				for (j = 0; j < childList.size(); j++) {
					tmp_childDevTag = childList.get(j);
					String child_name = new String(tmp_childDevTag.dev_name);
					pickerContent = getChilDeviceContent(tmp_childDevTag, this_dev_name);
					allCountries1.add(pickerContent);
					deviceContent_LOCK.lock();
					if (!devTable_tmp.containsKey(child_name))
						devTable_tmp.put(child_name, pickerContent);
					deviceContent_LOCK.unlock();
				}
					
			} else {
				pickerContent = new DeviceContent();
				pickerContent.dev_name = this_dev_name;
				pickerContent.dev_type = this_dev_type;
				pickerContent.child_Data = null;
				if ("CMS Server".equals(this_dev_type)) 
					pickerContent.server_name = this_dev_name;
				else
					pickerContent.server_name = "";
				pickerContent.is_rtsp = this_dev_rtsp;
				allCountries1.add(pickerContent);
				
				if (!devTable_tmp.containsKey(this_dev_name))
					devTable_tmp.put(this_dev_name, pickerContent);
			}		
		}			
		
		dataBase.close();
		// The dvr item names are refreshed only in multiple-device mode.
		if (isMultipleDevice)
			m_dvrItems = getAllDeviceName(m_dvrItems, false);
		
		return allCountries1;
	}
	
	
	void resetObjViewParameter() {
		for (int i = 0; i < 36; i++) {
			// Native objects are deleted before the slot is cleared. All 36 slots are reset, then
			// the channels are refreshed once.
			if (objArrayView[i].obj_ptr != null) 
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
			objArrayView[i].obj_ptr = null;
			objArrayView[i].is_PTZ = false;
			objArrayView[i].is_Playback = false;
		}
		MapCtrl.UpdateAllChs();
	}

	private DeviceData CreateChildDeviceData(String serverName, DeviceContent child_content) {
		DataBase db = new DataBase(this);
		int server_index = db.getDeviceIndexByName(serverName);
		DeviceData serverDevice = db.getDeviceData(server_index);
		// Connection preferences and camera count come from the parent server row. The address,
		// ports and credentials come from the child tag, so serverName must exist in the database
		// and child_Data must be non-null.
		DeviceData childDevice = new DeviceData();
		childDevice.m_auto_connnect = serverDevice.m_auto_connnect;
		childDevice.m_video_stream = serverDevice.m_video_stream;
		childDevice.m_default_view = serverDevice.m_default_view;
		childDevice.m_number_of_cameras = serverDevice.m_number_of_cameras;
		childDevice.m_server_name = serverDevice.m_dev_name;
		
		childDevice.m_qrcode_string = "";
		childDevice.m_ctrl_port = child_content.child_Data.ctrl_port;
		childDevice.m_data_port = child_content.child_Data.data_port;
		childDevice.m_dev_name = child_content.dev_name;
		childDevice.m_dev_type = child_content.dev_type;
		childDevice.m_ip_addr = String.valueOf(child_content.child_Data.dev_ip_addr[0] & 0xff) + "." + String.valueOf(child_content.child_Data.dev_ip_addr[1] & 0xff) + "."
				+ String.valueOf(child_content.child_Data.dev_ip_addr[2] & 0xff) + "." + String.valueOf(child_content.child_Data.dev_ip_addr[3] & 0xff);
		childDevice.m_username = new String(child_content.child_Data.name);
		childDevice.m_password = new String(child_content.child_Data.pwd);
		db.close();
		return childDevice;
	}
	
	/**
	 * Builds the picker entry from copies of the tag's arrays, so the entry does not share arrays
	 * with devTag. Each name array is copied up to the length of the string decoded from it.
	 */
	private DeviceContent getChilDeviceContent(VtServerDevTag devTag, String Server_name) {
		DeviceContent dev_content = new DeviceContent();
		dev_content.child_Data = new VtServerDevTag();	
		dev_content.child_Data.ctrl_port = devTag.ctrl_port;
		dev_content.child_Data.data_port = devTag.data_port;
		System.arraycopy(devTag.dev_ip_addr, 0, dev_content.child_Data.dev_ip_addr, 0, 4);
		System.arraycopy(devTag.name, 0, dev_content.child_Data.name, 0, new String(devTag.name).length());
		System.arraycopy(devTag.pwd, 0, dev_content.child_Data.pwd, 0, new String(devTag.pwd).length());
		System.arraycopy(devTag.dev_name, 0, dev_content.child_Data.dev_name, 0, new String(devTag.dev_name).length());
		dev_content.child_Data.data_port = devTag.data_port;
		dev_content.dev_name = new String(devTag.dev_name);
		// Children are always typed "DVR/CMS Server". This is the type written into the
		// multi-device group below.
		dev_content.dev_type = "DVR/CMS Server";
		dev_content.server_name = Server_name;
		return dev_content;
	}
	
	private void UpdatePickerListNameFromDataBase() {
		int i, dev_count;
		
		DataBase dataBase = new DataBase(this);
		dev_count = dataBase.GetDevicesCount();
		if(allCountries != null) {
		    String devNameList[] = new String[dev_count];
		    String devTypeList[] = new String[dev_count];
		    String devRTSPList[] = new String[dev_count];
  	    	dataBase.getDBColumnValueList(devNameList, true, 2);  			    	
  	    	dataBase.getDBColumnValueList(devTypeList, true, 1);
  	    	dataBase.getDBColumnValueList(devRTSPList, true, 14);
  	    	for (i = 0; i < dev_count; i++) {
  	    		DeviceContent pickerContent = new DeviceContent();
  	    		pickerContent.dev_name = devNameList[i];
  	    		pickerContent.dev_type = devTypeList[i];
  		    	pickerContent.child_Data = null;
  		    	// Appends to allCountries and keeps what is already there. A null list means
  		    	// nothing is read.
  		    	if ("CMS Server".equals(devTypeList[i]))   //only for server, set devname for server name
  		    		pickerContent.server_name = devNameList[i];
  		    	else
  		    		pickerContent.server_name = "";
  		    	// Only the exact value "Y" in column 14 marks RTSP.
  		    	pickerContent.is_rtsp = devRTSPList[i].equals("Y") ? true : false;
  		    	allCountries.add(pickerContent);
  		    	deviceContent_LOCK.lock();
  		    	if (!devTable_tmp.containsKey(devNameList[i]))
  		    		devTable_tmp.put(devNameList[i], pickerContent);
  		    	deviceContent_LOCK.unlock();
  	    	}
  	    	dataBase.close();
  	    }
	}
	
	private void ConnectMD_OneCMSServer_Children(DeviceData dev_data) {
		DataBase db = new DataBase(this);
		ArrayList<VtServerDevTag> server_child_list = MapCtrl.getServerChildList(dev_data.m_dev_name); 
		// With no children, the group is left unchanged and nothing is connected.
		if (server_child_list == null || server_child_list.size() <= 0) {
			db.close();
			return;
		}
			
		DeviceContent child_content = getChilDeviceContent(server_child_list.get(0), dev_data.m_dev_name);
		String first_child_name = new String(child_content.dev_name);
		//replace the CMS server entry of the multi-device group with its first child
		db.UpdateMDG_DevType_DevName_ServerName(m_group_id, dev_data.m_dev_type, dev_data.m_dev_name, dev_data.m_server_name, 
			"DVR/CMS Server", first_child_name, dev_data.m_dev_name);
		CreateChildDeviceData(dev_data.m_dev_name, child_content);
		currentDevices = getDevicesArray(currentDevices);
		ArrayList<String> need_connect_childlist = db.getNeedConnectChildListByServerName(dev_data.m_dev_name);
		int i, j, index;
		for (i = 0; i < need_connect_childlist.size(); i++) {
			index = -1;
			for (j = 0; j < server_child_list.size(); j++) {
				if (need_connect_childlist.get(i).equals(new String(server_child_list.get(j).dev_name)))  {
					index = j;
					break;
				}
			}
			// A child the group still expects but the server no longer lists is replaced in the
			// group by the first child, and that first child is connected in its place.
			if (index == -1) {			
				child_content = getChilDeviceContent(server_child_list.get(0), dev_data.m_dev_name);
				//child no longer on the server: replace it in the multi-device group with the first child
				db.UpdateMDG_DevType_DevName_ServerName(m_group_id, "DVR/CMS Server", need_connect_childlist.get(i), dev_data.m_dev_name, 
					"DVR/CMS Server", first_child_name, dev_data.m_dev_name);
				getDevicesArray(currentDevices);
			} else if (index != -1) {
				child_content = getChilDeviceContent(server_child_list.get(index), dev_data.m_dev_name);
			}
			// Only children not already in state 3 are queued. The DeviceData travels as the
			// message object with what = 0.
			if(MapCtrl.IsDeviceConnected(child_content.dev_name) != 3L) {					
				DeviceData child_data = CreateChildDeviceData(dev_data.m_dev_name, child_content);	
				ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, child_data));
			}
		}
		db.close();
	}
	
	private void disconnectCMS_ServerAndAllChildren(String serverName) {
		// Children are handled first because their list is read from the server while the server
		// is still connected.
		if (MapCtrl.IsDeviceConnected(serverName) > 0) {
			ArrayList<VtServerDevTag> childrenList = MapCtrl.getServerChildList(serverName);
			if (childrenList != null) {
				for (int i = 0; i < childrenList.size(); i++) {
					String dev_name = new String(childrenList.get(i).dev_name);
					if (MapCtrl.IsDeviceConnected(dev_name) > 0) {
						// Each device's notify, reconnect and audio-eject handlers are cleared
						// before it is disconnected and its objects are deleted.
						MapCtrl.setNotifyDisconnectDVR_handler(dev_name, null);
						MapCtrl.setReconnectSuccess_handler(dev_name, null);
						MapCtrl.setAudioBroadcastEject_handler(dev_name, null);
						MapCtrl.DisconnectDevice(dev_name);
						MapCtrl.DeleteDeviceObj(dev_name, true);
					}
				}				
			}
			MapCtrl.setNotifyDisconnectDVR_handler(serverName, null);
			MapCtrl.setReconnectSuccess_handler(serverName, null);
			MapCtrl.setAudioBroadcastEject_handler(serverName, null);
			MapCtrl.DisconnectDevice(serverName);
			MapCtrl.DeleteDeviceObj(serverName, true);
		}
	}


	/**
	 * After this, splitButton, ptz_BtnBtn and allCountries are null. Any later use of them throws
	 * a NullPointerException.
	 */
	void freeObjectMemory() {
		for (int i = 0; i < splitButton.length; i++) {
			if (splitButton != null && splitButton[i] != null) {
				splitButton[i].setImageDrawable(null);
				splitButton[i] = null;
			} 
		}
		for (int i = 0; i < ptz_BtnBtn.length; i++) {
			if (ptz_BtnBtn != null && ptz_BtnBtn[i] != null) {
				ptz_BtnBtn[i].setImageDrawable(null);
				ptz_BtnBtn[i] = null;
			} 
		}
		splitButton = null;
		ptz_BtnBtn = null;
		for (int i = 0; i < 32; i++) {
			if (chButton != null && chButton[i] != null)
				chButton[i].setImageDrawable(null);
			if (chButtonLand != null && chButtonLand[i] != null)
				chButtonLand[i].setImageDrawable(null);
		}
		for (int i = 0; i < 36; i++) {
			if (objArrayView != null && objArrayView[i] != null && objArrayView[i].img != null) {
				BitmapDrawable imgDrawable = (BitmapDrawable) objArrayView[i].img.getDrawable();
				// Each bitmap is recycled only once, and before its drawable is detached.
				// objArrayView is static, so this affects every instance.
				if (imgDrawable != null && imgDrawable.getBitmap() != null && !imgDrawable.getBitmap().isRecycled()) {
					imgDrawable.getBitmap().recycle();
				}
	        	objArrayView[i].img.setImageDrawable(null);
			}
        	
		}		
		setBtnBitmapNull(back_Btn);
		setBtnBitmapNull(back_mainBar_Btn);
		setBtnBitmapNull(back_mainBar2_Btn);
		setBtnBitmapNull(back_mainBar3_Btn);
		setImageBtnBitmapNull(chView_Btn);
		setImageBtnBitmapNull(split_Btn);
		// The picker list is emptied and dropped under its lock, so a lookup in progress finishes
		// first.
		allCountries_LOCK.lock();
		allCountries.clear();
		allCountries = null;
		allCountries_LOCK.unlock();
		setImageBtnBitmapNull(audioRecv_Btn);
		setImageBtnBitmapNull(audioSend_Btn);
		setImageBtnBitmapNull(screenPrint_Btn);
		setImageBtnBitmapNull(SearchByTime_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(ptz_Btn);
		setImageBtnBitmapNull(ptzCtrl_backToBar1_Btn);
		setImageBtnBitmapNull(Zoomin_Btn);
		setImageBtnBitmapNull(Zoomout_Btn);
		setImageBtnBitmapNull(ptzCtrl_Goto_Btn);
		setImageBtnBitmapNull(ptzCtrl_AutoPan_Btn);
		setImageBtnBitmapNull(ptzCtrl_SEQ_Btn);
		setImageBtnBitmapNull(ptzCtrl_goToptzBar1_Btn);
		setImageBtnBitmapNull(ptzCtrl_setPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_clearPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_backToptzBar0_Btn);
		setImageBtnBitmapNull(Focusout_Btn);
		setImageBtnBitmapNull(Focusin_Btn);
		setImageBtnBitmapNull(IrisOut_Btn);
		setImageBtnBitmapNull(Irisin_Btn);
		setImageBtnBitmapNull(playback_gotoMain_Btn);
		setImageBtnBitmapNull(playback_PlayAndPause_Btn);
		setImageBtnBitmapNull(playback_Stop_Btn);
		setImageBtnBitmapNull(playback_Forward_Btn);
		setImageBtnBitmapNull(playback_Rewind_Btn);
		setImageBtnBitmapNull(playback_ForwardToEnd_Btn);
		setImageBtnBitmapNull(playback_GoBack_Btn);
		setBtnBitmapNull(ptz_Goto_Ok_Btn);
		setBtnBitmapNull(ptz_SetPreset_Ok_Btn);
		setBtnBitmapNull(ptz_ClearPreset_Ok_Btn);			
	}
};

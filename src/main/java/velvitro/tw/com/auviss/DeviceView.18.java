package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H,Message_H, View.OnTouchListener {
	
	private HashMap<String, DeviceContent> devTable_tmp;
	
	private int m_group_id;
	private DeviceData m_device_data;
	private String m_dev_type;
	private int mainChannel;
	
	public static Boolean isMultipleDevice = false;
	public static boolean isPlayBack = false;	// true if playing back
	
	//Rtsp live (video & audio)
	private int m_switchable;
	private boolean is_sendAudio;
	private boolean is_recvAudio;
	private String m_rtsp_res;
	
	private int splitPageNumber = 0;
	private int currentSplitViewCount = 0;
	
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
	public boolean m_return = false;
	/**
	 * Static and shared across instances. Slot indices 0 to 35 are used throughout.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
	private String[] m_dvrItems;
	private boolean m_back_btn_press;
	
	private ImageButton SearchByTime_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton alarmIO_Btn;
	private ImageButton audioSend_Btn;
	private static TextView labelTimer;
	private Animation alpha;
	
	private boolean m_is_rtsp;	// true if current live device is rtsp
	private float default_W_ZOOM_SCALE;	// width default zoom scale
	private float default_H_ZOOM_SCALE;	// height default zoom scale
	
	//current devices
	public CurrentDevice[] currentDevices;
	
	public int m_mode;
	private boolean m_is_zooming;
	private boolean m_is_mlutiPoint_action;
	
	enum Rtsp_PB {
		SbT,
		SbE,
		PushAlarm,
	};
	
	public enum PB_FLAG_ID_ENUM 
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int value) {
            this.PbIdValue = value;
        }

		public int get_value() {
            return this.PbIdValue;
        }    
	}
	
	class CurrentDevice {
		int page;
		String dev_name;
		int ch;
		
		long PB_time;	// playback time
		long tmp_PB_time;	// store temp playback time
		long last_PB_time;	// store last playback time
		short goBack_count;
		String cms_server;
		String dev_type;
		
		// RTSP
		boolean is_rtsp;
		DeviceData dev_data;
		
		CurrentDevice() {
			page = 0;
			dev_name = "";
			ch = 0;
			
			// PB
			PB_time = 0;
			tmp_PB_time = 0;
			last_PB_time = 0;
			goBack_count = 0;
			cms_server = "";
			dev_type = "";
			
			is_rtsp = false;
			dev_data = null;
		}
	};
	
	class DeviceContent {
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;
		
		DeviceContent() 
		{
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];
		
		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			// reset to the default zoom
			mMatrix.setScale(default_W_ZOOM_SCALE*1, default_H_ZOOM_SCALE*1);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			
			m_mode = 0;
			m_is_zooming = false;
			m_is_mlutiPoint_action = false;
			
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			
			m_is_zooming = false;
			
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{
			super.onLongPress(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) 
		{
			// Either event may be null, and then no pan is applied.
			if( e1!=null&&e2!=null )
			{
				// Panning is skipped while a pinch is in progress, so translate and scale do not
				// both rewrite the same matrix.
				if( m_is_zooming==false )
				{
					mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
				    mMatrix.postTranslate(-distanceX,-distanceY);
				    mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
					objArrayView[mainChannel].img.setImageMatrix(mMatrix);
				}
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return super.onSingleTapUp(e);
		}
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		private float m_oldDist = 0;	// old distance
		private float m_newDist = 0;	// new distance
		
		/**
		 * Taken from default_W_ZOOM_SCALE at construction. onScaleBegin takes it again when not
		 * zoomed.
		 */
		float m_now_ScaleFactor = 1.0f*default_W_ZOOM_SCALE;
		
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];
		
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			m_is_zooming = true;
			
			m_oldDist = detector.getCurrentSpan();
			m_newDist = detector.getCurrentSpan();
			
			if( m_mode==0 )
			{
				m_now_ScaleFactor = 1.0f*default_W_ZOOM_SCALE;
			}
			//note: Do NOT return false. Returning false skips onScale() and onScaleEnd()
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			float n_scale = 1.0f*default_W_ZOOM_SCALE;
			
			m_is_zooming = true;
			m_is_mlutiPoint_action = true;
			
				mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
				mMatrix.getValues(mMatrixValues);
				
				m_newDist = detector.getCurrentSpan();
				
				// Ratio of the current finger span to the last applied one. A span going from 200
				// to 300 gives 1.5, and with MSCALE_X at 2 the target scale becomes 3.
				float mScaleFactor = (float) m_newDist/m_oldDist;

				m_now_ScaleFactor = mMatrixValues[Matrix.MSCALE_X]*mScaleFactor;
				
				// Clamp the target scale to between default_W_ZOOM_SCALE and 8. The float equality
				// tests below depend on this clamp returning one of those bounds exactly.
				m_now_ScaleFactor = Math.max(default_W_ZOOM_SCALE, Math.min(m_now_ScaleFactor, 8.00f));
				
				// This branch runs when the clamped factor equals the default width scale times 8.
				// Only then is the span baseline moved without touching the matrix, so a further
				// spread starts from the current finger distance.
				if( m_now_ScaleFactor==default_W_ZOOM_SCALE*8.00f )		// scale 8 is the max scale
				{
					m_oldDist = m_newDist;
				}
				else
				{
					// Pinching back to the lower bound snaps to the default matrix and leaves zoom
					// mode (m_mode 0), rather than scaling about the focus point.
					if( m_now_ScaleFactor==default_W_ZOOM_SCALE*1.0f ) 
					{
						float have_scaleFactor = m_now_ScaleFactor;
						
						m_mode = 0;
						mMatrix.setScale(default_W_ZOOM_SCALE*1.0f, default_H_ZOOM_SCALE*1.0f);
					}
					else
					{
						m_mode = 1;
						mMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
					}
					
					objArrayView[mainChannel].img.setImageMatrix(mMatrix);
					
					// Update the baseline after every applied step. Each ratio is then relative,
					// and the steps multiply into the total zoom.
					m_oldDist = m_newDist;
				}
			
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);
			
			// After the pinch, pull the image back inside its allowed bounds in one step.
			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
		}

	
	}
	
	void setImageBtnBitmapNull(ImageButton imgBtn) 
	{
		if(imgBtn == null) 
		{
			return;
		}
		// A null button is ignored.
		synchronized(imgBtn) 
		{
			imgBtn.setBackgroundDrawable(null);
		}
	}
	
	void setBtnBitmapNull(Button btn) 
	{
		if(btn == null) 
		{
			return;
		}
		synchronized(btn) 
		{
			btn.setBackgroundDrawable(null);
		}
	}
	
	// for RTSPConnectList
	private void closeRtspLiveVideo(String dev_name, int ch_bits, boolean is_audio, boolean is_sbt)
	{
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceData thisDevice;
		
		DeviceContent dev_content = getDeviceContent(dev_name);
		// Children of a "DVR/CMS Server" are built from the server entry. Other devices are read
		// from the database by name.
		if( dev_content.dev_type.equals("DVR/CMS Server") )
		{
			thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
		}
		else
		{
			DataBase db = new DataBase(DeviceView.this);
			int dvr_index = db.getDeviceIndexByName(dev_name);
			thisDevice = db.getDeviceData(dvr_index);	// get this DVR device data
			
			db.close();
		}
		
		boolean isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
		
		// Streams are closed only for RTSP-capable devices or IPCAMs.
		if( isSupportRtsp==true||isIPCAM==true )
		{
			RTSPConnectList.closeRtspLiveVideo(dev_name, ch_bits, is_audio, is_sbt);
		}
	}
	
	private void closeRtspLiveVideo(String dev_name)
	{
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceData thisDevice;
		
		DeviceContent dev_content = getDeviceContent(dev_name);
		// Names missing from devTable_tmp are ignored.
		if( dev_content!=null )
		{
			if( dev_content.dev_type.equals("DVR/CMS Server") )
			{
				thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
			}
			else
			{
				DataBase db = new DataBase(DeviceView.this);
				int dvr_index = db.getDeviceIndexByName(dev_name);
				thisDevice = db.getDeviceData(dvr_index);	// get this DVR device data
				
				db.close();
			}
			
			boolean isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
			
			if( isSupportRtsp==true||isIPCAM==true )
			{
				RTSPConnectList.closeRtspLiveVideo(dev_name);
			}
		}
	}
	
	// on page change, close the RTSP streams that left the page and open the ones on it
	private void changePageForRTSPLiveCHs()
	{
		if( isPlayBack==false )
		{
			if( isMultipleDevice==true )
			{
				ArrayList<String> nameList = new ArrayList<String>();
				ArrayList<String> closeNameList = new ArrayList<String>();
				
				nameList.clear();
				
				// Slots shown on this page. With 4 views on page 2 this is indices 8 to 11. The
				// page must lie within the 36 slots of currentDevices.
				int start = currentSplitViewCount * splitPageNumber;
				int end = start + currentSplitViewCount;
				
				// collect RTSP devices outside the current page
				for( int i=0; i<36; i++ )
				{
					if( currentDevices[i].is_rtsp==true && (i<start || i>=end) )
					{
						if( !closeNameList.contains(currentDevices[i].dev_name) )
						{
							closeNameList.add(currentDevices[i].dev_name);
						}
					}
				}
				
				// close rtsp
				for( int k=0; k<closeNameList.size(); k++ )
				{
					closeRtspLiveVideo(closeNameList.get(k));
				}
				
				// collect RTSP devices on the current page
				for( int i=start; i<end; i++ )
				{
					if( currentDevices[i].is_rtsp==true )
					{
						if( !nameList.contains(currentDevices[i].dev_name) )
						{
							nameList.add(currentDevices[i].dev_name);
						}
					}
				}
				
				// open rtsp
				int chs = 0;
				for( int j=0; j<nameList.size(); j++ )
				{
					chs = 0;
					int k=0;
					for( int i=start; i<end; i++ )
					{
						if( currentDevices[i].is_rtsp==true && nameList.get(j).equals(currentDevices[i].dev_name) )
						{
							k = i;
							// One bit per channel of this device on the page. Channels 0 and 3
							// give 0b1001 = 9.
							if( (chs & (1<<currentDevices[i].ch))==0 )
							{
								chs = chs | (1<<currentDevices[i].ch);
							}
						}
					}
					// k is the last slot on the page for this device, and its dev_data is used for
					// the open request.
					SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
				}
				
				nameList.clear();
				closeNameList.clear();
			}
			else
			{
				if( m_is_rtsp==true )
				{
					// then open rtsp with m_rtsp_res
					int chs = 0;
					boolean exist = false;
					
					// When a single view is zoomed, the existing stream at m_rtsp_res is reused if
					// present, and nothing is closed or reopened.
					if( currentSplitViewCount==1 && m_mode==1 )
					{
						exist = RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, (1<<mainChannel), false, isPlayBack, m_rtsp_res, true);
					}
					
					if( exist==false )
					{
						closeRtspLiveVideo(m_device_data.m_dev_name);
						
						for( int i=0; i<36; i++ )
						{
							if( objArrayView[i].is_Show==true && (chs & (1<<i))==0 )
							{
								chs = chs | (1<<i);
							}
						}
						
						SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
						if( currentSplitViewCount==1 && is_recvAudio==true )
						{
							if( isIPCAM_Device(m_dev_type) )
							{
								openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
							}
							else
							{
								// For non-IPCAM devices, the audio request is sent one second
								// after the video request, on a separate thread so the caller is
								// not blocked by the sleep.
								new Thread() 
								{
									public void run() 
									{
										try{ sleep(1000); }catch(InterruptedException e){ e.printStackTrace(); }
										SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, true, isPlayBack);
									}
								}.start();
							}
						}
					}
				}
			}
		}
	}
	
	private void closeALLRTSPLiveCH()
	{
		RTSPConnectList.closeALLRTSPLiveCH();
	}
	
	private void closeALLRTSPLiveCH(String dev_name, int ch_bits)
	{
		RTSPConnectList.closeALLRTSPLiveCH(dev_name, ch_bits);
	}
	
	private void closeMDALLRTSPLiveCH()
	{
		DataBase db = new DataBase(DeviceView.this);
		int md_count = db.GetMultipleDevicesCount();
		
		for( int i=0; i<md_count; i++ )
		{
			MultipleDeviceGroupData thisMDG = db.getMultipleDeviceGroupDataByPos(m_group_id, i);
			closeRtspLiveVideo(thisMDG.m_dev_name);
		}
		
		db.close();
	}
	
	private void setMainBarBtnStateForRTSPDVR(String dev_name, String dev_type, boolean is_rtsp)
	{
		if( dev_type.equals("DVR") )
		{
			boolean enable = true;
			int alpha = 255;
			boolean is_dvr_rtsp = false;
			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
			
			if( support_rtsp==true && is_rtsp==true )
			{
				is_dvr_rtsp = true;
			}
			
			// Audio send is disabled for an RTSP DVR in live view. In single-device mode a running
			// send is also reset to its idle icon and flag.
			if( is_dvr_rtsp==true && isPlayBack==false )
			{
				enable = false;
				alpha = 70;	// 0~255
				
				if( isMultipleDevice==false && is_sendAudio==true )
				{
					audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
					is_sendAudio = false;
				}
			}
			audioSend_Btn.setEnabled(enable);
			audioSend_Btn.setAlpha(alpha);
		}
	}
	
	private void setMainBarBtnState(String dev_type)
	{
		boolean enable = true;
		int alpha = 255;
		
		// IPCAMs get no audio send, search or alarm IO, and the timer label is cleared.
		if( isIPCAM_Device(dev_type) )
		{
			enable = false;
			alpha = 70;	// 0~255
			labelTimer.setText("");
			
			if( isMultipleDevice==false && is_sendAudio==true )
			{
				audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
				is_sendAudio = false;
			}
		}
		
		audioSend_Btn.setEnabled(enable);
		audioSend_Btn.setAlpha(alpha);
		
		SearchByEvent_Btn.setEnabled(enable);
		SearchByEvent_Btn.setAlpha(alpha);
		
		SearchByTime_Btn.setEnabled(enable);
		SearchByTime_Btn.setAlpha(alpha);
		
		alarmIO_Btn.setEnabled(enable);
		alarmIO_Btn.setAlpha(alpha);
	}
	
	private void openRtspLiveAudioForIPCAM(String dev_name, int ch_bits, boolean play_audio)
	{
		boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceData thisDevice;
		
		DeviceContent dev_content = getDeviceContent(dev_name);
		if( dev_content.dev_type.equals("DVR/CMS Server") )
		{
			thisDevice = CreateChildDeviceData(dev_content.server_name, dev_content);
		}
		else
		{
			DataBase db = new DataBase(DeviceView.this);
			int dvr_index = db.getDeviceIndexByName(dev_name);
			thisDevice = db.getDeviceData(dvr_index);	// get this DVR device data
			
			db.close();
		}
		
		boolean isIPCAM = isIPCAM_Device(thisDevice.m_dev_type);
		
		if( isSupportRtsp==true||isIPCAM==true )
		{
			RTSPConnectList.setRTSPLiveAudioForIPCAM(dev_name, ch_bits, play_audio);
		}
	}
	
	private boolean isIPCAM_Device(String dev_type)
	{
		return dev_type!=null&&dev_type.equals("IPCAM");
	}
	
	private int getSearchByTimeChs(String dev_name)
	{
		int ch_bits = 0;
		int start = currentSplitViewCount * splitPageNumber;
		int end = start + currentSplitViewCount;
		
		// In multi-device mode the bits are channel numbers of this device on the page. Otherwise
		// they are slot indices: 4 views on page 1 give 0xF0.
		for( int i=start; i<end; i++ )
		{
			if( isMultipleDevice==true )
			{
				if( currentDevices[i].dev_name.equals(dev_name) )
				{
					if( (ch_bits & (1<<currentDevices[i].ch))==0 )
					{
						ch_bits = ch_bits | (1<<currentDevices[i].ch);
					}
				}
			}
			else
			{
				if( (ch_bits & (1<<i))==0 )
				{
					ch_bits = ch_bits | (1<<i);
				}
			}
		}
		
		return ch_bits;
	}
	
	public int getCurrentSplitViewCount() {
		return currentSplitViewCount;
	}
	
	/**
	 * Returns null for a null name or a name not in the table. The lock guards devTable_tmp.
	 */
	private DeviceContent getDeviceContent(String dev_name) {
		DeviceContent content = null;
		
		if(dev_name == null) 
		{
			return content;
		}
		
		deviceContent_LOCK.lock();
		content = devTable_tmp.get(dev_name);
		deviceContent_LOCK.unlock();
		
		return content;
	}

	private float getLandscapeRatio()
	{
		// Float division of height by width, capped at 1.6. 1920/1080 = 1.78 gives 1.6.
		float ScreenRatio = (float)(ActivityCommonAction.DM_HEIGHT)/(ActivityCommonAction.DM_WIDTH);
		float landscape_ratio;
		
		// the ratio is capped at 1.6
		if( ScreenRatio < (float)1.6 )
		{
			landscape_ratio = ScreenRatio;
		}
		else
		{
			landscape_ratio = (float)1.6;
		}
		
		return landscape_ratio;
	}
	
	public void gotoDeviceList(){
		// The back action runs only if neither flag is set. m_return is cleared in every case.
		if(m_return==false && m_back_btn_press==false){
			back_Btn_Function();
		}
		m_return=false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AlertDialog alertDialog = ActivityCommonAction.getPushAlarmDialog();
		
		if( alertDialog!=null && alertDialog.isShowing() )
		{
			alertDialog.cancel();
			
			// The alarm notification is cancelled only while the queue is in the CHECKING state.
			if( AlarmNotifyReceiveQueue.m_check_state==AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING )
			{
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				NotificationService.cancelAlarmNotify(mNotificationManager);
			}
		}
		
		// Leaving the screen returns to the device list unless it is already returning.
		gotoDeviceList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private String getDvrItem(int index) {
		String dvr_name = null;
		
		dvrItem_LOCK.lock();
		// Returns null for a missing array or an out-of-range index. The lock is released on both
		// paths.
		if(index < 0 || m_dvrItems == null || m_dvrItems.length <= index || index < 0) 
		{
			dvrItem_LOCK.unlock();
			return dvr_name;
		}
		
		dvr_name = m_dvrItems[index];
		dvrItem_LOCK.unlock();
		return dvr_name;
	}
	
	static class MyHandler extends Handler {
		public MyHandler(DeviceView activity) {
			// A weak reference, so queued messages do not keep a finished activity alive. Messages
			// arriving after it is collected are dropped.
			mOuter = new WeakReference<DeviceView>(activity);
		}
		
		private WeakReference<DeviceView> mOuter;
		@Override
		public void handleMessage(Message msg) {
			DeviceView inst = mOuter.get();
			if(inst == null) {
				return;
			}
		}
	}
	
	class Rtsp_SbT_Data 
	{
		Rtsp_PB pbType;
		long sbt_ch_bits;
		String dev_name;
		
		Rtsp_SbT_Data() 
		{
			sbt_ch_bits = 0;
			dev_name = "";
		}
	};
	
}

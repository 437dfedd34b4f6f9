package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceView extends Activity implements MapCtrl_H,Message_H,View.OnTouchListener {

	private int mainChannel;

	private TextView desLabel;
	private boolean isPlaying;
	private int viewTimeCount;
	private Handler TimerViewHandler = new Handler(); 
	private Runnable resetTimerView_Delay;
	private FrameLayout FrameLayout01;
	private ImageButton ptzCtrl_AutoPan_Btn;
	private ImageButton ptzCtrl_SEQ_Btn;
	private boolean auto_Pan_state = false;
	private boolean SEQ_state = false;
	/**
	 * Shared by all instances. Loops here assume exactly 36 slots.
	 */
	static Obj_UIImageView [] objArrayView = new Obj_UIImageView[36];
	private Bitmap[] ImgCH_Bitmap;
	private int m_first_update_channel = -1;
	private int splitPageNumber = 0;
	int keyCode;

	class DeviceContent{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	//======PlayBack
	public enum PB_FLAG_ID_ENUM { 
	    IS_PB_NORMAL_PLAY(0), 
	    IS_PB_CLR_TIME_QUEUE(1) 
		;

	    private int PbIdValue;

	    PB_FLAG_ID_ENUM(int Value) { 
	        this.PbIdValue = Value; 
	    }

	    public int get_value() { 
	        return PbIdValue; 
	    }	 
	};

	private boolean m_is_pb_normal_play;
	private long PB_time ;
	private long last_PB_time ;
	private long tmp_PB_time ;
	private int  PB_goback_time;
	private int  goBack_count;
	private long m_openPBResult = 1 ;
	private long m_sendPBResult = 1 ;
	private int currentSplitViewCount ;
	public static String dvr_Btn_title ;
	public static boolean isPlayBack ;
	public static Boolean isMultipleDevice = false ;
	static boolean isPortrait = true ;
	private boolean is_setPreset_page;
	private boolean is_clearPreset_page;
	private boolean is_goto_page;


	/**
	 * Clears the time queue and steps back. If playback was paused, it also resumes play and
	 * records normal play on the device and on its CMS server.
	 */
	private void playback_Backward5s_Btn_Function(){
		if(isMultipleDevice){
			playback_MultipleDevice_cmd(PB_ENUM.PB_GO_BACK.get_value(),(short)0,(short)0);
			if(!m_is_pb_normal_play){
				ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
				playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(),(short)0,(short)0);
			}
		}else{
			DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
			getPB_avg_goback_time(dvr_Btn_title);

			// Devices of type "DVR/CMS Server" mirror every flag onto their server as well as onto
			// the device.
			if("DVR/CMS Server".equals(dev_content.dev_type)){
				MapCtrl.setPlaybackFlags(dev_content.server_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
			}
			MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
			if(!m_is_pb_normal_play){
				ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),(short)0, (short)0);
				m_is_pb_normal_play = true;
				if("DVR/CMS Server".equals(dev_content.dev_type)){
					MapCtrl.setPlaybackFlags(dev_content.server_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
				}
				MapCtrl.setPlaybackFlags(dvr_Btn_title,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
			}
		}
	}

	private void getPB_avg_goback_time(String dev_name){
		long ch_bits = 0;
		boolean dvr_S7xx_s;

		DeviceContent dev_content = getDeviceContent(dev_name);

		if("DVR/CMS Server".equals(dev_content.dev_type)){
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(dev_content.server_name);
			// This model gets 2 extra seconds on top of the server's step.
			dvr_S7xx_s = MapCtrl.isDVR_HI353X_S7xx(dev_name);
			if(dvr_S7xx_s)
				PB_goback_time = PB_goback_time + 2;
		}else{
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(dev_name);
		}

		// Devices with native go-back do the jump themselves and then resume playing. The others
		// are reopened at a computed time.
		if(MapCtrl.IsSupportPB_GoBack(dev_name)){
			MapCtrl.SetPlaybackCmd(dev_name,PB_ENUM.PB_GO_BACK.get_value(),(short)0,(short)PB_goback_time);
			MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(),(short)0, (short)0);
		}else{
			Date date ;
			if(isMultipleDevice){
				int ID = -1;
				// Only the slots of the current page are scanned. Example: 4 views on page 2 cover
				// slots 8 to 11.
				int start = currentSplitViewCount*splitPageNumber ;
				int end = start+currentSplitViewCount;
				for(int i = start ; i < end ; i++){
					if(dev_name.equals(currentDevices[i].dev_name)){
						long tmp = 0;
						tmp = 1<<currentDevices[i].ch;
						// Adds each channel bit only once, so a channel shown in two slots does
						// not carry into the next bit.
						if((tmp&ch_bits)==0)
							ch_bits += (long)(1<<currentDevices[i].ch);

						// The first matching slot holds this device's go-back state.
						if(ID == -1)
							ID = i ;
					}
				}

				// Precondition: dev_name is on the current page. If no slot matches, ID stays -1
				// and indexing with it throws.
				if(currentDevices[ID].PB_time == currentDevices[ID].last_PB_time){
					if(currentDevices[ID].goBack_count == 1)
						currentDevices[ID].tmp_PB_time = (currentDevices[ID].PB_time - PB_goback_time)*1000;
					else
						currentDevices[ID].tmp_PB_time = currentDevices[ID].tmp_PB_time - (PB_goback_time*1000L);
					date = new Date(currentDevices[ID].tmp_PB_time);
					currentDevices[ID].goBack_count ++ ;
				}else{
					date = new Date((currentDevices[ID].PB_time - PB_goback_time)*1000);
					currentDevices[ID].goBack_count = 1;
				}

				currentDevices[ID].last_PB_time = currentDevices[ID].PB_time ;
			}else{
				for(int i = 0 ; i < 36 ; i++){
					// is_Show mean 1ch. 2ch....
					if(objArrayView[i].is_Show){
						ch_bits += (long)(1<<i);
					}
				}

				// Unlike the multi-device branch, the first repeat subtracts twice the step.
				// Example with a step of 5: PB_time 1000 gives 995000 ms, then 990000 ms, then
				// 985000 ms.
				if(PB_time == last_PB_time){
					if(goBack_count == 1)
						tmp_PB_time = (PB_time - PB_goback_time*2)*1000;
					else
						tmp_PB_time = tmp_PB_time - (PB_goback_time*1000L);
					date = new Date(tmp_PB_time);
					goBack_count ++ ;
				}else{
					date = new Date((PB_time - PB_goback_time)*1000);
					goBack_count = 1;
				}
				last_PB_time = PB_time ;
			}

			// Calendar fields are read in the DVR's own time zone. Without a zone nothing is
			// reopened, and both result fields keep their earlier values.
			TimeZone m_timeZone = MapCtrl.getDVRTimeZone(dev_name);
			if(m_timeZone != null){
				Calendar now_calendar = Calendar.getInstance(m_timeZone);
				now_calendar.setTime(date);

				m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, 
						ch_bits, 
						(byte)((1<<0)+(1<<1)+(1<<2)+(1<<3)), 
						(short)now_calendar.get(Calendar.YEAR), 
						(short)(now_calendar.get(Calendar.MONTH)+1), 
						(short)now_calendar.get(Calendar.DAY_OF_MONTH), 
						(short)now_calendar.get(Calendar.HOUR_OF_DAY), 
						(short)now_calendar.get(Calendar.MINUTE), 
						(short)now_calendar.get(Calendar.SECOND));

				m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name,PB_ENUM.PB_PLAY.get_value(),(short)0, (short)0);
				if(!isMultipleDevice)
					m_first_update_channel = -1;
			}
		}
	}

	/**
	 * arr makes each device across all 36 slots get the flag only once. CMS-server devices also
	 * set it on their server.
	 */
	private void setALLMultipleDeviceGoBackFlag(int value,boolean goBack_Flag){
		ArrayList<String> arr = new ArrayList<String>();

		for(int i = 0 ;i < 36 ; i++){
			if(!arr.contains(currentDevices[i].dev_name)){
				if("DVR/CMS Server".equals(currentDevices[i].dev_type)){
					MapCtrl.setPlaybackFlags(currentDevices[i].cms_server, value, goBack_Flag);
				}
				MapCtrl.setPlaybackFlags(currentDevices[i].dev_name, value, goBack_Flag);
				arr.add(currentDevices[i].dev_name);
			}
		}
		arr.clear();
	}

	/**
	 * With goBack_count at 1 and the times at 0, the next go-back starts fresh from the reported
	 * PB_time.
	 */
	private void clearGoBackParameter(){
		if(isMultipleDevice){
			for(int i = 0 ; i < 36 ; i++){
				currentDevices[i].goBack_count = 1;
				currentDevices[i].last_PB_time =0 ;
				currentDevices[i].tmp_PB_time =0 ;
				currentDevices[i].PB_time =0 ;
			}
		}else{
			goBack_count = 1;
			last_PB_time =0 ;
			tmp_PB_time =0 ;
			PB_time =0 ;
		}
	}

	/**
	 * arr keeps a device that fills several slots from getting the command more than once.
	 * PB_GO_BACK is turned into time-based reopening per device, and any other command is
	 * forwarded as is.
	 */
	private void playback_MultipleDevice_cmd(int cmd,short unit , short value){

		ArrayList<String> arr = new ArrayList<String>();

		int start = currentSplitViewCount*splitPageNumber ;
		int end = start+currentSplitViewCount;

		arr.clear();
		for(int j = start ; j < end ; j++){
			if(!arr.contains(currentDevices[j].dev_name)){
				if(cmd == PB_ENUM.PB_GO_BACK.get_value()){
					// Go-back always ends in playing, so the normal-play flag is set before the
					// flags are sent.
					m_is_pb_normal_play = true;
					getPB_avg_goback_time(currentDevices[j].dev_name);
					if("DVR/CMS Server".equals(currentDevices[j].dev_type)){
						MapCtrl.setPlaybackFlags(currentDevices[j].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(currentDevices[j].cms_server,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
					}
					MapCtrl.setPlaybackFlags(currentDevices[j].dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
					MapCtrl.setPlaybackFlags(currentDevices[j].dev_name,PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
				}else{
					MapCtrl.SetPlaybackCmd(currentDevices[j].dev_name, cmd,unit, value);
					if("DVR/CMS Server".equals(currentDevices[j].dev_type)){
						MapCtrl.setPlaybackFlags(currentDevices[j].cms_server,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
					}
					MapCtrl.setPlaybackFlags(currentDevices[j].dev_name,PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),m_is_pb_normal_play);
				}
				arr.add(currentDevices[j].dev_name);
			}
		}
		arr.clear();
	}

	private void ptzCtrl_backToBar1_Btn_Function(){
		selectBarMode(0);
	}

	public void ptzCtrl_ALLFunction_Btn_Function(View btn_tag,boolean Press){
		Log.i("DeviceView","ptzCtrl_ALLFunction_Btn_Function()");
		int keyCode = 0 ;

		// In landscape, any PTZ touch reshows the control overlay and restarts its countdown at 4.
		if(!isPortrait){
			viewTimeCount = 4;
			if(!FrameLayout01.isShown()){
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay,1000 );
			}
		}

		if(Press){
			//down
			if(btn_tag.getId() != R.id.seq_btn){
				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				SEQ_state = false ;
			}	else if(btn_tag.getId() != R.id.pan_btn){
				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				auto_Pan_state = false ;
			}
		}

		switch(btn_tag.getId()){

		case R.id.zoomout_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_OUT) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_ZOOM_OUT.get_value();
			break;

		case R.id.zoomin_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_IN) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_ZOOM_IN.get_value();
			break;
		case R.id.pan_btn:
			// Auto-pan and SEQ toggle only on press. On release, keyCode stays 0 and is still
			// sent.
			if(Press){
				desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_AUTOPAN) );
				desLabel_anim();
				if(!auto_Pan_state){
					keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_RUN.get_value();
					ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn_down);
				}else{
					keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_STOP.get_value();
					ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				}	
				auto_Pan_state = auto_Pan_state ? false:true ;
			}
			break;
		case R.id.seq_btn:
			if(Press){
				desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_SEQ) );
				desLabel_anim();
				if(!SEQ_state){
					keyCode = VtSendPtzKey.RM_KEY_SEQ_ON.get_value();
					ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn_down);
				}else{
					keyCode = VtSendPtzKey.RM_KEY_SEQ_OFF.get_value();
					ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				}	
				SEQ_state = SEQ_state ? false:true ;
			}
			break;

		case R.id.focusout_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_NEAR) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_FOCUS_PLUS.get_value();
			break;
		case R.id.focusin_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_FAR) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_FOCUS_MINUS.get_value();
			break;
		case R.id.irisout_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_DEC) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_IRIS_MINUS.get_value();
			break;
		case R.id.irisin_Btn:
			desLabel.setText( ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_INC) );
			desLabel_anim();
			keyCode = VtSendPtzKey.RM_KEY_IRIS_PLUS.get_value();
			break;
		// Unknown button ids send nothing.
		default:
			return;
		}
		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, Press, keyCode,0);
		System.out.println("ptzCtrl_ALLFunction_Btn_Function OVER");
	}

	private void PTZ_MoveCtrl(Point point,boolean Press){

		System.out.printf("Point ( %d , %d)\n", point.x,point.y);
		Point cen;
		// DM_WIDTH and DM_HEIGHT are swapped in landscape, so the centre matches the rotated
		// screen.
		if(isPortrait){
			cen = new Point(ActivityCommonAction.DM_WIDTH/2,ActivityCommonAction.DM_HEIGHT/2);
		}else{
			cen = new Point(ActivityCommonAction.DM_HEIGHT/2,ActivityCommonAction.DM_WIDTH/2);
		}

		// on release the key code of the last press is sent again
		if(Press){
			// The axis with the larger offset from the centre sets the direction. A tie picks up
			// or down.
			if(Math.abs(point.x - cen.x) > Math.abs(point.y - cen.y)){
				if(point.x - cen.x>0){
					keyCode = VtSendPtzKey.RM_KEY_RIGHT.get_value();
				}else{
					keyCode = VtSendPtzKey.RM_KEY_LEFT.get_value();
				}	
			}else{
				if(point.y - cen.y>0){
					keyCode = VtSendPtzKey.RM_KEY_DOWN.get_value();
				}else{
					keyCode = VtSendPtzKey.RM_KEY_UP.get_value();
				}
			}	
		}

		System.out.printf("keyCode %d\n",keyCode);
		if(keyCode !=-1)
			MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, Press, keyCode,0);
	}

	private void ptzCtrl_Goto_Btn_Function(){
		selectBarMode(3);
	}
	
	private void ptzCtrl_SetPreset_Btn_Function(){
		ptzCtrl_callSetPreset_Btn_Function();
		// Drops the countdown far below the 4 set on other touches while the preset page is open.
		viewTimeCount = - 100 ; 
		// Same countdown drop as above, here while the clear-preset page is open.
		is_setPreset_page = true ;
	}

	private void ptzCtrl_ClearPreset_Btn_Function(){
		ptzCtrl_callClearPreset_Btn_Function();
		viewTimeCount = - 100 ; 
		is_clearPreset_page = true ;
	}

	private void ptzCtrl_goToptzBar1_Btn_Function(){
		selectBarMode(2);
	}
	private void ptzCtrl_backToptzBar0_Btn_Function(){
		selectBarMode(1);
	}


	public void ptzCtrl_gotoSide_Btn_Function(View v){
		switch(v.getId()){
		case R.id.PTZ_Btn0:  ptzCtrl_gotoSide(0); break;
		case R.id.PTZ_Btn1:  ptzCtrl_gotoSide(1); break;
		case R.id.PTZ_Btn2:  ptzCtrl_gotoSide(2); break;
		case R.id.PTZ_Btn3:  ptzCtrl_gotoSide(3); break;
		case R.id.PTZ_Btn4:  ptzCtrl_gotoSide(4); break;
		case R.id.PTZ_Btn5:  ptzCtrl_gotoSide(5); break;
		}
		is_goto_page = false;
		selectBarMode(1);
	}
	private void ptzCtrl_callGoto_Btn_Function(){
		selectBarMode(6);
	}

	/**
	 * Going to a preset stops auto-pan and SEQ in the UI state before the key is sent.
	 */
	private void ptzCtrl_gotoSide(int side){

		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn); 
		SEQ_state = false ;

		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn); 
		auto_Pan_state = false ;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_GOTO_PRESET.get_value(),side);
		selectBarMode(1);		
	}

	private void ptzCtrl_callSetPreset_Btn_Function(){
		selectBarMode(7);
	}

	/**
	 * Storing a preset resets the auto-pan and SEQ state and returns to bar mode 2.
	 */
	private void ptzCtrl_setPositionNumber(int number){	

		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn); 
		SEQ_state = false ;

		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn); 
		auto_Pan_state = false ;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_SET_PRESET.get_value(),number);
		selectBarMode(2);
	}
	private void ptzCtrl_callClearPreset_Btn_Function(){
		selectBarMode(8);
	}

	private void ptzCtrl_clearPositionNumber(int number){

		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn); 
		SEQ_state = false ;

		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn); 
		auto_Pan_state = false ;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title,(short)mainChannel, true, VtSendPtzKey.RM_KEY_CLR_PRESET.get_value(),number);
		selectBarMode(2);
	}	

	private void SearchBy(){
		Log.i("DeviceView","SearchBy()");

		selectBarMode(4);
		ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());

		isPlayBack = true ;
		isPlaying = true ;	
		// In multi-device mode each slot shows the placeholder for its device's channel. Otherwise
		// slot i shows the placeholder for channel i.
		for(int i = 0 ; i < 36 ; i++){
			if(isMultipleDevice && currentDevices!=null){
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			}
			else
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}
		resetZoomParameter();
	}

	public CurrentDevice [] currentDevices;
}

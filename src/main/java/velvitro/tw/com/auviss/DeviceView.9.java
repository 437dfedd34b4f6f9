package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live and playback viewer for up to 36 views, kept in a static array shared across instances.
 * Handles split pages, bar modes, audio and snapshots.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H ,View.OnTouchListener{

	private boolean lastViewFromTouch;
	static boolean isPortrait = true;
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
    static public Boolean isMultipleDevice = false;

	  static final ReentrantLock dvrItem_LOCK = new ReentrantLock();

	public static String dvr_Btn_title;
	public static boolean isPlayBack ;

	private int nowSelectCh = 0;
	private int nowBarMode = 0; //0: Main 1:Basic 2:Advance 3:PreSet 4:SearchBar 5:Playback 6:Goto 7:Set, 8:Clear
	private ImageButton audioSend_Btn;
	private ImageButton audioRecv_Btn;
	private ImageButton ptz_Btn;
	private ImageButton SearchByTime_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton playback_GoBack_Btn;
	private LinearLayout bar;
	private LinearLayout playbackToolBar;
	private LinearLayout main_MenuBar;
	private LinearLayout main_ToolBar;
    private LinearLayout ptz_MenuBar;
    private LinearLayout ptz_MenuBar2;
    private LinearLayout ptz_MenuBar3;
    
    private LinearLayout ptzCtrlBar_0;
	private LinearLayout ptzCtrlBar_1;
	private LinearLayout ptzCtrlBar_2;
	
    private LinearLayout ptz_GotoView;
    private EditText ptz_Goto_Text;
    private Button ptz_Goto_Ok_Btn;
    private LinearLayout ptz_SetPresetView;
    private EditText ptz_SetPreset_Text;
    private Button ptz_SetPreset_Ok_Btn;
    private LinearLayout ptz_ClearPresetView;
    private EditText ptz_ClearPreset_Text;
    private Button ptz_ClearPreset_Ok_Btn;
	private LinearLayout Channel_View;
	private FrameLayout FrameLayout01;
	private Obj_UIImageView camFrame;
	private TextView desLabel;
	private int viewTimeCount;
	private Handler TimerViewHandler = new Handler();
	private Runnable resetTimerView_Delay;
	private int m_frame_screen_width=0, m_frame_screen_height=0;
	static private TextView labelTimer;
	private int m_first_update_channel=-1;
	
	private int splitPageNumber = 0;
	private int lastFocusPos;
	private String lastFocusDvrName;
	private String lastFocusDvrType;
	private String lastFocusServerName;
	private int lastFocusDvrIndex;

	private String m_dvrItems[];
	private TextView m_gpsTextView;

	private Bitmap [] ImgCH_Bitmap;	
	private int currentSplitViewCount;


	private boolean is_sendAudio = false;
	private boolean is_recvAudio = false;
	private int mainChannel = 0;
	//for rtsp
	private DeviceData m_device_data;
	private boolean m_is_SbE;
	private String m_rtsp_res;
    private int m_switchable;
	private boolean m_is_rtsp;
	private String m_dev_type;


	public int m_mode;
	ArrayList<String> posList;
	public CurrentDevice[] currentDevices;
    
    /**
     * Moves view ch into the slot of view which and hides which. Nothing happens when ch equals
     * which.
     */
    private void showCh(int ch, int which) {
    	if(ch != which) {

    		objArrayView[which].is_Show = false;
    		if(isPortrait)
                objArrayView[ch].setCurrentSplitPortrait(currentSplitViewCount, objArrayView[which].now_pos);
    		else
                objArrayView[ch].setCurrentSplitLandscape(currentSplitViewCount, objArrayView[which].now_pos);

    		m_frame_screen_width = objArrayView[ch].w;
    		m_frame_screen_height = objArrayView[ch].h;
			MapCtrl.setChannelWidthHeight(objArrayView[ch].w, objArrayView[ch].h);
			m_rtsp_res = getRTSPResolution(currentSplitViewCount);
    		objArrayView[ch].is_Show = true;
			check_ptz_Btn_Enable();
		}
    }
    
	/**
	 * Lays out view 0 as a single full view first, then swaps the requested channel into its slot.
	 */
	private void showOnlyView(int ch) {
		showSplit(0, 1);
		showCh(ch, 0);
		nowSelectCh =-1;
		checkCh();
	}

	private void showSplitForMultipleDevice(int page, int view_mode, int posFor1W) {
		// A layout change triggered by touch leaves the remembered page number unchanged.
		if(lastViewFromTouch == false)
			splitPageNumber = page;
		currentSplitViewCount = view_mode;

		camFrame.img.setVisibility(View.INVISIBLE);
		
		// Positions for a page run from page*view_mode up to, but not including, the next page.
		// Page 2 at 4 views covers 8 to 11. endCH must not exceed 36.
		int startCH = page * view_mode;

		int endCH = page * view_mode + view_mode;

		// Single-view with a given position shows only that position, placed in layout slot
		// posFor1W % 4.
		if (view_mode == 1 && posFor1W != -1)
		{
			for (int i = 0; i < 36; i++) {
				if( i == posFor1W)
				{
					if(isPortrait)
						objArrayView[posFor1W].setCurrentSplitPortrait(view_mode, posFor1W % 4);
					else
						objArrayView[posFor1W].setCurrentSplitLandscape(view_mode, posFor1W % 4);

					objArrayView[posFor1W].is_Show = true;

					m_frame_screen_width = objArrayView[posFor1W].w;
					m_frame_screen_height = objArrayView[posFor1W].h;
				}
				else
					objArrayView[i].is_Show = false;

			}
			MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
			startCH = posFor1W;
			endCH = startCH + 1;

		}
		else
		{
			for(int i=0;i<36;i++) {

				if(i >= startCH && i < endCH) {
					if(isPortrait)
						objArrayView[i].setCurrentSplitPortrait(view_mode, i % view_mode);
					else
						objArrayView[i].setCurrentSplitLandscape(view_mode, i % view_mode);

					objArrayView[i].is_Show = true;

					// The frame size reported to MapCtrl is taken from the last shown view; all
					// views in one split share a size.
					m_frame_screen_width = objArrayView[i].w;
					m_frame_screen_height = objArrayView[i].h;
				}
				else
					objArrayView[i].is_Show = false;

			}
			MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
		}

		// Loads each shown view's last frame for its device channel and clears its overlay text.
		for(int  i = startCH; i < endCH; i++)
		{
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			objArrayView[i].text.setText("");
		}

		nowSelectCh =-1;
		m_first_update_channel = -1;
		m_gpsTextView.setText("");

		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		
		check_ptz_Btn_Enable();
	}
	private void showChForMultipleDevice(int pos) {
		if(isPortrait) {
			// In single view the slot index is pos itself rather than pos % 1, which would always
			// be 0.
			if(currentSplitViewCount != 1)
				objArrayView[pos].setCurrentSplitPortrait(currentSplitViewCount, pos % currentSplitViewCount);
			else
				objArrayView[pos].setCurrentSplitPortrait(currentSplitViewCount, pos);
		}
		else {
			if(currentSplitViewCount != 1)
				objArrayView[pos].setCurrentSplitLandscape(currentSplitViewCount, pos % currentSplitViewCount);
			else
				objArrayView[pos].setCurrentSplitLandscape(currentSplitViewCount, pos);
		}
		m_frame_screen_width = objArrayView[pos].w;
		m_frame_screen_height = objArrayView[pos].h;
		MapCtrl.setChannelWidthHeight(objArrayView[pos].w, objArrayView[pos].h);
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		objArrayView[pos].is_Show = true;
		check_ptz_Btn_Enable();
	}
	
	private void recordLastDeviceInfoByPos(int position) {
		if((position != -1) && (currentDevices != null) && (currentDevices[position] != null)) {
			if(position != lastFocusPos) {
				m_gpsTextView.setText("");
			}
			lastFocusPos = position;
			lastFocusDvrName = currentDevices[lastFocusPos].dev_name;
			lastFocusDvrType = currentDevices[lastFocusPos].dev_type;
			lastFocusServerName = currentDevices[lastFocusPos].cms_server ;

			// m_dvrItems is guarded by the shared static lock while it is scanned.
			dvrItem_LOCK.lock();
			if(m_dvrItems != null) {
				int dvrItemSize = m_dvrItems.length;
	            for (int dvrIndex = 0; dvrIndex < dvrItemSize ; dvrIndex++)
	            {
	                if (m_dvrItems[dvrIndex].equals(lastFocusDvrName)) {
	                	// Stored 1-based. When the name is not found, the previous index is kept.
	                	lastFocusDvrIndex = dvrIndex + 1;
	                	break;
	                }
				}
			}
			dvrItem_LOCK.unlock();
			posList = getPositionList(currentDevices[position].dev_name,currentDevices[position].ch);
			//If one device to many ch, set first_update_channel to the first position of that ch
			if(posList.size()>1) {
				m_first_update_channel = Integer.parseInt(posList.get(0));
			}
			//If one device to one ch, set first_update_channel = position
			else {
				m_first_update_channel = position;
			}

            setMainBarBtnState(lastFocusDvrType);

            if (isIPCAM_Device(lastFocusDvrType))
            {
                objArrayView[position].text.setText("");
                labelTimer.setText("");
            }

            setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
        }
    }

	private void showSplit(int page, int view_mode) {

		if(lastViewFromTouch == false)
			splitPageNumber = page;

		currentSplitViewCount = view_mode;
		
		camFrame.img.setVisibility(View.INVISIBLE);
		int startCH = page * view_mode;
		int endCH = (page + 1) * view_mode;
		for(int i=0;i<36;i++) {

			if(i >= startCH && i < endCH) {
				if(isPortrait)
					objArrayView[i].setCurrentSplitPortrait(view_mode, i-startCH );
				else
					objArrayView[i].setCurrentSplitLandscape(view_mode, i-startCH);
				objArrayView[i].is_Show = true;

				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;
			}
			else
				objArrayView[i].is_Show = false;

		}
		// The channel size is pushed to MapCtrl only in mode 0.
		if(m_mode == 0)
			MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);


		nowSelectCh =-1;
		m_first_update_channel = -1;
		m_gpsTextView.setText("");

		check_ptz_Btn_Enable();
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);

	}
	
    /**
     * Playback always enables the PTZ button. In single view it is enabled only if the shown view
     * supports PTZ. In a multi-view split outside bar mode 5 it is disabled. With bar mode 5 in a
     * multi-view split the button keeps its current state.
     */
    private void check_ptz_Btn_Enable() {
        if (isPlayBack == true) {
            //for all playback or one in playback
            ptz_Btn.setEnabled(true);
            ptz_Btn.setAlpha(255);
        }
        else if (currentSplitViewCount == 1) {
            boolean ptz_flag = false;
            for (int i = 0; i < 36; i++) {
                if( objArrayView[i].is_Show && objArrayView[i].is_PTZ) {
                    ptz_flag = true;
                    break;
                }
            }
            ptz_Btn.setEnabled(ptz_flag);
            if(ptz_flag) {
                ptz_Btn.setAlpha(255);
            }
            else {
                ptz_Btn.setAlpha(70);
            }
        }
        else if (nowBarMode != 5) {
            if (nowBarMode != 5) {
                ptz_Btn.setEnabled(false);
            }
            else {
                ptz_Btn.setEnabled(true);
            }
            if(nowBarMode != 5) {
                ptz_Btn.setAlpha(70);
            }
            else {
                ptz_Btn.setAlpha(255);
            }
        }
        
        // A PTZ bar (modes 1 to 3) must not stay open while its button is disabled, so fall back
        // to the main bar.
        if(isPTZBAR() && !ptz_Btn.isEnabled())
        {
        	selectBarMode(0);
        }
    }

    private boolean isPTZBAR() {
        boolean result = false;
        if (nowBarMode == 1 || nowBarMode == 2 || nowBarMode == 3)
        {
            result = true;
        }
        return result;
    }

	/**
	 * Every bar, PTZ panel and keyboard is hidden first, then only the views for the requested
	 * mode are shown. A new mode therefore never inherits visibility from the previous one.
	 */
	private void selectBarMode(int mode) {
		nowBarMode = mode;
		main_MenuBar.setVisibility(View.INVISIBLE);
		main_ToolBar.setVisibility(View.INVISIBLE);
		
		playbackToolBar.setVisibility(View.INVISIBLE);
		ptz_GotoView.setVisibility(View.INVISIBLE);
        ptz_Goto_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_SetPresetView.setVisibility(View.INVISIBLE);
        ptz_SetPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_ClearPresetView.setVisibility(View.INVISIBLE);
        ptz_ClearPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		
		ptzCtrlBar_0.setVisibility(View.INVISIBLE);
		ptzCtrlBar_1.setVisibility(View.INVISIBLE);
		ptzCtrlBar_2.setVisibility(View.INVISIBLE);
		
		ptz_MenuBar.setVisibility(View.INVISIBLE);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);
		
		bar.setVisibility(View.VISIBLE);

		Channel_View.setVisibility(View.VISIBLE);

        InputMethodManager imm = ( InputMethodManager ) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ptz_Goto_Text.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(ptz_SetPreset_Text.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(ptz_ClearPreset_Text.getWindowToken(), 0);
        
        SearchByEvent_Btn.setEnabled(true);
        SearchByEvent_Btn.setAlpha(255);
        SearchByTime_Btn.setEnabled(true);
        SearchByTime_Btn.setAlpha(255);
		switch(mode) {
		case 0:
			main_MenuBar.setVisibility(View.VISIBLE);
			main_ToolBar.setVisibility(View.VISIBLE);
			break;
		case 1:
			main_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_0.setVisibility(View.VISIBLE);
			break;
		case 2:
			main_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_1.setVisibility(View.VISIBLE);
			break;
		case 3:
			ptz_MenuBar.setVisibility(View.VISIBLE);
			ptzCtrlBar_2.setVisibility(View.VISIBLE);
			
			break;
		case 4:
            main_MenuBar.setVisibility(View.VISIBLE);
			playbackToolBar.setVisibility(View.VISIBLE);
			ptz_Btn.setEnabled(true);
			ptz_Btn.setAlpha(255);
            
			SearchByEvent_Btn.setEnabled(false);
			SearchByEvent_Btn.setAlpha(70);
			SearchByTime_Btn.setEnabled(false);
			SearchByTime_Btn.setAlpha(70);
			// With search-by-event, GoBack depends on device support, checked by the focused
			// device's name in multiple-device mode. Otherwise GoBack is always enabled.
			if( m_is_SbE == true)
			{
				boolean is_support = false;
				if(isMultipleDevice)
					is_support = MapCtrl.IsSupportPB_GoBack(lastFocusDvrName);
				else
					is_support = MapCtrl.IsSupportPB_GoBack(dvr_Btn_title);
				if (is_support == false){
					playback_GoBack_Btn.setEnabled(false);
					playback_GoBack_Btn.setAlpha(70);
				}
				else{
                    playback_GoBack_Btn.setEnabled(true);
	                playback_GoBack_Btn.setAlpha(255);
				}
			}
			else {
				playback_GoBack_Btn.setEnabled(true);
				playback_GoBack_Btn.setAlpha(255);
			}
			break;
		case 5:
            main_MenuBar.setVisibility(View.VISIBLE);
			main_ToolBar.setVisibility(View.VISIBLE);
			ptz_Btn.setEnabled(true);
			ptz_Btn.setAlpha(255);
			
			SearchByEvent_Btn.setEnabled(false);
			SearchByEvent_Btn.setAlpha(70);
			SearchByTime_Btn.setEnabled(false);
			SearchByTime_Btn.setAlpha(70);
			
			break;
		// Modes 6 to 8 are text-entry panels. They hide the channel view and the main bar and show
		// only their own menu bar and OK button.
		case 6:
            imm.toggleSoftInput(R.id.PTZ_Goto_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			ptz_MenuBar.setVisibility(View.VISIBLE);
			ptz_MenuBar2.setVisibility(View.INVISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			
			ptz_Goto_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_GotoView.setVisibility(View.VISIBLE);
			break;
		case 7:
            imm.toggleSoftInput(R.id.PTZ_SetPreset_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			
			ptz_MenuBar.setVisibility(View.INVISIBLE);
			ptz_MenuBar2.setVisibility(View.VISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			
			ptz_SetPreset_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_SetPresetView.setVisibility(View.VISIBLE);
			break;
		case 8:
            imm.toggleSoftInput(R.id.PTZ_ClearPreset_Text, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			
			ptz_MenuBar.setVisibility(View.INVISIBLE);
			ptz_MenuBar2.setVisibility(View.INVISIBLE);
			ptz_MenuBar3.setVisibility(View.VISIBLE);
			ptz_ClearPreset_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_ClearPresetView.setVisibility(View.VISIBLE);
			
			break;
		}

		// In landscape, every bar change restarts the auto-hide timer.
		if(isPortrait == false)
			resetViewTimeCount();
	}
	
	private void audioSend_Btn_Function() {
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_IN));
		desLabel_anim();		
	
		// In landscape the controls stay visible for 4 more ticks. If they were hidden, they are
		// shown and the countdown starts after 1000 ms.
		if(isPortrait == false) {
			viewTimeCount = 4;
			if(FrameLayout01.isShown()==false) {		
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);  
			}
		}

	    // Toggles audio input. In multiple-device mode it goes to every shown device, otherwise
	    // only to the current DVR.
	    if(is_sendAudio)
        {
			if(isMultipleDevice)
				SetALLMultipleDeviceAudioInput(false);
			else
				MapCtrl.SetAudioInput(dvr_Btn_title, false);
            audioSend_Btn.setImageResource(R.drawable.btn_audiosend);	        
        }
        else
        {
			if(isMultipleDevice)
				SetALLMultipleDeviceAudioInput(true);
			else
				MapCtrl.SetAudioInput(dvr_Btn_title, true);
            audioSend_Btn.setImageResource(R.drawable.btn_audiosend_down);	        
	    }
	    is_sendAudio = is_sendAudio?false:true;
	}
    /**
     * Walks all 36 positions, so every entry of currentDevices must be non-null. Each distinct
     * dev_name is sent once. A "DVR/CMS Server" entry also sends to its cms_server, which is not
     * de-duplicated and can repeat for several devices on one server.
     */
    private void SetALLMultipleDeviceAudioInput(boolean AI_Flag)
    {
        ArrayList<String> dvrNameList = new ArrayList<String>();

        for(int pos = 0; pos < 36; pos++) {
            if (dvrNameList.contains(currentDevices[pos].dev_name) == false) {
                if(currentDevices[pos].dev_type.equals("DVR/CMS Server"))
                    MapCtrl.SetAudioInput(currentDevices[pos].cms_server, AI_Flag);
                MapCtrl.SetAudioInput(currentDevices[pos].dev_name, AI_Flag);
                dvrNameList.add(currentDevices[pos].dev_name);
            }
        }
        dvrNameList.clear();
    }
	private void audioRecv_Btn_Function() {
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_OUT));
		desLabel_anim();
	
		if(isPortrait == false) {
			viewTimeCount = 4;
			if(FrameLayout01.isShown()==false) {		
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);  
			}
		}

        if(is_recvAudio)
        {
        	MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
            audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
        }
        else
        {
        	MapCtrl.SetAudioOutput(true, dvr_Btn_title, mainChannel);
            audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
        }

       if (m_is_rtsp)
       {
            // is_recvAudio still holds the state from before this press; it is flipped only at the
            // end. True here means audio is being turned off.
            if (is_recvAudio)
            {
                audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
                // Turning audio off closes the RTSP live stream. An IP camera then gets its audio
                // channel reopened with false.
                closeRtspLiveVideo(m_device_data.m_dev_name, mainChannel, true, isPlayBack);
                if (isIPCAM_Device(m_dev_type))
                {
                    openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
                }
            }
            else
            {
                audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
                if (!isIPCAM_Device(m_dev_type))
                {
                    // Turning audio on re-sends the channel URL with audio for a DVR. An IP camera
                    // instead opens its audio channel directly.
                    SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, true, isPlayBack);
                }
                else
                {
                    openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
                }
            }
        }
        is_recvAudio = is_recvAudio?false:true;

	}
	private void scanMedia(File outFile) {
        new ImageMediaScanner(this, outFile);
    }
    

	private void screenPrint_Btn_Function() {
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SNAPSHOT));
		desLabel_anim();		
	
		if(isPortrait == false) {
			viewTimeCount = 4;
			if(FrameLayout01.isShown()==false) {		
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);  
			}
		}


		int w_p, h_p;
		
		// Grid side length comes from the split count: 1 gives 1, 4 gives 2, 9 gives 3, 16 gives
		// 4. A count that is not a perfect square is floored, so 6 is laid out as a 2x2 grid.
		int column = (int) java.lang.Math.sqrt(currentSplitViewCount);
		int w_orig = 640;
		int h_orig = 480;
		// Integer division truncates, so with 3 columns the cells cover 639 of the 640 pixels.
		w_p = w_orig/column;
		h_p = h_orig/column;

		Rect mSrc_snapshot = new Rect();
		Rect mDst_snapshot= new Rect();
		mSrc_snapshot.top = 0;
		mSrc_snapshot.left = 0;
		
		Bitmap.Config currentBitmapConf = Bitmap.Config.RGB_565;
		Bitmap bgMap = Bitmap.createBitmap(w_orig, h_orig, currentBitmapConf);
		Canvas cv = new Canvas(bgMap);
		
		for(int i=0;i < 36;i++) {
			//only draw show view.
			if(objArrayView[i].is_Show)
			{
				System.out.println("obj["+i+"] pos = "+ objArrayView[i].now_pos);
				// Assumes every shown view holds a BitmapDrawable; any other drawable throws
				// ClassCastException here, before the file is written.
				BitmapDrawable bmpPic = (BitmapDrawable) objArrayView[i].img.getDrawable();
				Bitmap ImgChShapshot = bmpPic.getBitmap();

				mSrc_snapshot.right = ImgChShapshot.getWidth();
				mSrc_snapshot.bottom = ImgChShapshot.getHeight();

				// Each shown view goes to the cell given by its now_pos, not by its array index.
				// With 9 views the cells are 213x160, so now_pos 5 lands at row 1, column 2, top
				// 160, left 426.
				mDst_snapshot.top = (int) java.lang.Math.floor((double)objArrayView[i].now_pos /column)*h_p;
				mDst_snapshot.bottom = mDst_snapshot.top + h_p;
				mDst_snapshot.left = (objArrayView[i].now_pos % column)*w_p;
				mDst_snapshot.right = mDst_snapshot.left + w_p;

				cv.drawBitmap(ImgChShapshot, mSrc_snapshot, mDst_snapshot, null);
			}

		}
		
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
	    File tmpdir = new File("/sdcard/DCIM/dvr_image");
	    if(tmpdir.exists() == false)
	        tmpdir.mkdir();
	    
        try {
            Date currentTime = new Date();  
            // File names have one-second resolution.
            File myDrawFile = new File(tmpdir.getPath() +"/" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(currentTime) +".jpg");
            
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myDrawFile));
            bgMap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            
            bos.flush();
            bos.close();
            scanMedia(myDrawFile);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

	    
	}    

}

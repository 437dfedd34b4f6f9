package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceView extends Activity implements 
	 									MapCtrl_H,
										Message_H,
	 									View.OnTouchListener
{
	// Main View
	private LinearLayout chView, splitView, chViewLand;
	static Obj_UIImageView objArrayView[] = new Obj_UIImageView[36];
	private Obj_UIImageView camFrame;
	private FrameLayout frameLayout_t;
	private TextView m_gpsTextView;
	
	private boolean enableTouch;
	private int nowSelectCh = 0;
	private Handler handler = new Handler();
	private Handler TimerViewHandler = new Handler();
	private int nowSelectTimeCount;
	private int viewTimeCount;
	
	// Main View 參數
	private int currentSplitViewCount;
	private int nowSelectDevice;
	private int lastSelectDevice;
	
	static boolean isPortrait = true;
	
	
	private int m_frame_screen_width=0;
	private int m_frame_screen_height=0;
	private int m_gps_textview_x=0;
	private int m_gps_textview_y=0;
	private int m_gps_textview_w=0;
	private int m_gps_textview_h=0;
	
	AlertDialog m_selectDeviceAlertDlg;

	// 抓取頻道的 Bitmap
	private Bitmap[] ImgCH_Bitmap;
	
	private boolean is_setPreset_page = false, is_clearPreset_page = false, is_gotoCust_page = false, is_goto_page = false;

	// default(寬/長) 放大的比例
	private float default_W_ZOOM_SCALE, default_H_ZOOM_SCALE;
	public int m_mode;
	
	// touch event parameter
    private boolean m_is_zooming = false;
    private boolean m_is_mlutiPoint_action = false;

	private String m_rtsp_res;
	public static java.lang.String dvr_Btn_title;
	
	private Bitmap[] ImgCH_Portrait = null;
	private Bitmap[] ImgCH_Landscape = null;
	private int mainChannel;
	private boolean m_nowCH_has_video_update = false;
	
	private Runnable resetTimerView_Delay;
	
	private Runnable closeCamFrame_Delay;

    private void resetZoomParameter() {
    	// Set default
    	MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
    	// Channels are redrawn only when leaving a zoomed mode; m_mode is cleared just below.
    	if (m_mode != 0)
    		MapCtrl.UpdateChs(dvr_Btn_title);
    	
        Matrix matrix = new Matrix();
        m_mode = 0;
        m_is_zooming = false;
        m_is_mlutiPoint_action = false;
        m_nowCH_has_video_update = false;
        // View 0 serves as the marker for all 36 views, since this loop always resets them
        // together.
        if(objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY) {
			for (int i=0; i<36; i++) {
				objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
		        matrix.setScale(1f, 1f);
				objArrayView[i].img.setImageMatrix(matrix);
			}
		}
    	default_W_ZOOM_SCALE = 1.0f;
    	default_H_ZOOM_SCALE = 1.0f;
    }
	
    /**
     * Clamps a zoom matrix so the image never shrinks below the default scale and never leaves a
     * gap at any edge. Translation is kept between 0 and minus the overflow. With default scale 1,
     * a width of 400 and zoom 2, the allowed x translation is -400 to 0.
     */
    private Matrix avoidImageOutOfLimitInZoomMode(ImageView view, Matrix m, float[] values) {
		float r_tran_x;
		float r_tran_y;
		float r_zoom_factor_x;
		float r_zoom_factor_y;
		final int r_image_w = view.getWidth();
		final int r_image_h = view.getHeight();
		float r_diff_w, r_diff_h;
		m.getValues(values);
		r_tran_x = values[Matrix.MTRANS_X];
		r_tran_y = values[Matrix.MTRANS_Y];
		r_zoom_factor_x = values[Matrix.MSCALE_X];
		r_zoom_factor_y = values[Matrix.MSCALE_Y];
		// Width lost to the default scale. This is 0 when the default scale is 1, so the bound
		// becomes -(zoom-1)*width.
		r_diff_w = r_image_w - (r_image_w / DeviceView.this.default_W_ZOOM_SCALE);
		r_diff_h = r_image_h - (r_image_h / DeviceView.this.default_H_ZOOM_SCALE);
		// Check scale factor
		if (r_zoom_factor_x < (1.0f * DeviceView.this.default_W_ZOOM_SCALE)) {
			r_zoom_factor_x = 1.0f * DeviceView.this.default_W_ZOOM_SCALE;
		}
		if (r_zoom_factor_y < (1.0f * DeviceView.this.default_H_ZOOM_SCALE)) {
			r_zoom_factor_y = 1.0f * DeviceView.this.default_H_ZOOM_SCALE;
		}
		// Check x offset
		if (r_tran_x > 0.0f) {
			r_tran_x = 0.0f;
		} else if (r_tran_x < -(((r_zoom_factor_x - 1.0f) * r_image_w) - 
								(r_diff_w * r_zoom_factor_x))) {
			r_tran_x = -(((r_zoom_factor_x - 1.0f) * r_image_w) - 
						 (r_diff_w * r_zoom_factor_x));
		}
		// Check y offset
		if (r_tran_y > 0.0f) {
			r_tran_y = 0.0f;
		} else if (r_tran_y < -(((r_zoom_factor_y - 1.0f) * r_image_h) - 
								(r_diff_h * r_zoom_factor_y))) {
			r_tran_y = -(((r_zoom_factor_y - 1.0f) * r_image_h) - 
						 (r_diff_h * r_zoom_factor_y));
		}
		values[Matrix.MTRANS_X] = r_tran_x;
		values[Matrix.MTRANS_Y] = r_tran_y;
		values[Matrix.MSCALE_X] = r_zoom_factor_x;
		values[Matrix.MSCALE_Y] = r_zoom_factor_y;
		m.setValues(values);
		return m;
	}
    
	private void closeAllSubView(){
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		splitView.setVisibility(View.INVISIBLE);
		// Closing the sub views also undoes any device selection that was not confirmed.
		nowSelectDevice = lastSelectDevice;
	}
	
	/**
	 * Runs once a second as a countdown. It keeps re-posting itself until the count has run out,
	 * the channel list is hidden and the device dialog is closed, and only then hides the camera
	 * frame.
	 */
	private void closeCamFrame(){
		boolean timer_valid = true;
		// -1 means no channel frame is shown, so the countdown stops here and is cleared.
		if(nowSelectCh==-1) {
			nowSelectTimeCount = 0;
			return;
		}
		System.out.println("closeCamFrame()  nowSelectTimeCount:"+nowSelectTimeCount);
		if (isPortrait) {
			// The post-decrement lowers the count on every tick, even when another condition keeps
			// the timer alive.
			if (nowSelectTimeCount-- <= 0 && 
				chView.getVisibility() == View.INVISIBLE && 
				!m_selectDeviceAlertDlg.isShowing()) {
					timer_valid = false;
			}
		} else {
			if (nowSelectTimeCount-- <= 0 && 
				chViewLand.getVisibility() == View.INVISIBLE && 
				!m_selectDeviceAlertDlg.isShowing()) {
					timer_valid = false;
			}
		}
		if (!timer_valid) {
			camFrame.img.setVisibility(View.INVISIBLE);
			nowSelectCh = -1;
		} else {
			handler.postDelayed(closeCamFrame_Delay, 1000);
		}
		
	}
	
	// Button Function
	public void show_icon_description_BtnFunction() {
		
	}
	
	private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig) {
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		// The view is rebuilt only when the orientation really changes. Either way, both channel
		// lists are hidden first.
		if (this.isPortrait && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView(false);
		}
		else if (!this.isPortrait && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitView(false);
		}
	return true;
}

	private void showPortraitView(boolean is_FirsViewShow) { 
		int index, last_screen_w, last_screen_h, b_offset_y;
		this.frameLayout_t.setOnTouchListener(null);
		last_screen_w = last_screen_h = 0; 
		// The old frame size has to be saved before the loop below overwrites it, because it is
		// needed to rescale the zoom offset. This only happens in single-split zoom mode, so the
		// divisor is the zoomed frame size.
		if (this.currentSplitViewCount == 1 && this.m_mode==1) {
			last_screen_w = this.m_frame_screen_width;
			last_screen_h = this.m_frame_screen_height;
		}
		b_offset_y = 0;
		// The last shown view decides the frame size and the bottom edge, and the GPS text sits
		// just below that edge.
		for (index = 0; index < 36; index++){
			if(objArrayView[index].is_Show){
				objArrayView[index].setCurrentSplitPortrait(this.currentSplitViewCount, objArrayView[index].now_pos);
				this.m_frame_screen_width = objArrayView[index].w;
				this.m_frame_screen_height = objArrayView[index].h;
				if (this.m_mode==0)
					MapCtrl.setChannelWidthHeight(objArrayView[index].w, objArrayView[index].h);
				b_offset_y = objArrayView[index].y+objArrayView[index].h;
			}
		}
		setHiddenView(false);
		m_gps_textview_x = 0;
		m_gps_textview_y = b_offset_y;
		m_gps_textview_w = ActivityCommonAction.DM_WIDTH;
		m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height;
		m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_gps_textview_w, m_gps_textview_h, m_gps_textview_x, m_gps_textview_y));
		this.isPortrait = true;
		this.enableTouch = true;
		// If View was closed, the TimerCount will be reset by below statments.
		checkPTZPage();
		// The view timer is kept while a PTZ page is open.
		if ((this.is_gotoCust_page || this.is_setPreset_page || this.is_goto_page)==false) 
			this.viewTimeCount=0;
		
		this.nowSelectTimeCount=0;
		closeCamFrame();
		checkPTZPage();
		MapCtrl.UpdateAllChs();
		m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);
		if (!is_FirsViewShow)
			changePageForRTSPLiveCHs();
		if (this.currentSplitViewCount == 1 && this.m_mode==1) {
			// Each channel's scaled snapshot is built once per orientation and reused afterwards.
			// It is shown only if no live frame has arrived.
			if (ImgCH_Portrait[this.mainChannel]==null)
				ImgCH_Portrait[this.mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
			if (!this.m_nowCH_has_video_update)
				objArrayView[this.mainChannel].img.setImageBitmap(ImgCH_Portrait[this.mainChannel]);
			float[] value = new float[9];
			Matrix m = objArrayView[this.mainChannel].img.getImageMatrix();
			m.getValues(value);
			// The offset is scaled to the new frame. For example, -200 at a width of 800 becomes
			// -100 at a width of 400.
			value[Matrix.MTRANS_X] = value[Matrix.MTRANS_X] * this.m_frame_screen_width / last_screen_w;
			value[Matrix.MTRANS_Y] = value[Matrix.MTRANS_Y] * this.m_frame_screen_height / last_screen_h;
			m.setValues(value);
			objArrayView[this.mainChannel].img.setImageMatrix(m);
		}
	}
	
	private void showLandscapeView(boolean is_FirsViewShow) {
		int index, last_screen_w, last_screen_h, b_offset_x;
		// Touch handling on the frame layout is on only in landscape; portrait clears it.
		this.frameLayout_t.setOnTouchListener(this);
		b_offset_x = 0;
		last_screen_w = last_screen_h = 0; 
		if (this.currentSplitViewCount == 1 && this.m_mode==1) {
			last_screen_w = this.m_frame_screen_width;
			last_screen_h = this.m_frame_screen_height;
		}
		checkPTZPage();
		// A first show always hides the views. Otherwise an open PTZ page keeps them visible and
		// the view timer restarts after one second.
		if ((this.is_gotoCust_page || this.is_setPreset_page || this.is_clearPreset_page)==false||is_FirsViewShow==true) {
			setHiddenView(true);
		} else {
			this.TimerViewHandler.postDelayed(this.resetTimerView_Delay, 1000);
		}


		for (index=0; index < 36; index++) {
			if (objArrayView[index].is_Show) {
				objArrayView[index].setCurrentSplitLandscape(this.currentSplitViewCount, objArrayView[index].now_pos);
				this.m_frame_screen_width = objArrayView[index].w;
				this.m_frame_screen_height = objArrayView[index].h;
				if (this.m_mode==0)
					MapCtrl.setChannelWidthHeight(objArrayView[index].w, objArrayView[index].h);
				// This takes the first nonzero x among the shown views, so a view at x 0 does not
				// fix the offset.
				if (b_offset_x==0)
					b_offset_x = objArrayView[index].x;
			}
		}

		m_gps_textview_x = b_offset_x;
		// The text bar sits at the bottom of the landscape screen, whose height is DM_WIDTH. Its
		// height is 5/8 of the title button; a height of 64 gives 40.
		m_gps_textview_y = ActivityCommonAction.DM_WIDTH-ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
		m_gps_textview_w = ActivityCommonAction.DM_HEIGHT;
		m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
		m_gpsTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(m_gps_textview_w, m_gps_textview_h, m_gps_textview_x, m_gps_textview_y));
		this.isPortrait = false;
		this.enableTouch = true;
		this.nowSelectTimeCount=0;
		closeCamFrame();
		MapCtrl.UpdateAllChs();
		m_rtsp_res = getRTSPResolution(this.currentSplitViewCount);
		if (!is_FirsViewShow)
			changePageForRTSPLiveCHs();
		if (this.currentSplitViewCount == 1 && this.m_mode==1) {
			if (ImgCH_Landscape[this.mainChannel]==null)
				ImgCH_Landscape[this.mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[this.mainChannel], this.m_frame_screen_width, this.m_frame_screen_height, false);
			if (!this.m_nowCH_has_video_update)
				objArrayView[this.mainChannel].img.setImageBitmap(ImgCH_Landscape[this.mainChannel]);
			float[] value = new float[9];
			Matrix m = objArrayView[this.mainChannel].img.getImageMatrix();
			m.getValues(value);
			value[Matrix.MTRANS_X] = value[Matrix.MTRANS_X] * this.m_frame_screen_width / last_screen_w;
			value[Matrix.MTRANS_Y] = value[Matrix.MTRANS_Y] * this.m_frame_screen_height / last_screen_h;
			m.setValues(value);
			objArrayView[this.mainChannel].img.setImageMatrix(m);
		}
	}
	
	// Re-selects the bar mode of the open PTZ page
	private void checkPTZPage(){
		if (this.is_goto_page) 		  selectBarMode(3);
		if (this.is_gotoCust_page)    selectBarMode(6);
		if (this.is_setPreset_page)   selectBarMode(7);
		if (this.is_clearPreset_page) selectBarMode(8);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
        Log.i("DeviceView", "===================");
		Log.i("DeviceView", "=== onLowMemory ===");
        Log.i("DeviceView", "===================");
	}
	
	
}

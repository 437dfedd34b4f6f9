package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Main device screen as an Activity that also receives touch events. init_Controls binds every
 * view it uses to a field, sizes the buttons and sets which panels start hidden.
 */
public class DeviceView extends Activity implements MapCtrl_H,Message_H,
		android.view.View.OnTouchListener {
	private Animation alpha;
	private LinearLayout progress_layout;
	private ProgressBar circleProgress;

	private Button back_Btn;
	private Button back_mainBar_Btn;
	private Button ptz_Goto_Ok_Btn;
	private Button back_mainBar2_Btn;
	private Button ptz_SetPreset_Ok_Btn;
	private Button back_mainBar3_Btn;
	private Button ptz_ClearPreset_Ok_Btn;

	/**
	 * This field is static, so every instance shares it. Each call to init_Controls points it at
	 * that activity's view, so it always refers to the most recently initialized screen.
	 */
	private static TextView labelTimer;

	private LinearLayout chView;
	private LinearLayout chView32;
	private LinearLayout chViewLand;

	private ImageButton chView_Btn;	
	/**
	 * Both channel arrays are filled in a fixed loop of 32, so ch_Id and ch_Id_Land each need at
	 * least 32 entries, or init_Controls throws ArrayIndexOutOfBoundsException.
	 */
	private ImageButton[] chButton = new ImageButton[32];	
	private ImageButton[] chButtonLand = new ImageButton[32];

	private ImageButton split_Btn;
	/**
	 * The size comes from split_Id.length, so adding or removing a split id resizes this array and
	 * the loop that fills it together.
	 */
	private ImageButton[] splitButton = new ImageButton[split_Id.length];

	private ImageButton audioSend_Btn;
	private ImageButton audioRecv_Btn;
	private ImageButton screenPrint_Btn;
	private ImageButton SearchByTime_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton alarmIO_Btn;
	private ImageButton ptz_Btn;
	private ImageButton Zoomin_Btn;
	private ImageButton Zoomout_Btn;
		
	/**
	 * The seven buttons read two entries each from ptz, so ptz needs at least 14 entries.
	 */
	private ImageButton[] ptz_BtnBtn = new ImageButton[7];
	
	private ImageButton ptzCtrl_Goto_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn;
	private ImageButton ptzCtrl_SEQ_Btn;
	private ImageButton ptzCtrl_goToptzBar1_Btn;
	private ImageButton ptzCtrl_backToptzBar0_Btn;
	private ImageButton ptzCtrl_backToBar1_Btn;
	private ImageButton ptzCtrl_setPreset_Btn;
	private ImageButton ptzCtrl_clearPreset_Btn;
	
	private ImageButton Focusout_Btn;
	private ImageButton Focusin_Btn;
	private ImageButton IrisOut_Btn;
	private ImageButton Irisin_Btn;

	private ImageButton playback_gotoMain_Btn;
	private ImageButton playback_Rewind_Btn;
	private ImageButton playback_Forward_Btn;
	private ImageButton playback_ForwardToEnd_Btn;
	private ImageButton playback_PlayAndPause_Btn;
	private ImageButton playback_Stop_Btn;
	private ImageButton playback_GoBack_Btn;
	
	private LinearLayout main_MenuBar;
	private LinearLayout ptz_MenuBar;
	private LinearLayout ptz_MenuBar2;
	private LinearLayout ptz_MenuBar3;
	private LinearLayout main_ToolBar;	
	private LinearLayout ptz_GotoView;
	private LinearLayout ptz_SetPresetView;
	private LinearLayout ptz_ClearPresetView;

	private LinearLayout ptzCtrlBar_0;
	private LinearLayout ptzCtrlBar_1;
	private LinearLayout ptzCtrlBar_2;	
	private TextView desLabel;
	private TextView m_gpsTextView;
	private EditText ptz_Goto_Text;
	private EditText ptz_SetPreset_Text;
	private EditText ptz_ClearPreset_Text;

	private Spinner devicePicker;
	private LinearLayout bar;

	private LinearLayout Channel_View;
	private LinearLayout splitView;

	private LinearLayout playbackToolBar;
	private FrameLayout FrameLayout01;
	private FrameLayout FrameLayout02;
	private FrameLayout frameLayout_t;

	AlertDialog m_selectDeviceAlertDlg;
	AlertDialog m_disconnectAlertDlg;
	AlertDialog m_audioBroadcastAlertDlg;
	private AlertDialog m_serverDevChangeAlertDlg;

	
	/**
	 * Each lookup needs the content view that holds these ids to be set first. A missing id gives
	 * null, and the next getLayoutParams or setVisibility call throws NullPointerException.
	 */
	private void init_Controls() {
		alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_animation);

		this.progress_layout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		this.progress_layout.setVisibility(View.INVISIBLE);
		this.circleProgress = (ProgressBar) findViewById(R.id.circleProgressBar);
		// One filter instance tints every selector background below. Alpha 200 of 255 is about 78%
		// opaque, and SRC_ATOP draws the colour only over the drawable's non-transparent pixels.
		PorterDuffColorFilter deepgray = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154),PorterDuff.Mode.SRC_ATOP);

		back_Btn = (Button) findViewById(R.id.BTN_Back_Choice);
		// Only the height is set here; the width stays as the layout defines it.
		back_Btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
		// The background must be a selector drawable, or this cast throws ClassCastException. A
		// filter set on the StateListDrawable covers all of its states, pressed and normal alike.
		StateListDrawable drwBackground_back_Btn = (StateListDrawable) back_Btn.getBackground();
		drwBackground_back_Btn.setColorFilter(deepgray);
		
		back_mainBar_Btn = (Button) findViewById(R.id.Back_mainBar);
		// The existing LayoutParams are edited in place and requestLayout() is never called. The
		// new size takes effect at the next layout pass, so these sizes belong before the views
		// are first shown.
		back_mainBar_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar_Btn = (StateListDrawable) back_mainBar_Btn.getBackground();
		drwBackground_back_mainBar_Btn.setColorFilter(deepgray);
			
		ptz_Goto_Ok_Btn = (Button) findViewById(R.id.PTZ_Goto_Ok_Btn);
		ptz_Goto_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		ptz_Goto_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_Goto_Ok_Btn = (StateListDrawable) ptz_Goto_Ok_Btn.getBackground();
		drwBackground_Goto_Ok_Btn.setColorFilter(deepgray);
		
		back_mainBar2_Btn = (Button) findViewById(R.id.Back_mainBar2);
		back_mainBar2_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar2_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar2_Btn = (StateListDrawable) back_mainBar2_Btn.getBackground();
		drwBackground_back_mainBar2_Btn.setColorFilter(deepgray);
		
		ptz_SetPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_SetPreset_Ok_Btn);
		ptz_SetPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		ptz_SetPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_SetPreset_Ok_Btn = (StateListDrawable) ptz_SetPreset_Ok_Btn.getBackground();
		drwBackground_SetPreset_Ok_Btn.setColorFilter(deepgray);
		
		back_mainBar3_Btn = (Button) findViewById(R.id.Back_mainBar3);
		back_mainBar3_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		back_mainBar3_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_back_mainBar3_Btn = (StateListDrawable) back_mainBar3_Btn.getBackground();
		drwBackground_back_mainBar3_Btn.setColorFilter(deepgray);
		
		ptz_ClearPreset_Ok_Btn = (Button) findViewById(R.id.PTZ_ClearPreset_Ok_Btn);
		ptz_ClearPreset_Ok_Btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
		ptz_ClearPreset_Ok_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
		StateListDrawable drwBackground_ClearPreset_Ok_Btn = (StateListDrawable) ptz_ClearPreset_Ok_Btn.getBackground();
		drwBackground_ClearPreset_Ok_Btn.setColorFilter(deepgray);

		devicePicker = (Spinner) findViewById(R.id.DEVICES_spinner);
		StateListDrawable drwBackground_mySpinner = (StateListDrawable) devicePicker.getBackground();
		drwBackground_mySpinner.setColorFilter(deepgray);

		chView_Btn = (ImageButton) findViewById(R.id.BTN_choice_CH);
		chView_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		chView_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		chView = (LinearLayout) findViewById(R.id.chView);
		// INVISIBLE, not GONE, so the hidden panels still take their layout space.
		chView.setVisibility(View.INVISIBLE);

		chView32 = (LinearLayout) findViewById(R.id.chView32);
		chView32.setVisibility(View.INVISIBLE);

		chViewLand = (LinearLayout) findViewById(R.id.chViewLand);
		chViewLand.setVisibility(View.INVISIBLE);

		for (int i = 0; i < 32; i++) {
			chButton[i] = (ImageButton) findViewById(ch_Id[i]);
			// Channel buttons are square: back_Btn_width_size is used for both width and height.
			chButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size;
			chButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size;

			chButtonLand[i] = (ImageButton) findViewById(ch_Id_Land[i]);
			chButtonLand[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size;
			chButtonLand[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size;
		}

		split_Btn = (ImageButton) findViewById(R.id.split_Btn);
		split_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		split_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		splitView = (LinearLayout) findViewById(R.id.splitView);
		splitView.setVisibility(View.INVISIBLE);

		// Bounded by split_Id.length, the same value that sized splitButton, so the index cannot
		// run past the array.
		for (int i = 0; i < split_Id.length; i++) {
			splitButton[i] = (ImageButton) findViewById(split_Id[i]);
			splitButton[i].getLayoutParams().width = ActivityCommonAction.back_Btn_width_size;
			splitButton[i].getLayoutParams().height = ActivityCommonAction.back_Btn_width_size;

		}

		desLabel = (TextView) findViewById(R.id.desLabel);

		labelTimer = (TextView) findViewById(R.id.labelTimer);

		m_gpsTextView = (TextView) findViewById(R.id.GPSTextView);

		Channel_View = (LinearLayout) findViewById(R.id.LinearLayoutChannelView);
		main_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutMenubar);
		main_ToolBar = (LinearLayout) findViewById(R.id.LinearLayoutToolbar);

		ptz_MenuBar = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar);
		// All three PTZ menu bars start hidden, while the main menu bar and toolbar keep their
		// layout visibility.
		ptz_MenuBar.setVisibility(View.INVISIBLE);
		ptz_MenuBar2 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar2);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);
		ptz_MenuBar3 = (LinearLayout) findViewById(R.id.LinearLayoutPTZMenubar3);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);

		ptzCtrlBar_0 = (LinearLayout) findViewById(R.id.ptzCtrlBar_0);
		ptzCtrlBar_1 = (LinearLayout) findViewById(R.id.ptzCtrlBar_1);
		ptzCtrlBar_2 = (LinearLayout) findViewById(R.id.ptzCtrlBar_2);
		
		ptz_GotoView = (LinearLayout) findViewById(R.id.LinearLayoutPTZGotoView);
		ptz_SetPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZSetPresetView);
		ptz_ClearPresetView = (LinearLayout) findViewById(R.id.LinearLayoutPTZClearPresetView);
		playbackToolBar = (LinearLayout) findViewById(R.id.playbackToolBar);
		bar = (LinearLayout) findViewById(R.id.bar);

		FrameLayout01 = (FrameLayout) findViewById(R.id.FrameLayout01);
		FrameLayout02 = (FrameLayout) findViewById(R.id.FrameLayout02);
		frameLayout_t = (FrameLayout) findViewById(R.id.FrameLayout);
		
		ptz_Goto_Text = (EditText) findViewById(R.id.PTZ_Goto_Text);
		ptz_SetPreset_Text = (EditText) findViewById(R.id.PTZ_SetPreset_Text);
		ptz_ClearPreset_Text = (EditText) findViewById(R.id.PTZ_ClearPreset_Text);
		
		audioSend_Btn = (ImageButton) findViewById(R.id.audioSend_Btn);
		audioSend_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		audioSend_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		audioRecv_Btn = (ImageButton) findViewById(R.id.audioRecv_Btn);
		audioRecv_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		audioRecv_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		screenPrint_Btn = (ImageButton) findViewById(R.id.screenPrint_Btn);
		screenPrint_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		screenPrint_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		SearchByTime_Btn = (ImageButton) findViewById(R.id.SearchByTime_Btn);
		SearchByTime_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		SearchByTime_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		SearchByEvent_Btn = (ImageButton) findViewById(R.id.SearchByEvent_Btn);
		SearchByEvent_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		SearchByEvent_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		alarmIO_Btn = (ImageButton) findViewById(R.id.alarmIO_Btn);
		alarmIO_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		alarmIO_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;		

		// The field name and the view id differ here (ptz_Btn is R.id.rightarrow_Btn). Search by
		// id when tracing this button.
		ptz_Btn = (ImageButton) findViewById(R.id.rightarrow_Btn);
		ptz_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptz_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		// The field ptzCtrl_backToBar1_Btn is bound to R.id.leftrow_Btn.
		ptzCtrl_backToBar1_Btn = (ImageButton) findViewById(R.id.leftrow_Btn);
		ptzCtrl_backToBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		Zoomin_Btn = (ImageButton) findViewById(R.id.zoomin_Btn);
		Zoomin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		Zoomout_Btn = (ImageButton) findViewById(R.id.zoomout_Btn);
		Zoomout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Zoomout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		ptzCtrl_Goto_Btn = (ImageButton) findViewById(R.id.goto_Btn);
		ptzCtrl_Goto_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_Goto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_AutoPan_Btn = (ImageButton) findViewById(R.id.pan_btn);
		ptzCtrl_AutoPan_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_AutoPan_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_SEQ_Btn = (ImageButton) findViewById(R.id.seq_btn);
		ptzCtrl_SEQ_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_SEQ_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		// The field and id names differ in the next two lookups: rightrow_Btn2 feeds
		// ptzCtrl_goToptzBar1_Btn and leftrow_Btn2 feeds ptzCtrl_backToptzBar0_Btn.
		ptzCtrl_goToptzBar1_Btn = (ImageButton) findViewById(R.id.rightrow_Btn2);
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_goToptzBar1_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_backToptzBar0_Btn = (ImageButton) findViewById(R.id.leftrow_Btn2);
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_backToptzBar0_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		Focusout_Btn = (ImageButton) findViewById(R.id.focusout_Btn);
		Focusout_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusout_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		Focusin_Btn = (ImageButton) findViewById(R.id.focusin_Btn);
		Focusin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Focusin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		IrisOut_Btn = (ImageButton) findViewById(R.id.irisout_Btn);
		IrisOut_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		IrisOut_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		Irisin_Btn = (ImageButton) findViewById(R.id.irisin_Btn);
		Irisin_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		Irisin_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		ptzCtrl_setPreset_Btn = (ImageButton) findViewById(R.id.setpreset_Btn);
		ptzCtrl_setPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_setPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
	
		ptzCtrl_clearPreset_Btn = (ImageButton) findViewById(R.id.clearpreset_Btn);
		ptzCtrl_clearPreset_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		ptzCtrl_clearPreset_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;			
		
		// ptz holds pairs of (view id, image resource)
		for (int i = 0; i < 7; i++) {
			// Even indexes are view ids and odd indexes are image resources. For example, i = 3
			// reads the id at ptz[6] and the image at ptz[7].
			ptz_BtnBtn[i] = (ImageButton) findViewById(ptz[i*2]);
			ptz_BtnBtn[i].setImageResource(ptz[i*2+1]);
			ptz_BtnBtn[i].getLayoutParams().width = ActivityCommonAction.icon_size;
			ptz_BtnBtn[i].getLayoutParams().height = ActivityCommonAction.icon_size;
		}

		playback_gotoMain_Btn = (ImageButton) findViewById(R.id.playback_gotoMain_Btn);
		playback_gotoMain_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_gotoMain_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		
		playback_Rewind_Btn = (ImageButton) findViewById(R.id.playback_Rewind);
		playback_Rewind_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Rewind_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		playback_Forward_Btn = (ImageButton) findViewById(R.id.playback_Forward);
		playback_Forward_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Forward_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		playback_ForwardToEnd_Btn = (ImageButton) findViewById(R.id.playback_ForwardToEnd);
		playback_ForwardToEnd_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_ForwardToEnd_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		playback_PlayAndPause_Btn = (ImageButton) findViewById(R.id.playback_PlayAndPause);
		playback_PlayAndPause_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_PlayAndPause_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		playback_Stop_Btn = (ImageButton) findViewById(R.id.playback_Stop_Btn);
		playback_Stop_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_Stop_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		playback_GoBack_Btn = (ImageButton) findViewById(R.id.playback_GoBack_Btn);
		playback_GoBack_Btn.getLayoutParams().width = ActivityCommonAction.icon_size;
		playback_GoBack_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

		// Each dialog is created only while its field is null. A repeated call to init_Controls
		// keeps the existing dialog instead of replacing it.
		if (this.m_selectDeviceAlertDlg == null) {
			this.m_selectDeviceAlertDlg = this.selectDVRDevice_alertDialog(true);
		}
		
		if (this.m_disconnectAlertDlg == null) {
			// These dialogs are built empty. This method sets no title, message or buttons on
			// them.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			this.m_disconnectAlertDlg = alertBuilder.create();			
		}
		
		if (this.m_audioBroadcastAlertDlg == null) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			this.m_audioBroadcastAlertDlg = alertBuilder.create();			
		}
		
		if (this.m_serverDevChangeAlertDlg == null) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			this.m_serverDevChangeAlertDlg = alertBuilder.create();
		}

	}
}

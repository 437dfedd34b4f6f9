package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import java.util.Arrays;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.InputMethodManager;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import android.content.Intent;
import android.graphics.Point;
import java.util.Calendar;
import java.util.TimeZone;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

/**
 * Shows live or playback video for one device or for several devices in a split grid of up to 36
 * positions. Most of the behaviour sits in the handlers created in the constructor.
 */
/**
 * Live and playback viewer for up to 36 views, kept in a static array shared across instances.
 * Handles split pages, bar modes, audio and snapshots.
 */
/**
 * Main device screen as an Activity that also receives touch events. init_Controls binds every
 * view it uses to a field, sizes the buttons and sets which panels start hidden.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	/**
	 * This is an inner class, not a static one, so each instance keeps a reference to its
	 * DeviceView. Strings start empty rather than null, so methods can be called on them before
	 * they are filled.
	 */
	/**
	 * State of one view slot: the device and channel it shows and its playback times.
	 */
	/**
	 * One entry per view slot. searchByTime reads it by slot index in multi-device mode.
	 */
	class CurrentDevice {
		int page = 0;
		String dev_name = "";
		int ch = 0;
		// for playback new start time
		// playback time
		long PB_time = 0;
		// tmp start time
		// store temp playback time
		long tmp_PB_time = 0;
		// media start time
		// store last playback time
		long last_PB_time = 0;
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		// RTSP
		boolean is_rtsp = false;
		DeviceData dev_data = null;
		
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
	}
	
	private static final int ALARMIO = 2;
	private static final int MAX_16CH = 16;
	private static final int MAX_CH = 32;
	private static final int MAX_P2P_QUERY_START_WAIT_COUNT = 40;
	private static final int MAX_POS = 36;
	static final int MAX_UPDATE_VIDEO_QUEUE_SIZE = 36;
	private static final int MAX_VW = 36;
	private static final int MAX_WAIT_COUNT = 90;
	private static final int SEARCH_BY_EVENT = 0;
	private static final int SEARCH_BY_TIME = 1;
	private static final int UNREGISTER = 3;
	private static final int TOOLBAR_NORMAL = 0;
	private static final int TOOLBAR_PTZ_0 = 1;
	private static final int TOOLBAR_PTZ_1 = 2;
	private static final int TOOLBAR_PTZ_2 = 3;
	private static final int TOOLBAR_PLAYBACK = 4;
	private static final int TOOLBAR_NORMAL_BY_PLAYBACK = 5;
	/**
	 * Values 4 and 5 are taken by the playback modes, so these PTZ modes continue at 6, 7 and 8.
	 * Each mode value must stay distinct.
	 */
	private static final int TOOLBAR_PTZ_3 = 6;
	private static final int TOOLBAR_PTZ_4 = 7;
	private static final int TOOLBAR_PTZ_5 = 8;
	private static final String REFLECTION_FUNCTION_NAME = "reflection_checkingNotifyForPlay_Function";
    /**
     * The leading space is literal output, so a time such as 14:05:09 prints as " 14:05:09", ready
     * to follow a date string.
     */
    private static final String STR_TIME_FORMAT = " HH:mm:ss";
    /**
     * These are shorts, but the product is computed as int, so 24 * 60 * 60 = 86400 seconds per
     * day does not overflow.
     */
    private static final short HOURS_PRE_DAY = 24;
    private static final short MINUTES_PRE_HOUR = 60;
    private static final short SECONDS_PRE_MINUTE = 60;
    private static final String STR_IMAGE_PATH = "/sdcard/DCIM/dvr_image";
    /**
     * The format gives degrees as three digits, minutes as two, and seconds as width five with two
     * decimals. For example, 25, 2 and 3.5 print as 025 02' 03.50" N. The other three formats
     * differ only in the hemisphere letter.
     */
    private static final String STR_LATITUDE_N = "%03d %02d' %05.2f\" N";
    private static final String STR_LATITUDE_S = "%03d %02d' %05.2f\" S";
    private static final String STR_LONGITUDE_E = "%03d %02d' %05.2f\" E";
    private static final String STR_LONGITUDE_W = "%03d %02d' %05.2f\" W";
    /**
     * One decimal place, so 12.34 prints as "12.3 km/h".
     */
    private static final String STR_KMH = "%.1f km/h";
    private static final String DEFAULT_CAMERA_TITLE = "Camera";
    public static final int NONE = 0;
	public static final int ZOOM = 1;
	/**
	 * It is static, so the value survives re-creation of the activity within the same process.
	 */
	/**
	 * Static, so it is shared by every instance and read by all layout branches.
	 */
	static boolean isPortrait = true;
	
	/**
	 * Thirty-two channel images plus four blank images give 36 entries, matching MAX_POS,
	 * Picture_Id and Text_Id. An index up to 35 therefore stays in bounds even past channel 32.
	 */
	private int[] Image_CH = {R.drawable.image_ch01, R.drawable.image_ch02,
					  R.drawable.image_ch03, R.drawable.image_ch04,
					  R.drawable.image_ch05, R.drawable.image_ch06,
					  R.drawable.image_ch07, R.drawable.image_ch08,
					  R.drawable.image_ch09, R.drawable.image_ch10,
					  R.drawable.image_ch11, R.drawable.image_ch12,
					  R.drawable.image_ch13, R.drawable.image_ch14,
					  R.drawable.image_ch15, R.drawable.image_ch16,
					  R.drawable.image_ch17, R.drawable.image_ch18,
					  R.drawable.image_ch19, R.drawable.image_ch20,
					  R.drawable.image_ch21, R.drawable.image_ch22,
					  R.drawable.image_ch23, R.drawable.image_ch24,
					  R.drawable.image_ch25, R.drawable.image_ch26,
					  R.drawable.image_ch27, R.drawable.image_ch28,
					  R.drawable.image_ch29, R.drawable.image_ch30,
					  R.drawable.image_ch31, R.drawable.image_ch32,
					  R.drawable.cs_chblank_image,
					  R.drawable.cs_chblank_image,
					  R.drawable.cs_chblank_image,
					  R.drawable.cs_chblank_image};
	
	/**
	 * One id per channel, 32 in all, matching MAX_CH and the 32-slot chButton array. Indexes here
	 * are channels, not view positions.
	 */
	private int[] ch_Id = { R.id.ch_01, R.id.ch_02, R.id.ch_03, R.id.ch_04,
					R.id.ch_05, R.id.ch_06, R.id.ch_07, R.id.ch_08,
					R.id.ch_09, R.id.ch_10, R.id.ch_11, R.id.ch_12,
					R.id.ch_13, R.id.ch_14, R.id.ch_15, R.id.ch_16,
					R.id.ch_17, R.id.ch_18, R.id.ch_19, R.id.ch_20,
					R.id.ch_21, R.id.ch_22, R.id.ch_23, R.id.ch_24,
					R.id.ch_25, R.id.ch_26, R.id.ch_27, R.id.ch_28,
					R.id.ch_29, R.id.ch_30, R.id.ch_31, R.id.ch_32,
					};
	
	/**
	 * Landscape counterpart of ch_Id. It must keep the same length and order so a channel index
	 * picks the same channel in either orientation.
	 */
	private int[] ch_Id_Land = { R.id.ch_01_land, R.id.ch_02_land, R.id.ch_03_land, R.id.ch_04_land,
						 R.id.ch_05_land, R.id.ch_06_land, R.id.ch_07_land, R.id.ch_08_land,
						 R.id.ch_09_land, R.id.ch_10_land, R.id.ch_11_land, R.id.ch_12_land,
						 R.id.ch_13_land, R.id.ch_14_land, R.id.ch_15_land, R.id.ch_16_land,
						 R.id.ch_17_land, R.id.ch_18_land, R.id.ch_19_land, R.id.ch_20_land,
						 R.id.ch_21_land, R.id.ch_22_land, R.id.ch_23_land, R.id.ch_24_land,
						 R.id.ch_25_land, R.id.ch_26_land, R.id.ch_27_land, R.id.ch_28_land,
						 R.id.ch_29_land, R.id.ch_30_land, R.id.ch_31_land, R.id.ch_32_land,
			 		   };
	
	private int[] split_Id = { R.id.split_1, R.id.split_4_1, R.id.split_4_2, R.id.split_4_3,
					   R.id.split_4_4, R.id.split_4_5, R.id.split_4_6, R.id.split_4_7,
					   R.id.split_4_8, R.id.split_9_1, R.id.split_9_2, R.id.split_9_3,
					   R.id.split_16_1, R.id.split_16_2,
					 };
	
	private int[] Picture_Id = {R.id.picture_01, R.id.picture_02, R.id.picture_03,
						R.id.picture_04, R.id.picture_05, R.id.picture_06,
						R.id.picture_07, R.id.picture_08, R.id.picture_09,
						R.id.picture_10, R.id.picture_11, R.id.picture_12,
						R.id.picture_13, R.id.picture_14, R.id.picture_15,
						R.id.picture_16, R.id.picture_17, R.id.picture_18,
						R.id.picture_19, R.id.picture_20, R.id.picture_21,
						R.id.picture_22, R.id.picture_23, R.id.picture_24,
						R.id.picture_25, R.id.picture_26, R.id.picture_27,
						R.id.picture_28, R.id.picture_29, R.id.picture_30,
						R.id.picture_31, R.id.picture_32, R.id.picture_33,
						R.id.picture_34, R.id.picture_35, R.id.picture_36
					  };
	
	private int[] Text_Id = {R.id.ch01_textview, R.id.ch02_textview, R.id.ch03_textview,
					 R.id.ch04_textview, R.id.ch05_textview, R.id.ch06_textview,
					 R.id.ch07_textview, R.id.ch08_textview, R.id.ch09_textview,
					 R.id.ch10_textview, R.id.ch11_textview, R.id.ch12_textview,
					 R.id.ch13_textview, R.id.ch14_textview, R.id.ch15_textview,
					 R.id.ch16_textview, R.id.ch17_textview, R.id.ch18_textview,
					 R.id.ch19_textview, R.id.ch20_textview, R.id.ch21_textview,
					 R.id.ch22_textview, R.id.ch23_textview, R.id.ch24_textview,
					 R.id.ch25_textview, R.id.ch26_textview, R.id.ch27_textview,
					 R.id.ch28_textview, R.id.ch29_textview, R.id.ch30_textview,
					 R.id.ch31_textview, R.id.ch32_textview, R.id.ch33_textview,
					 R.id.ch34_textview, R.id.ch35_textview, R.id.ch36_textview
					};
	
	/**
	 * One entry per view position (36), and static, so it is shared by every DeviceView instance
	 * and outlives any one activity.
	 */
	static int[] m_ch_bits = new int[36];
	
	private ImageButton chView_Btn;
	private ImageButton screenPrint_Btn;
	private ImageButton split_Btn;
	//PTZ
	private ImageButton ptz_Btn;
	private ImageButton Zoomin_Btn, Zoomout_Btn, Focusin_Btn, Focusout_Btn, Irisin_Btn, IrisOut_Btn, audioRecv_Btn, audioSend_Btn, alarmIO_Btn;
	private ImageButton SearchByTime_Btn, SearchByEvent_Btn;
	//PLAYBACK
	private ImageButton playback_ForwardToEnd_Btn, playback_Forward_Btn, playback_GoBack_Btn, playback_PlayAndPause_Btn, playback_Rewind_Btn, playback_Stop_Btn, playback_gotoMain_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn, ptzCtrl_Goto_Btn, ptzCtrl_SEQ_Btn, ptzCtrl_backToBar1_Btn, ptzCtrl_backToptzBar0_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_goToptzBar1_Btn, ptzCtrl_setPreset_Btn;
	
	/**
	 * Both channel arrays are filled in a fixed loop of 32, so ch_Id and ch_Id_Land each need at
	 * least 32 entries, or init_Controls throws ArrayIndexOutOfBoundsException.
	 */
	private ImageButton[] chButton = new ImageButton [32];
	/**
	 * One button per channel, channels 0 to 31.
	 */
	private ImageButton[] chButtonLand = new ImageButton [32];
	/**
	 * Sized from split_Id.length, so split_Id must stay declared above this line; moving it below
	 * is an illegal forward reference in a field initializer. There are 14 ids: one split_1, eight
	 * split_4, three split_9 and two split_16.
	 */
	/**
	 * The size comes from split_Id.length, so adding or removing a split id resizes this array and
	 * the loop that fills it together.
	 */
	private ImageButton[] splitButton = new ImageButton[split_Id.length];
	/**
	 * Seven slots for the seven id/drawable pairs in ptz above. Button i uses ptz[2*i] for its id
	 * and ptz[2*i+1] for its drawable, so for i = 6 that is entries 12 and 13.
	 */
	/**
	 * The seven buttons read two entries each from ptz, so ptz needs at least 14 entries.
	 */
	private ImageButton[] ptz_BtnBtn = new ImageButton [7];
	
	private LinearLayout chViewLand;
	// Main View
	private LinearLayout chView;
	private LinearLayout chView32;
	private LinearLayout splitView;
	private LinearLayout ptzCtrlBar_0, ptzCtrlBar_1, ptzCtrlBar_2;
	private LinearLayout ptz_MenuBar, ptz_MenuBar2, ptz_MenuBar3;
	private LinearLayout main_MenuBar;
	private LinearLayout playbackToolBar;
	private LinearLayout main_ToolBar;
	private LinearLayout Channel_View;
	private LinearLayout progress_layout;
	private FrameLayout FrameLayout01, FrameLayout02, frameLayout_t;
	private ProgressBar circleProgress;
	private LinearLayout ptz_GotoView, ptz_SetPresetView, ptz_ClearPresetView;
	
	private Button back_Btn, back_mainBar_Btn, back_mainBar2_Btn, back_mainBar3_Btn;
	private Button ptz_Goto_Ok_Btn, ptz_SetPreset_Ok_Btn, ptz_ClearPreset_Ok_Btn;
	private EditText ptz_Goto_Text, ptz_SetPreset_Text, ptz_ClearPreset_Text;
	
	// pairs of button id and drawable
	private int[] ptz = {R.id.PTZ_Btn0, R.drawable.ptz0, 
						 R.id.PTZ_Btn1, R.drawable.ptz1, 
						 R.id.PTZ_Btn2, R.drawable.ptz2, 
						 R.id.PTZ_Btn3, R.drawable.ptz3, 
						 R.id.PTZ_Btn4, R.drawable.ptz4, 
						 R.id.PTZ_Btn5, R.drawable.ptz5, 
						 R.id.PTZ_Btn, R.drawable.goto_cust,
					   };
	
	/**
	 * Static, with one slot per view position like Picture_Id. Its contents stay in place after
	 * the activity that filled them is gone.
	 */
	/**
	 * Indexed by channel in single-device mode and by grid position in multi-device mode. The
	 * frame handler locks on it while refilling the queues.
	 */
	/**
     * One view slot per tile; every loop in this class assumes exactly 36.
     */
	/**
	 * There is one slot per channel view. Every loop here assumes exactly 36 slots, all non-null.
	 */
	/**
	 * One view per slot, 36 slots, which is the largest split.
	 */
	/**
     * Static, so the 36 tile views are shared by every DeviceView instance.
     */
	/**
	 * Shared by all instances. Loops here assume exactly 36 slots.
	 */
	/**
	 * Static slots shared by all instances. Loops here assume exactly 36.
	 */
	/**
	 * Static and shared across instances. Slot indices 0 to 35 are used throughout.
	 */
	static Obj_UIImageView [] objArrayView = new Obj_UIImageView[36];
	//device picker list
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private ArrayAdapter<String> adapter;
	//for rtsp
	private DeviceData m_device_data;
	private Obj_UIImageView camFrame;
	private Spinner devicePicker;
	/**
	 * This field is static, so every instance shares it. Each call to init_Controls points it at
	 * that activity's view, so it always refers to the most recently initialized screen.
	 */
	private static TextView labelTimer;
	private TextView desLabel;
	private TextView m_gpsTextView;
	private NotificationManager m_notifyManager;
	
	private int nowSelectDevice;
	private int lastSelectDevice;
	//0: Main 1:Basic 2:Advance 3:PreSet 4:SearchBar 5:Playback 6:Goto 7:Set, 8:Clear
	private int nowSelectCh= 0,nowBarMode=0;
	private int mainChannel = 0;
	private int PB_goback_time;
	private long m_labelTime_sec = 0;
	private long PB_time;
	private long tmp_PB_time;
	private long last_PB_time;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so work posted here runs on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Posts the delayed runnable that hides the views in landscape.
	 */
	private Handler TimerViewHandler = new Handler();

	private static boolean m_reset_event_page = false;

	private boolean enableTouch;
	private boolean isPlaying;
	private boolean auto_Pan_state = false;
	private boolean SEQ_state = false;
	private boolean lastViewFromTouch;
	// true if playing back
	public static boolean isPlayBack = false;
	private boolean haveMove;
	private String lastFocusDvrName;
	private String lastFocusDvrType;
	private String lastFocusServerName;
	private int lastFocusDvrIndex;
	private int lastFocusPos = -1;
	/**
	 * Both arrays hold one entry per view position, 36 each, like objArrayView. They must be
	 * indexed the same way.
	 */
	private int[] lastViewPos = new int[36];
	private boolean[] lastViewIsShow = new boolean[36];
	
	private int lastViewNum;
	private float lastCamViewX;
	private float new_x = 0;
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	static boolean isPlaying_ON = false;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	
	ArrayList<String> posList = new ArrayList<String>();
	private int m_nowSelectDVR_index = -1;
	private int m_group_id = -1;
	private int m_first_update_channel = -1;
	private int buttonTag;
	private String[] m_dvrItems;
	// for multi device 
	//current devices
	public CurrentDevice[] currentDevices = null;
	// Main View 參數
	private int currentSplitViewCount = 0;
	
	private int splitPageNumber = 0;
	private int viewTimeCount;
	private int nowSelectTimeCount;
	// The images of split continuous number
	// 抓取頻道的 Bitmap
	private Bitmap[] ImgCH_Bitmap = null;
	private int m_gps_textview_x = 0;
	private int m_gps_textview_y = 0;
	private int m_gps_textview_w = 0;
	private int m_gps_textview_h = 0;
	private int lastSplitPage = 0;
	
	private boolean is_disconnecting = false;
	
	private boolean m_isUIActive = true;
	private volatile Thread m_check_thread;
	private AlertDialog m_alertDlg = null;
	private Animation alpha;
	private LinearLayout bar;

	/**
	 * These locks are static, so they guard state across all instances. They are reentrant, so the
	 * holding thread may lock again, but it must unlock once per lock call.
	 */
	/**
	 * The locks are static, so they also serialize access across activity instances.
	 */
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
	/**
	 * The locks are static, so they are shared by every instance of this activity.
	 * allCountries_LOCK covers both reading the list and replacing it.
	 */
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
	/**
	 * Static, so every instance shares one lock over the channel bitmaps.
	 */
	static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	
	public boolean m_return = false;
	/**
	 * This is a boxed Boolean, so setting it to null would make any if-test on it throw
	 * NullPointerException.
	 */
	//multiple device
	public static Boolean isMultipleDevice = false;
	private boolean is_sendAudio = false;
	private boolean is_recvAudio = false;
	
	// hidden gesture
	private int touch_top_y_height = 68;
	private int touch_bottom_y_height = 68;
	
	private TimeSearchInfo m_time_search_info = new TimeSearchInfo();
	
	/**
	 * 1 until a playback open fails. -1 makes the alarm auto-close loops stop waiting.
	 */
	///< 開啟回放檔案的結果
	private long m_openPBResult = 1L;
	private long m_sendPBResult = 1L;
	/**
	 * The alarm auto-close loops wait in 100 ms steps while this is false.
	 */
	private boolean m_sendPlaybackCmd = false;
	
	/**
	 * Start time for search by time, passed to the device as short values.
	 */
	///< 要開啟回放檔案(時間)的年
	static int m_year = 0;
	///< 要開啟回放檔案(時間)的月
	static int m_month = 0;
	///< 要開啟回放檔案(時間)的日
	static int m_day = 0;
	///< 要開啟回放檔案(時間)的時
	static int m_hour = 0;
	///< 要開啟回放檔案(時間)的分
	static int m_minute = 0;
	///< 要開啟回放檔案(時間)的秒
	static int m_second = 0;
	
	private String m_dev_type;
	private String m_sys_date_format;
	public static String dvr_Btn_title;
	final int MSG_UPDATE_IMAGE = 1;
	final int MSG_UPDATE_CAMERA_TITLE = 2;
	final int MSG_UPDATE_GPS = 3;
	final int MSG_DEVICE_FAIL = 98765;
	final int MSG_DEVICE_CHANGE = 98764;
	final int MSG_CLEAN_IMAGE = 95763;
	final int MSG_CONNECT_MULTIPLE_DEVICE = 5;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME = 6;
	final int MSG_CHANGE_PAGE_SbT = 7;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE = 8;
	final int MSG_DISCONNECT_SINGLE_DEVICE = 9;
	final int MSG_RTSP_SBE_PB_TYPE = 9;
	final int MSG_RTSP_SBT_PB_TYPE = 10;
	final int MSG_RTSP_PUSHALARM_PB_TYPE = 11;
	
	AlertDialog m_selectDeviceAlertDlg = null;
	boolean m_needResetEventPageforMDto1D = true;

	public boolean m_is_SbT_MD = false;
	public boolean m_is_MD_to_1D = false;
	private boolean m_is_SbT = false;
	//SbT, SbE
	private boolean m_is_SbE = false;
	private boolean m_is_SbE_MD = false;
	private boolean m_is_pb_normal_play = false;
	private int goBack_count = 1; 
	public boolean stopUpdateView = false;
	
	ArrayList<String> disconnectedMultipleList = new ArrayList<String>();
	ArrayList<String> disconnectedSingleList = new ArrayList<String>();
	AlertDialog m_disconnectAlertDlg = null;
	boolean reconnectNeedWaitDlg = true;
	AlertDialog m_audioBroadcastAlertDlg = null;
	
	static boolean exitView = false;
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page= false;
	private boolean is_gotoCust_page= false;
	private boolean is_goto_page= false;
	
	final int MSG_CONNECT_STOP = 98762;
	final int MSG_NOT_CONNECT_STOP = 98761;
	final int MSG_SERVER_DEVICE_CHANGE = 98760;
	
	private String lastDevice_name = "";
	private String lastServer_name = "";
	private String last_dev_type = "";
	private HashMap<String, DeviceContent> devTable_tmp = new HashMap<String, DeviceContent>();
	private AlertDialog m_serverDevChangeAlertDlg = null;
	
	private boolean m_back_btn_press = false;
	/**
	 * DO PUSH ALARM RECONNECT
	 */
	private boolean m_rtsp_pushAlarmReconnet = false;
	//Rtsp live (video & audio)
	private int m_switchable = 1;
	/**
	 * RTSP mode
	 */
	// true if current live device is rtsp
	private boolean m_is_rtsp = false;
	private String m_rtsp_res;
	private String m_dvr_url;
	private String m_qr_code;
	
	/**
	 * Like CurrentDevice, each instance keeps a reference to the enclosing DeviceView. child_Data
	 * starts as null and must be set before use.
	 */
	/**
	 * Fields default to empty strings, so equals() on them never meets null.
	 */
	/**
     * Fields default to empty strings, so the "DVR/CMS Server" comparisons are simply false when
     * no entry fills them.
     */
	/**
	 * One row of the device picker. The strings start empty rather than null, and child_Data stays
	 * null until it is assigned.
	 */
	/**
	 * server_name is empty for a plain device, equals dev_name for a CMS server, and names the
	 * parent for a CMS child. child_Data is set only for children.
	 */
	class DeviceContent {
		//Device content shown in the device picker
		String dev_name = "";
		String dev_type = "";
		//CMS name
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;

        DeviceContent() {
            dev_name = "";
            dev_type = "";
            server_name = "";
            child_Data = null;
            is_rtsp = false;
        }
	};

	private float m_landscape_ratio = 1.0f;
	private final float MAX_ZOOM_SCALE = 8.0f;
	private final float MIN_ZOOM_SCALE = 1.0f;
	// default(寬/長) 放大的比例
	// width default zoom scale
	private float default_W_ZOOM_SCALE = 1.0f;
	// height default zoom scale
	private float default_H_ZOOM_SCALE = 1.0f;
	private float last_W_ZOOM_SCALE = 1.0f;
	private float last_H_ZOOM_SCALE = 1.0f;
	public int m_mode = 0;
    // touch event parameter
    private boolean m_is_zooming = false;
    private boolean m_is_mlutiPoint_action = false;
	
	private boolean m_nowCH_has_video_update = false;
	private String MAX_RES = "1920x1080";

	//for video (start)
	/**
	 * One bitmap per position for each orientation.
	 */
	private Bitmap[] ImgCH_Portrait = new Bitmap[36];
	private Bitmap[] ImgCH_Landscape = new Bitmap[36];
	//for video (END)
	
	Handler showAlarmNotifyMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			ActivityCommonAction.showAlarmNotifyMsg(DeviceView.this, 3, "reflection_checkingNotifyForPlay_Function");
		}
	};
	Handler retryPlayAlarmNotifyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);

		}
	};
	Handler playAlarmNotifyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			playAlarmNotify();
		};
	};
	/**
	 * Runs a background thread for alarm playback. It first waits for the play state, then counts
	 * the seconds actually played until the alarm playback length is reached, then stops playback
	 * on the UI thread.
	 */
	Handler autoClosePlaybackHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Thread wTh = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						int playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec;
						// At most two re-sends go through retryPlayAlarmNotifyHandler. Each
						// re-send clears m_sendPlaybackCmd, so the loop idles in 100 ms steps
						// until the new command has gone out. While no status after the command is
						// available yet, the loop keeps polling without using up a retry.
						int retryCount = 2;
						// retry the playback command until the device reports the play state
						while (retryCount > 0 && isPlayBack)
						{
							if (!m_sendPlaybackCmd)
							{
								Thread.sleep(100);
								continue;
							}
							else if (m_openPBResult == -1)
							{
								break;
							}
							else
							{
								Thread.sleep(1000);
								if (MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									if (MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_PLAY_STATE.get_value())
									{
										break;
									}
									else
									{
										Thread.sleep(1000);
										m_sendPlaybackCmd = false;
										retryPlayAlarmNotifyHandler.sendMessage(retryPlayAlarmNotifyHandler
												.obtainMessage());
										retryCount--;
									}
								}
							}
						}
						// m_labelTime_sec is written by labelTimerHandler on the UI thread and
						// only read here, once per second.
						long lastSec = m_labelTime_sec;
						int playSec = 0;
						int processCount = 0;
						// count the seconds actually played until the alarm playback length is reached
						while (playSec < playback_sec && isPlayBack)
						{
							if (!m_sendPlaybackCmd)
							{
								Thread.sleep(100);
								continue;
							}
							else if (m_openPBResult == -1)
							{
								break;
							}
							else
							{
								lastSec = m_labelTime_sec;
								Thread.sleep(1000);
								if (MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title))
								{
									// A stop state counts only from the third poll on, so a stop
									// reported right after the open does not end the wait early.
									// The pre-increment always runs because it is the left
									// operand.
									if ((++processCount > 2)
											&& (MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_STOP_STATE
													.get_value()))
									{
										break;
									}
									else if (((m_labelTime_sec - lastSec > 10) || (m_labelTime_sec - lastSec < 0)))
									{
										playSec = 0;
										continue;
									}
									// Only polls where the label time moved count as played.
									// Example: with m_playback_sec 10, playback ends after ten
									// one-second polls in which the time advanced.
									if (m_labelTime_sec - lastSec != 0)
									{
										playSec++;
									}
								}
							}
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Stops only if playback is still on, since the user may already have stopped
					// it.
					if (isPlayBack)
					{
						stopPlaybackHandler.sendMessage(stopPlaybackHandler.obtainMessage());
					}
					// Resets only from PROCESSING, so the next alarm notify can be checked. Any
					// other state is left unchanged.
					if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING)
					{
						AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
					}
				}
			};
			wTh.start();
		}
	};
	/**
	 * These run with both source fields still 0, so the first frame after the layout is set up
	 * takes the change branch above.
	 */
	private int lastSplitPageNumber = splitPageNumber;
	private int lastCurrentSplitViewCount = currentSplitViewCount;
	/**
	 * ArrayBlockingQueue has a fixed capacity. offer returns false and put blocks when a queue is
	 * full, so the producer's choice of call decides whether frames are dropped or the producer
	 * waits.
	 */
	private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;
	/**
	 * Scratch buffer reused for every frame that rescales the matrix.
	 */
	float[] matrix_value_tmp = new float[9];
	/**
	 * Starts at FIT_XY, so the first frame never rescales a matrix.
	 */
	ImageView.ScaleType lastScaleType = ImageView.ScaleType.FIT_XY;
	Handler frameUpdateHandler;
	Handler startAnimating;
	Handler stopAnimating;
	Handler ConnectHandlerForMultipleDevice;
	Thread ConnectMultipleDevice_Thread;
	Handler checkDecoderState_Handler;
	Handler changeObjPtr_Handler;
	Handler runSendOneDeviceInformation;
	Handler ChangePageSbT_Handler;
	Handler alertHandler;
	Handler waitCtrlPortOver;
	Handler waitDataPortOver;
	Handler waitOver;
	/**
	 * This starts as null, so it must be assigned before it is used as a condition, since unboxing
	 * null throws.
	 */
	Boolean audioBroadcastNeedWaitDlg;
	ArrayList<String> AudioIn_fail_nameList;
	Handler audioBroadcastEjectHandler;
	Handler audioBroadcastShowAlertDlg_Handler;
	Handler notifyDVR_disconnectedHandler;
	Handler disconnectMultipleAlertHandler;
	Handler disconnectSingleAlertHandler;
	Handler reconnectSuccessHandler;
	Handler reConnectHandler;
	Handler labelTimerHandler;
	Handler gpsTextHandler;
	Handler stopPlaybackHandler;
	Handler dvrChangeHandler;
	Handler backBtnHandler;
	Handler DisconnectMDHandler;
	int keyCode;
	float matrix_value[];
	private Runnable closeCamFrame_Delay;
	Handler waitDevicePickerChangeName_Handler;
	private Runnable resetTimerView_Delay;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;

	public DeviceView()
	{
		m_videoUpdateQueue = new ArrayList<ArrayBlockingQueue<FrameImgObj>>(36);

		frameUpdateHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_UPDATE_IMAGE:
					// The decoder's pending-message count drops for every image message, including
					// frames dropped while stopUpdateView is set, so the count stays balanced.
					H264Decoder.decreaseMsgFrameCount();
					break;
				}
				// The 36 per-position queues are created here on the first message, not in the
				// constructor. The ArrayList capacity alone leaves the list empty.
				if (m_videoUpdateQueue.size() == 0)
				{
					for (int i = 0; i < 36; i++)
					{
						ArrayBlockingQueue<FrameImgObj> chQueue = new ArrayBlockingQueue<FrameImgObj>(2); // queue max size
						m_videoUpdateQueue.add(chQueue);
					}
				}
				if (!stopUpdateView)
				{
					switch (msg.what)
					{
					case MSG_UPDATE_IMAGE:
					{
						FrameImgObj frameObj = (FrameImgObj) msg.obj;

						if (frameObj != null && frameObj.m_devName != null)
						{

							// On a split-count or page change, the UI thread sleeps 100 ms and
							// then queues this frame at every position that is not shown. The
							// last-seen values are updated afterwards, so this runs once per
							// change.
							if (lastCurrentSplitViewCount != currentSplitViewCount || lastSplitPageNumber != splitPageNumber)
							{
								try
								{
									Thread.sleep(100);
								}
								catch (InterruptedException e1)
								{
									e1.printStackTrace();
								} 
								for (int i = 0; i < 36; i++)
								{
									synchronized (objArrayView)
									{
										if (objArrayView[i].is_Show)
										{
											continue;
										}
										else
										{
											try
											{
												ArrayBlockingQueue<FrameImgObj> tempChQueue = m_videoUpdateQueue.get(i);
												// Each queue is cut down to at most one frame before
												// put, so put on a capacity-2 queue never blocks the
												// UI thread. Frames taken out get their fields
												// nulled so their bitmaps can be released.
												while (tempChQueue.size() > 1)
												{
													FrameImgObj oldFrameImgObj = tempChQueue.take();
													oldFrameImgObj.m_devName = null;
													oldFrameImgObj.m_img = null;
												}
												tempChQueue.put(frameObj);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
										}
									}
								}
								lastCurrentSplitViewCount = currentSplitViewCount;
								lastSplitPageNumber = splitPageNumber;
							}
							else if (!isMultipleDevice)
							{
								int ch = msg.arg1;
								try
								{
									if (m_videoUpdateQueue != null)
									{
										ArrayBlockingQueue<FrameImgObj> tempChQueue = m_videoUpdateQueue.get(ch);
										while (tempChQueue.size() > 1)
										{
											FrameImgObj oldFrameImgObj = tempChQueue.take();
											oldFrameImgObj.m_devName = null;
											oldFrameImgObj.m_img = null;
										}
										tempChQueue.put(frameObj);
									}
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							WeakReference<FrameImgObj> mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);

							String dev_name = frameObj.m_devName;
							if (isMultipleDevice)
							{
								int ch = msg.arg1;
								int pos = msg.arg2;

								// In multi-device mode arg1 is the channel and arg2 a grid
								// position. A position of -1 skips drawing. One device channel can
								// be shown at several positions; each list entry is a decimal
								// position string.
								if (pos != -1)
								{
									int size;
									posList = getPositionList(dev_name, ch);
									size = posList.size();
									for (int i = 0; i < size; i++)
									{
										pos = Integer.valueOf(posList.get(i));
										FrameImgObj newFrameObj = null;
										try
										{
											// a frame shown at several positions gets its own bitmap copy
											if (size > 1)
											{
												newFrameObj = new FrameImgObj();
												newFrameObj.m_devName = dev_name;
												newFrameObj.m_img = frameObj.m_img.copy(frameObj.m_img.getConfig(), true);
											}
											else
											{
												// With a single position, the original frame object
												// is queued and drawn without a copy.
												newFrameObj = frameObj;
											}
											if (m_videoUpdateQueue != null)
											{
												ArrayBlockingQueue<FrameImgObj> tempPosQueue = m_videoUpdateQueue
														.get(pos);
												while (tempPosQueue.size() > 1)
												{
													FrameImgObj oldFrameImgObj = tempPosQueue.take();
													oldFrameImgObj.m_devName = null;
													oldFrameImgObj.m_img = null;
												}
												tempPosQueue.put(newFrameObj);
											}
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										if (frameObj.m_img != null)
										{
											synchronized (objArrayView[pos].img)
											{
												if (objArrayView[pos].img.isShown())
												{
													objArrayView[pos].img.setImageDrawable(null);
													// The view is cleared before the new bitmap is set.
													// If the weak reference is already gone, the frame
													// placed in the queue is drawn instead.
													if (mFrameObjReference.get() == null)
													{
														mFrameObjReference = new WeakReference<FrameImgObj>(newFrameObj);
													}
													objArrayView[pos].img.setImageBitmap(mFrameObjReference.get().m_img);
													objArrayView[pos].img.invalidate();
												}
											}
										}
									}
								}
							}
							else
							{

								if (currentSplitViewCount == 1 && mainChannel == msg.arg1)
								{
									m_nowCH_has_video_update = true;
								}
								if (currentSplitViewCount == 1 && frameObj.m_img != null
										&& objArrayView[msg.arg1].img.isShown())
								{
									// 裝置影像的原始大小
									if (frameObj.m_img.getWidth() != 0 || frameObj.m_img.getHeight() != 0)
									{
										// ImageView寬度與裝置影像原始寬度比例
										default_W_ZOOM_SCALE = (float) objArrayView[msg.arg1].img.getWidth()
												/ (float) frameObj.m_img.getWidth();
										// ImageView高度與裝置影像原始高度比例
										default_H_ZOOM_SCALE = (float) objArrayView[msg.arg1].img.getHeight()
												/ (float) frameObj.m_img.getHeight();
										// 目前ImageView的ScaleType
										ImageView.ScaleType currentScaleType = objArrayView[msg.arg1].img.getScaleType();
										// 確定目前的ImageView 的ScaleType與上次繪製時候的ScaleType相同 而且目前的ScaleType為MATRIX
										if (lastScaleType == currentScaleType && currentScaleType == ImageView.ScaleType.MATRIX
										// 確定ImageView寬度與裝置影像原始寬度比例與上次繪製時的比例不相同
												&& (last_W_ZOOM_SCALE != default_W_ZOOM_SCALE || last_H_ZOOM_SCALE != default_H_ZOOM_SCALE))
										{
											// 取得目前ImageView的Matrix
											Matrix matrix = objArrayView[msg.arg1].img.getImageMatrix();
											// Example: on a 1920 px wide frame, the view width
											// goes from 1440 to 1080, so the ratio drops from 0.75
											// to 0.5625. The x scale is then multiplied by 0.75,
											// which keeps the user's zoom relative to the frame.
											matrix.getValues(matrix_value_tmp);
											// 避免除0發生
											if (last_W_ZOOM_SCALE != 0)
											{
												// 依據目前的ImageView寬與裝置影像原始寬之間的比例進行縮放
												matrix_value_tmp[0] = matrix_value_tmp[0]
														* (default_W_ZOOM_SCALE / last_W_ZOOM_SCALE);
												matrix_value_tmp[4] = matrix_value_tmp[4]
														* (default_H_ZOOM_SCALE / last_H_ZOOM_SCALE);
											}
											// 對ImageView設定Matrix
											matrix.setValues(matrix_value_tmp);
											objArrayView[msg.arg1].img.setImageMatrix(matrix);
										}
										// Stored so that the matrix is rescaled only when the view
										// or frame size changes between two frames.
										lastScaleType = currentScaleType;
										last_W_ZOOM_SCALE = default_W_ZOOM_SCALE;
										last_H_ZOOM_SCALE = default_H_ZOOM_SCALE;
									}
								}
								// After switching from multi-device to a single view, only frames
								// of lastFocusDvrName are drawn. Otherwise only frames of
								// dvr_Btn_title are drawn.
								if (m_is_MD_to_1D && currentSplitViewCount == 1)
								{
									if (dev_name.equals(lastFocusDvrName) && frameObj.m_img != null)
									{
										synchronized (objArrayView[msg.arg1].img)
										{
											if (objArrayView[msg.arg1].img.isShown())
											{
												objArrayView[msg.arg1].img.setImageDrawable(null);
												if (mFrameObjReference.get() == null)
												{
													mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
												}
												objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
												objArrayView[msg.arg1].img.invalidate();
											}
										}
									}
								}
								else if (dvr_Btn_title.equals(dev_name) && frameObj.m_img != null)
								{
									synchronized (objArrayView[msg.arg1].img)
									{
										if (objArrayView[msg.arg1].img.isShown())
										{
											objArrayView[msg.arg1].img.setImageDrawable(null);
											if (mFrameObjReference.get() == null)
											{
												mFrameObjReference = new WeakReference<FrameImgObj>(frameObj);
											}
											objArrayView[msg.arg1].img.setImageBitmap(mFrameObjReference.get().m_img);
											objArrayView[msg.arg1].img.invalidate();
										}
									}
								}
							}

						}
					}
						break;
					// Camera title message. Blue is the default colour and green marks a position
					// in playback. For the CP1133 charset the name is replaced by a 1-based
					// channel number, e.g. channel 0 gives "Camera01". The text is set only when
					// the title or colour differs from what is shown.
					case 2:
					{
						FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo) msg.obj;

						if (frameObj_title != null)
						{
							WeakReference<FrameCamTitleInfo> mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(
									frameObj_title);

							if (!isMultipleDevice)
							{
								if (mFrameCamTitleRef == null)
								{
									mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
								}
								String ch_title = mFrameCamTitleRef.get().m_camName;
								if (ch_title == null)
									break;

								int text_color = 0xff0000ff;
								int ch_num = msg.arg1 + 1;
								if (MapCtrl.getDVRCharset(dvr_Btn_title).equals("CP1133"))
								{
									ch_title = "Camera" + String.format("%02d", ch_num);
								}

								if (objArrayView[msg.arg1].is_Playback == true)
								{
									text_color = 0xff00ff00;
								}
								if (objArrayView[msg.arg1].text.getText().toString().equals(ch_title) == false
										|| objArrayView[msg.arg1].text.getCurrentTextColor() != text_color)
								{
									objArrayView[msg.arg1].text.setText(ch_title);
									objArrayView[msg.arg1].text.setTextColor(text_color);
								}
							}

							else
							{
								int pos = msg.arg2;
								int ch = msg.arg1;

								if (mFrameCamTitleRef == null)
								{
									mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
								}
								String ch_title = mFrameCamTitleRef.get().m_camName;
								int text_color = 0xff0000ff;

								int ch_num = msg.arg1 + 1;
								if (ch_title == null)
									break;
								else if (pos != -1)
								{
									if (ch_title != null)
									{
										if (mFrameCamTitleRef == null)
										{
											mFrameCamTitleRef = new WeakReference<FrameCamTitleInfo>(frameObj_title);
										}
										posList = getPositionList(mFrameCamTitleRef.get().m_devName, ch);
										int size = posList.size();
										for (int i = 0; i < size; i++)
										{
											pos = Integer.valueOf(posList.get(i));
											if (MapCtrl.getDVRCharset(mFrameCamTitleRef.get().m_devName).equals("CP1133"))
											{
												ch_title = "Camera" + String.format("%02d", ch_num);
											}
											if (objArrayView[pos].is_Playback == true)
											{
												text_color = 0xff00ff00;
											}

											if (objArrayView[pos].text.getText().toString().equals(ch_title) == false
													|| objArrayView[pos].text.getCurrentTextColor() != text_color)
											{
												objArrayView[pos].text.setText(ch_title);
												objArrayView[pos].text.setTextColor(text_color);
											}
										}
									}
								}
							}
							// Fields are cleared after use, so the message object holds no strings
							// afterwards.
							frameObj_title.m_camName = null;
							frameObj_title.m_devName = null;
						}
					}
						break;
					default:
						break;
					}
				}
				else
				{
					switch (msg.what)
					{
					case MSG_UPDATE_IMAGE:
					{
						// While updates are stopped, frames and titles are dropped and their
						// references cleared.
						FrameImgObj frameObj = (FrameImgObj) msg.obj;
						if (frameObj != null && frameObj.m_devName != null)
						{
							frameObj.m_devName = null;
							frameObj.m_img = null;
						}
					}
						break;
					case 2:
					{
						FrameCamTitleInfo frameObj_title = (FrameCamTitleInfo) msg.obj;
						if (frameObj_title != null)
						{
							frameObj_title.m_camName = null;
							frameObj_title.m_devName = null;
						}
						break;
					}
					default:
						break;
					}
				}
			}
		};

		startAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				progress_layout.setVisibility(View.VISIBLE);
				circleProgress.setVisibility(View.VISIBLE);

			};
		};

		// Hides the progress overlay. Audio input is re-enabled only in single mode, when sending
		// was on, the device is still connected, and the view is not exiting.
		stopAnimating = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = "";
				switch (msg.what)
				{
				case MSG_NOT_CONNECT_STOP:
					dev_name = dvr_Btn_title;
					break;
				case MSG_CONNECT_STOP:
					dev_name = (String) msg.obj;
					break;
				default:
					break;
				}
				circleProgress.setVisibility(View.GONE);
				progress_layout.setVisibility(View.GONE);
				if (isMultipleDevice == false && is_sendAudio == true
						&& MapCtrl.IsDeviceConnected(dev_name) > 0 && exitView == false)
				{
					MapCtrl.SetAudioInput(dev_name, is_sendAudio);
				}
			};
		};

		// The channel size is set and channels checked on the UI thread. The wait for the
		// connection runs on its own thread.
		ConnectHandlerForMultipleDevice = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				final DeviceData dev_data = (DeviceData) msg.obj;
				MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
				checkCh();
				new Thread()
				{
					@Override
					public void run()
					{
						WAIT(dev_data);
					}
				}.start();
			}
		};

		// Connects every device on the current page. Example: page 2 with 4 views covers positions
		// 8 to 11. CMS server entries connect under the server name. The first loop rebinds the
		// views and passes 1 as sendUpdate only for the last position.
		ConnectMultipleDevice_Thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				int connected = 0;
				int start = splitPageNumber * currentSplitViewCount;
				int end = (splitPageNumber * currentSplitViewCount) + currentSplitViewCount;
				ArrayList<String> nameList = new ArrayList<String>();
				String dev_name;

				if (currentDevices != null)
				{
					closeALLRTSPLiveCH();
					for (int i = start; i < end; i++)
					{
						if (!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						connected = (int) MapCtrl.IsDeviceConnected(dev_name);
						modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch, i == end - 1 ? 1
								: 0);
					}

					// connect each device of the page only once
					for (int i = start; i < end; i++)
					{
						if (!currentDevices[i].dev_type.equals("DVR/CMS Server"))
						{
							dev_name = currentDevices[i].dev_name;
						}
						else
						{
							dev_name = currentDevices[i].cms_server;
						}
						if (!nameList.contains(dev_name))
						{
							runSendOneDeviceInformation.sendMessage(runSendOneDeviceInformation.obtainMessage(
									MSG_CONNECT_MULTIPLE_DEVICE, i, 0, currentDevices[i]));
							if (connected == 0)
							{
								try
								{
									Thread.sleep(100);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							nameList.add(dev_name);
						}
						if (i == end - 1 && connected > 0)
						{
							checkDecoderState_Handler.sendMessage(checkDecoderState_Handler.obtainMessage());
						}
					}
					nameList.clear();
				}
			}

		});

		// If the progress overlay is visible and the decoder reports 1 from
		// H264Thread_IsStopUpdate, decoding is restarted and the split is redrawn. The overlay is
		// hidden in both cases.
		checkDecoderState_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (circleProgress.getVisibility() == View.VISIBLE && progress_layout.getVisibility() == View.VISIBLE
						&& H264Decoder.H264Thread_IsStopUpdate() == 1)
				{
					H264Decoder.H264Thread_StartUpdate();
					showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
					checkCh();

					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
				else
				{
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
			}
		};

		changeObjPtr_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int pos;
				int sendUpdate;
				switch (msg.what)
				{
				case MSG_CONNECT_MULTIPLE_DEVICE:
					pos = msg.arg1;
					sendUpdate = msg.arg2;
					if (currentDevices != null)
						modifyViewObjForMultipleDevice(currentDevices[pos].dev_name, pos, currentDevices[pos].ch, sendUpdate);
					break;
				default:
					break;
				}
			}
		};

		// For CMS server entries the device data is loaded from the database by the server name.
		// Other entries use their own data.
		runSendOneDeviceInformation = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_CONNECT_MULTIPLE_DEVICE:
						CurrentDevice ref_device;
						DeviceData dev_data;
						ref_device = (CurrentDevice) msg.obj;
						if (ref_device.dev_type.equals("DVR/CMS Server"))
						{
							DataBase db = new DataBase(DeviceView.this);
							int index = db.getDeviceIndexByName(ref_device.cms_server);
							dev_data = db.getDeviceData(index);
							
							sendOneDeviceInformation(dev_data);
							db.close();
						}
						else
						{
							sendOneDeviceInformation(ref_device.dev_data);
						}
						break;
					default:
						break;
				}
			};
		};

		ChangePageSbT_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String) msg.obj;
				if (isPlayBack && m_is_SbT_MD)
				{
					long sbt_ch_bits = 0;
					ArrayList<String> ch_list = new ArrayList<String>();

					// Builds a bit mask of this device's channels on the current page, each
					// channel counted once. Example: channels 0 and 3 give 9.
					int start = currentSplitViewCount * splitPageNumber;
					int end = start + currentSplitViewCount;
					for (int i = start; i < end; i++)
					{
						if (dev_name.equals(currentDevices[i].dev_name)
								&& !ch_list.contains(String.valueOf(currentDevices[i].ch)))
						{
							ch_list.add(String.valueOf(currentDevices[i].ch));
							sbt_ch_bits += 1 << currentDevices[i].ch;
						}
					}

					m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, sbt_ch_bits, (byte) 0x0F, (short) m_year,
							(short) m_month, (short) m_day, (short) m_hour, (short) m_minute, (short) m_second);
					m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short) 0,
							(short) 0);
					ch_list.clear();
				}
			}
		};

		// arg1 is the error code, arg2 is 1 for an RTSP connection, and obj is the device name. -4
		// always closes RTSP live video. -1 closes it only for RTSP, then falls through to the
		// generic connect-fail message.
		alertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message;

				int error_msg = msg.arg1;
				int isRtsp = msg.arg2;
				String dev_name = msg.obj.toString();

				switch (error_msg)
				{
				case Config_H.ERROR_IPCAM_VIDEO_FORMAT:
					RTSPConnectList.closeRtspLiveVideo(dev_name);
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
					break;
				case Config_H.ERROR_DATA_PORT:
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
					break;
				case Config_H.ERROR_LOGIN:
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
					break;
				case Config_H.ERROR_CONNECT_FAIL:
					if (isRtsp == 1)
					{
						RTSPConnectList.closeRtspLiveVideo(dev_name);
					}
				default:
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_CONNECT_FAIL);
					break;
				}

				// No dialog while the activity is finishing.
				if (!isFinishing())
				{
					m_alertDlg = new AlertDialog.Builder(DeviceView.this).create();
					m_alertDlg.setTitle(R.string.ERROR);
					m_alertDlg.setMessage(message);
					m_alertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (isMultipleDevice)
							{
								if (IsAllMultipleDevice_Disconnect() && RTSPConnectList.m_rtsp_list.size() == 0)
								{

								}
							}
							else
							{
								// In single mode, OK leaves the view only if back was not already
								// pressed, the picked name is in the database, and the view did
								// not come from multi-device mode.
								if (!m_back_btn_press)
								{
									DataBase db = new DataBase(DeviceView.this);
									String dev_name = devicePicker.getSelectedItem().toString();
									int dvr_index = -1;
									if (dev_name != null)
									{
										dvr_index = db.getDeviceIndexByName(dev_name);
									}
									db.close();

									if (dvr_index != -1 && !m_is_MD_to_1D)
									{
										back_Btn_Function();
									}
								}
							}
						}
					});
					m_alertDlg.setCancelable(false);
					m_alertDlg.show();
				}
			}
		};

		// Runs once the control port is ready. It restarts decoding, closes any RTSP live video
		// for the device, and then requests RTSP URLs for the channels on the page.
		waitCtrlPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				H264Decoder.H264Thread_StartUpdate();
				checkCh();
				DeviceData dev_data = (DeviceData) msg.obj;
				MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
				closeRtspLiveVideo(dev_data.m_dev_name);

				H264Decoder.H264Thread_StartUpdate();

				if (!isMultipleDevice && !isPlayBack)
				{
					setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);

					startAnimating.sendMessage(startAnimating.obtainMessage());
					// In single mode the mask covers the page's channel indices. Example: page 1
					// of 4 views sets bits 4 to 7, giving 0xF0.
					int start = splitPageNumber * currentSplitViewCount;
					int end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
					int chs = 0;

					// bit mask of the channels on the current page
					for (int i = start; i < end; i++)
					{
						if (((1 << i) & chs) == 0)
						{
							chs = chs | (1 << i);
						}
					}
					SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);

					stopAnimating.sendMessage(stopAnimating.obtainMessage());
				}
				else if (isMultipleDevice && !isPlayBack && exitView == false)
				{
					if (currentDevices != null)
					{
						int start = splitPageNumber * currentSplitViewCount;
						int end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;

						// lastFocusPos must already point at a valid entry; it starts at -1.
						if (currentDevices[lastFocusPos].dev_name.equals(dev_data.m_dev_name) && dev_data.m_rtsp == true)
						{
							setMainBarBtnStateForRTSPDVR(dev_data.m_dev_name, dev_data.m_dev_type, dev_data.m_rtsp);
						}

						int chs = 0;

						// In multi mode the mask holds only this device's channels that are on the
						// current page.
						for (int i = start; i < end; i++)
						{
							if (currentDevices[i].dev_name.equals(dev_data.m_dev_name)
									&& (((1 << currentDevices[i].ch) & chs) == 0))
							{
								chs = chs | (1 << currentDevices[i].ch);
							}
						}
						SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
					}
				}
			}
		};

		waitDataPortOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Rtsp_PB pb_type = null;
				Rtsp_SbT_Data rtsp_sbt_data = null;
				long ch_bits = 0;

				// Senders must use one of the three playback types, because the switch below needs
				// a non-null pb_type. Only SbT carries channel bits and a device name.
				switch (msg.what)
				{
				case MSG_RTSP_SBE_PB_TYPE:
					pb_type = (Rtsp_PB) msg.obj;
					break;
				case MSG_RTSP_SBT_PB_TYPE:
					rtsp_sbt_data = (Rtsp_SbT_Data) msg.obj;
					pb_type = rtsp_sbt_data.pbType;
					ch_bits = rtsp_sbt_data.sbt_ch_bits;
					break;
				case MSG_RTSP_PUSHALARM_PB_TYPE:
					pb_type = (Rtsp_PB) msg.obj;
					break;
				default:
					break;
				}
				H264Decoder.H264Thread_StartUpdate();

				if (m_is_rtsp)
				{
					if (isMultipleDevice)
					{
						if (currentDevices != null && currentDevices[lastFocusPos] != null)
							setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType,
									currentDevices[lastFocusPos].is_rtsp);
					}
					else
					{
						setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
					}
				}

				checkCh();

				switch (pb_type)
				{
				case SbE:
				{
					// For search by event, arg1 selects the event.
					int select = msg.arg1;

					m_openPBResult = MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) select);
					m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0,
							(short) 0);
					break;
				}
				case PushAlarm:
				{
					playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
					break;
				}
				case SbT:
				{

					if (!isMultipleDevice)
					{
						m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, ch_bits, (byte) 0x0F, (short) m_year,
								(short) m_month, (short) m_day, (short) m_hour, (short) m_minute, (short) m_second);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(),
								(short) 0, (short) 0);
					}
					else if (isMultipleDevice)
					{
						m_openPBResult = MapCtrl.PlaybackOpenByTime(rtsp_sbt_data.dev_name, rtsp_sbt_data.sbt_ch_bits,
								(byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
								(short) m_minute, (short) m_second);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(rtsp_sbt_data.dev_name,
								PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
					}
					break;
				}
				default:
					break;
				}
			}
		};

		waitOver = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (!exitView)
				{
					H264Decoder.H264Thread_StartUpdate();
					checkCh();
				}
			}
		};

		// True means the next audio-broadcast failure starts a new collection window.
		audioBroadcastNeedWaitDlg = true;
		AudioIn_fail_nameList = new ArrayList<String>();

		audioBroadcastEjectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (isMultipleDevice && !AudioIn_fail_nameList.contains((String) msg.obj) && msg.obj != null)
				{
					AudioIn_fail_nameList.add((String) msg.obj);
				}

				// collect failures for a while before showing one dialog for all devices
				if (isMultipleDevice && audioBroadcastNeedWaitDlg == true)
				{
					audioBroadcastNeedWaitDlg = false;
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								sleep(2000);
							}
							catch (InterruptedException e1)
							{
								e1.printStackTrace();
							}
							audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler
									.obtainMessage());
						}
					}.start();
				}
				else if (!isMultipleDevice)
				{
					// In single mode a failure switches audio sending off at once.
					if (is_sendAudio == true)
					{
						MapCtrl.SetAudioInput(dvr_Btn_title, false);
						audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
						is_sendAudio = !is_sendAudio;
					}
					if (msg.obj != null)
						audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage(0,
								msg.obj));
				}
			}
		};

		// In multi mode the names are joined with ", " and the plural text is used, e.g. A and B
		// give "A, B " followed by the text. Exactly one name gives the singular text.
		audioBroadcastShowAlertDlg_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = "";
				if (m_audioBroadcastAlertDlg.isShowing())
				{
					m_audioBroadcastAlertDlg.hide();
				}
				if (isMultipleDevice)
				{

					int count = AudioIn_fail_nameList.size();
					if (count != 1)
					{
						for (int i = 0; i < count; i++)
						{
							if (i == count - 1)
								message += AudioIn_fail_nameList.get(i) + " ";
							else
								message += AudioIn_fail_nameList.get(i) + ", ";
						}
						message += " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT2);
					}
					else
					{
						message = AudioIn_fail_nameList.get(0) + " "
								+ ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
					}
					AudioIn_fail_nameList.clear();
					audioBroadcastNeedWaitDlg = true;

					if (is_sendAudio)
					{
						// keep sending audio while any device can still play it
						boolean notResetFlag = false;
						for (int i = 0; i < 36; i++)
						{
							notResetFlag = MapCtrl.getAudioInCanPlayFlag(currentDevices[i].dev_name);
							if (notResetFlag)
								break;
						}
						if (!notResetFlag)
						{
							MapCtrl.SetAudioInput(dvr_Btn_title, false);
							audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
							is_sendAudio = !is_sendAudio;
						}
					}
				}
				else
				{
					// In single mode a null name only resets the collection state and shows
					// nothing.
					if (msg.obj == null && AudioIn_fail_nameList != null)
					{
						AudioIn_fail_nameList.clear();
						audioBroadcastNeedWaitDlg = true;
						return;
					}
					message = (String) msg.obj + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
				}
				m_audioBroadcastAlertDlg.setTitle(R.string.ERROR);
				m_audioBroadcastAlertDlg.setMessage(message);
				m_audioBroadcastAlertDlg.setButton(getResources().getText(R.string.OK),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
				m_audioBroadcastAlertDlg.setCancelable(false);
				// An empty message leaves the dialog hidden.
				if (!message.equals(""))
				{
					m_audioBroadcastAlertDlg.show();
				}
			}
		};

		// Names other than dvr_Btn_title go to the multi-device list and the current device goes
		// to the single list, each name at most once. A dialog is scheduled only when a name was
		// added.
		notifyDVR_disconnectedHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				boolean add_device = false;
				String dev_name = (String) msg.obj;
				if (dev_name != null)
				{
					if (!dev_name.equals(dvr_Btn_title))
					{
						if (!disconnectedMultipleList.contains(dev_name))
						{
							disconnectedMultipleList.add(dev_name);
							add_device = true;
						}

						// drop devices that are connected again
						ArrayList<String> recordRemoveDeviceName = new ArrayList<String>();
						recordRemoveDeviceName.clear();
						String tmp_name;
						int size = disconnectedMultipleList.size();
						for (int i = 0; i < size; i++)
						{
							tmp_name = disconnectedMultipleList.get(i);
							if (MapCtrl.IsDeviceConnected(tmp_name) > 0)
							{
								if (!recordRemoveDeviceName.contains(tmp_name))
								{
									recordRemoveDeviceName.add(tmp_name);
								}
							}
						}
						size = recordRemoveDeviceName.size();
						for (int i = 0; i < size; i++)
						{
							tmp_name = recordRemoveDeviceName.get(i);
							disconnectedMultipleList.remove(tmp_name);
						}
						recordRemoveDeviceName.clear();
					}
					else
					{
						if (!disconnectedSingleList.contains(dev_name))
						{
							disconnectedSingleList.add(dev_name);
							add_device = true;
						}
					}

					if (add_device)
					{
						if (isMultipleDevice && reconnectNeedWaitDlg == true)
						{
							reconnectNeedWaitDlg = false;
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										sleep(2000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler
											.obtainMessage());
								}
							}.start();
						}
						else if (!isMultipleDevice && dvr_Btn_title.equals(dev_name))
						{
							disconnectSingleAlertHandler.sendMessage(disconnectSingleAlertHandler.obtainMessage());
						}
					}
				}
			}
		};

		disconnectMultipleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Hidden first and rebuilt with one line per disconnected device. It is shown only
				// if the list is not empty.
				if (m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";
				for (int i = 0; i < disconnectedMultipleList.size(); i++)
				{
					message += disconnectedMultipleList.get(i) + "  "
							+ ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if (i < disconnectedMultipleList.size() - 1)
					{
						message += "\n";
					}
				}

				if (!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
					m_disconnectAlertDlg.setCancelable(false);
					if (disconnectedMultipleList.size() != 0)
					{
						m_disconnectAlertDlg.show();
					}
					reconnectNeedWaitDlg = true;
				}
			}
		};

		disconnectSingleAlertHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (m_disconnectAlertDlg.isShowing())
				{
					m_disconnectAlertDlg.hide();
				}
				String message = "";

				if (disconnectedSingleList.size() != 0)
				{
					message = disconnectedSingleList.get(0) + "  "
							+ ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
				}

				if (!isFinishing())
				{
					m_disconnectAlertDlg.setTitle(R.string.ERROR);
					m_disconnectAlertDlg.setMessage(message);
					m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
					m_disconnectAlertDlg.setCancelable(false);
					if (disconnectedSingleList.size() != 0 && !exitView)
					{
						m_disconnectAlertDlg.show();
					}
				}
			}
		};

		// When the current single device reconnects, RTSP live video restarts, or playback stops,
		// audio sending is turned off, and the single list is cleared. In multi mode, the device's
		// positions on the page are rebound and its RTSP channels re-requested.
		reconnectSuccessHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String dev_name = (String) msg.obj;
				boolean isSupportRtsp;

				if (dev_name != null)
				{

					if (!isMultipleDevice)
					{
						if (dev_name.equals(dvr_Btn_title))
						{
							isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);

							if (m_is_rtsp && isSupportRtsp && !isPlayBack)
							{
								DataBase db = new DataBase(DeviceView.this);
								int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
								DeviceData dev_data = db.getDeviceData(dvr_index);
								db.close();

								closeRtspLiveVideo(dvr_Btn_title);

								startAnimating.sendMessage(startAnimating.obtainMessage());
								int start = splitPageNumber * currentSplitViewCount;
								int end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
								int chs = 0;

								for (int i = start; i < end; i++)
								{
									if (((1 << i) & chs) == 0)
									{
										chs = chs | (1 << i);
									}
								}
								SendRTSPLiveCH_URLCmd(dev_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);

								stopAnimating.sendMessage(stopAnimating.obtainMessage());
							}

							if (isPlayBack)
							{
								playback_Stop_Btn_Function();
							}
							else
							{
								checkCh();
							}
							if (MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0 && exitView == false)
							{
								if (is_sendAudio == true)
								{
									MapCtrl.SetAudioInput(dvr_Btn_title, false);
									audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
									is_sendAudio = !is_sendAudio;
								}
							}
							disconnectedSingleList.clear();
							m_disconnectAlertDlg.hide();
						}
						else
						{
							disconnectedMultipleList.remove(dev_name);
						}
					}
					else
					{
						if (isMultipleDevice)
						{
							if (is_sendAudio == true)
							{
								MapCtrl.SetAudioInput(dev_name, false);
							}
							
							if (!isPlayBack)
							{
								int pos_start = splitPageNumber * currentSplitViewCount;
								int pos_end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
								int chs = 0, k = 0;

								DataBase db = new DataBase(DeviceView.this);
								isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dev_name);

								for (int i = pos_start; i < pos_end; i++)
								{
									if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name))
									{
										modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch, i == (pos_end - 1)?1:0);
										if (isSupportRtsp && currentDevices[i].is_rtsp)
										{
											k = i;
											if (((1 << currentDevices[i].ch) & chs) == 0)
											{
												chs = chs | (1 << currentDevices[i].ch);
											}
										}
									}
								}
								db.close();
								if (isSupportRtsp && !isPlayBack && currentDevices[k].is_rtsp)
								{
									startAnimating.sendMessage(startAnimating.obtainMessage());

									closeRtspLiveVideo(currentDevices[k].dev_name);
									SendRTSPLiveCH_URLCmd(currentDevices[k].dev_data, chs, m_rtsp_res, m_switchable, false,
											isPlayBack);

									stopAnimating.sendMessage(stopAnimating.obtainMessage());
								}
							}

							disconnectedMultipleList.remove(dev_name);

							// The rebuild runs later on the handler, after the device was removed
							// above, so it shows nothing once the list is empty.
							if (m_disconnectAlertDlg.isShowing())
							{
								disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
							}

							if (disconnectedMultipleList.size() == 0)
							{
								m_disconnectAlertDlg.hide();
							}
						}
					}
				}
			}
		};

		// Goes back to page 0 with the default view. RTSP devices wait only for the control port,
		// unless this is a push-alarm reconnect.
		reConnectHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				showSplit(0, m_default_view);
				final DeviceData dev_data = (DeviceData) msg.obj;
				checkCh();
				if (dev_data.m_rtsp && !m_rtsp_pushAlarmReconnet)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT_Ctrl(dev_data);
						}
					}.start();
				}
				else
				{
					new Thread()
					{
						@Override
						public void run()
						{
							WAIT(dev_data);
							m_rtsp_pushAlarmReconnet = false;
						}
					}.start();
				}
			}
		};

		// arg1 is in seconds and formatted as seconds since the epoch; 0 is ignored. In single
		// mode arg2 is the channel, and in multi mode it is the position.
		labelTimerHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				SimpleDateFormat sdf;
				long sec = msg.arg1;
				Date date;

				if (sec == 0)
					return;

				if (!isMultipleDevice)
				{
					int ch = msg.arg2;
					String dev_name = (String) msg.obj;
					if (dev_name != null && (!m_is_MD_to_1D || currentSplitViewCount != 1 || dev_name
							.equals(lastFocusDvrName)))
					{
						if (isPlayBack)
						{
							PB_time = sec;
						}
						// the first channel on the current page that reports a time drives the label
						if (m_first_update_channel == -1)
						{
							if (ch >= (splitPageNumber * currentSplitViewCount)
									&& ch < ((splitPageNumber + 1) * currentSplitViewCount))
							{
								m_first_update_channel = ch;
							}
						}
						if (sec != 0)
						{
							if ((currentSplitViewCount == 1 && ch == mainChannel) || m_first_update_channel == ch)
							{
								date = new Date(sec * 1000);
								sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
								if (sdf != null)
								{
									labelTimer.setText(sdf.format(date));
								}
								m_labelTime_sec = sec;
							}
						}
					}
				}
				else
				{
					int pos = msg.arg2;
					String dev_name = (String) msg.obj;
					if (dev_name != null)
					{
						if (isPlayBack && currentDevices != null)
						{
							currentDevices[pos].PB_time = sec;
						}
						if (m_first_update_channel == -1)
						{
							// In multi mode only a position of the focused device can claim the
							// label.
							if (dev_name.equals(lastFocusDvrName))
								m_first_update_channel = pos;
						}
						if (dev_name != null && dev_name.equals(lastFocusDvrName) && m_first_update_channel == pos)
						{
							date = new Date(sec * 1000);
							sdf = MapCtrl.getSimpleDateFormat(dev_name, m_sys_date_format);
							if (sdf != null)
							{
								labelTimer.setText(sdf.format(date));
							}
							m_labelTime_sec = sec;
						}
					}
				}
			}
		};

		gpsTextHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String gps_lat_text, gps_lon_text;
				GpsCoordinate gps = (GpsCoordinate) msg.obj;
				int ch = msg.arg1;
				String dev_name = gps.m_dev_name;
				boolean findGPS_Pos = false;
				int pos = 0;

				// In multi mode GPS text is shown only for the focused device at the focused
				// position. Any other source returns without changing the text.
				if (isMultipleDevice)
				{
					posList = getPosListByDevNameAndCh(dev_name, ch);

					if (posList.size() != 0)
					{
						pos = Integer.parseInt(posList.get(0));
					}

					for (int i = 0; i < posList.size(); i++)
					{
						pos = Integer.parseInt(posList.get(i));
						if (pos == lastFocusPos && (pos >= splitPageNumber * currentSplitViewCount
								|| pos < (splitPageNumber + 1) * currentSplitViewCount))
						{
							findGPS_Pos = true;
							break;
						}
					}
					if ((currentSplitViewCount == 1 && ch != mainChannel)
							|| pos < splitPageNumber * currentSplitViewCount
							|| pos >= (splitPageNumber + 1) * currentSplitViewCount || posList.size() == 0 || !findGPS_Pos
							|| !dev_name.equals(lastFocusDvrName))
					{
						return;
					}
				}
				else
				{
					if (((currentSplitViewCount == 1 && msg.arg1 != mainChannel)
							|| msg.arg1 < splitPageNumber * currentSplitViewCount || msg.arg1 >= (splitPageNumber + 1)
							* currentSplitViewCount)
							|| !dvr_Btn_title.equals(gps.m_dev_name))
					{
						return;
					}
				}

				// Negative latitude prints S and negative longitude prints W. Longitude is shown
				// first.
				if (gps.m_latitude < 0)
				{
					gps_lat_text = transform_data(-gps.m_latitude, "%03d %02d' %05.2f\" S");
				}
				else
				{
					gps_lat_text = transform_data(gps.m_latitude, "%03d %02d' %05.2f\" N");
				}

				if (gps.m_longitude < 0)
				{
					gps_lon_text = transform_data(-gps.m_longitude, "%03d %02d' %05.2f\" W");
				}
				else
				{
					gps_lon_text = transform_data(gps.m_longitude, "%03d %02d' %05.2f\" E");
				}

				// Speed comes in tenths, e.g. 123 gives "12.3 km/h".
				String speed_text = String.format("%.1f km/h", (double) ((double) gps.m_speedx10 / 10.0));
				String gps_text = String.format("%s, %s, %s", gps_lon_text, gps_lat_text, speed_text);

				m_gpsTextView.setText(gps_text);
				m_gpsTextView.setTextColor(0xffff0000);
			}
		};

		stopPlaybackHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				playback_Stop_Btn_Function();
			}
		};

		// Selects in the picker the device whose address arrives in obj.
		dvrChangeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DataBase dataBase = new DataBase(DeviceView.this);
				int dev_index = dataBase.getDeviceIndexByAddress(String.valueOf(msg.obj));
				dataBase.close();
				devicePicker.setSelection(dev_index, true);
			}
		};

		// Closes every dialog and stops the video feed. The decoder and GPS threads are closed
		// before the bitmaps and queues are freed, then the activity finishes with result 0.
		backBtnHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (m_alertDlg != null)
				{
					m_alertDlg.dismiss();
				}
				if (m_disconnectAlertDlg != null)
				{
					m_disconnectAlertDlg.dismiss();
				}
				if (m_audioBroadcastAlertDlg != null)
				{
					m_audioBroadcastAlertDlg.dismiss();
				}
				if (m_serverDevChangeAlertDlg != null)
				{
					m_serverDevChangeAlertDlg.dismiss();
				}
				if (m_selectDeviceAlertDlg != null)
				{
					m_selectDeviceAlertDlg.dismiss();
				}

				VideoSynchronization.stopPutVideo();

				H264Decoder.H264Thread_Close();
				GPSReciver.GPSThread_Close();
				isMultipleDevice = false;
				m_is_SbT_MD = false;
				m_is_SbE_MD = false;
				recycleImgChBitmap();
				m_is_SbE = false;
				m_is_SbT = false;
				m_is_pb_normal_play = false;
				freeObjectMemory();
				freeUpdateVideoQueue();
				removeHandlerCallbackAndMessage();
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				setResult(0);
				finish();

			}
		};

		DisconnectMDHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData thisDevice = (DeviceData) msg.obj;
				reConnect(thisDevice);
			}
		};

		keyCode = -1;
		matrix_value = new float[9];

		closeCamFrame_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				closeCamFrame();
			}
		};

		// arg1 of 0 leaves the mode entered from multi-device view.
		waitDevicePickerChangeName_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int DVR_Select = msg.arg1;
				if (DVR_Select == 0)
				{
					m_is_MD_to_1D = false;
				}
				if (m_is_SbE_MD)
				{
					m_is_SbE_MD = false;
				}
			}
		};

		resetTimerView_Delay = new Runnable()
		{
			@Override
			public void run()
			{
				setTimerViewCount();
			}
		};

		// A what above 0 passes true to devicePicker.
		applyPickerList = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dvr_date = (DeviceData) msg.obj;
				if (msg.what > 0)
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, true);
				}
				else
				{
					devicePicker(dvr_date.m_dev_name, dvr_date.m_dev_type, false);
				}
			}
		};

		ConnectCMS_Child = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				DeviceData dev_data = (DeviceData) msg.obj;
				if (!isMultipleDevice)
				{
					sendInformation(dev_data);
				}
				else
				{
					resetObjViewParameter();
					sendOneDeviceInformation(dev_data);
				}
			}
		};

		UpdateDevicePickerforMD = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				allCountries = UpdatePickerListNameforMultipleDevice(allCountries);
				devicePicker("Custom/Multiple", m_dev_type, false);
			}
		};

		// OK leaves the view the same way as the back button, unless back was already pressed.
		ServerDeviceChangeNotify = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String message = String.format(ActivityCommonAction.getResString(R.string.NOTIFY_SERVER_DEVICE_CHANGE),
						(String) msg.obj);
				m_serverDevChangeAlertDlg.setTitle(R.string.NOTIFY);
				m_serverDevChangeAlertDlg.setMessage(message);
				m_serverDevChangeAlertDlg.setButton(getResources().getText(R.string.OK),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (!m_back_btn_press)
								{
									back_Btn_Function();
								}
							}
						});
				m_serverDevChangeAlertDlg.setCancelable(false);
				m_serverDevChangeAlertDlg.show();
			}
		};
	}

    /**
	 * The mode handed to WAIT_Data. SbT passes -1 as the event index plus channel bits, and SbE
	 * passes the event index plus -1.
	 */
    enum Rtsp_PB {
        SbT,
        SbE,
        PushAlarm
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.deviceview);
        getImgChBitmap();
        ActivityCommonAction.AppInit(this);
        init_Controls();
        Set_Funtion_BTN();
        initWithNibName();
        viewDidLoad();

        m_notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        H264Decoder.Init(this);
        VideoSynchronization.init();

        Bundle bundle = this.getIntent().getExtras();
        // A missing key reads as 0. Only value 1 loads a device, so any other value leaves
        // currentDevices unset.
        int activityForm = bundle.getInt("ActivityFrom");
        isMultipleDevice = bundle.getBoolean("isMultipleDevice");
        switch (activityForm) {
            case 1: {
                if (isMultipleDevice == true) {
                    m_group_id = bundle.getInt("nowSelectDevice");
                    currentDevices = getDevicesArray(currentDevices);
                    recordLastDeviceInfoByPos(0);
                    setDeviceInformation(bundle.getInt("nowSelectDevice"), "DVR");

                } else {
                    int index = bundle.getInt("nowSelectDevice");
                    DataBase db = new DataBase(this);
                    DeviceData thisdData = db.getDeviceData(index);
                    db.close();
                    sendInformation(thisdData);
                }

                break;
            }
        }
        GPSReciver.Init(this);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            showPortraitView(true);
        } else {
            showLandscapeView(true);
        }

        checkStatus();

        m_landscape_ratio = getLandscapeRatio();
        m_gestureDetector = new GestureDetector(this, new GestureListener());
        m_scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        m_mode = 0;
        m_is_zooming = false;
        m_is_mlutiPoint_action = false;
    }

    private void initWithNibName() {
        mainChannel = 0;
        nowBarMode = 0;
        nowSelectTimeCount = 0;
        viewTimeCount = 0;
        // -1 marks that no channel is selected yet.
        nowSelectCh = -1;
        enableTouch = true;
        selectBarMode(0);

        // ImageView alpha runs from 0 to 255, so 70 draws the button mostly transparent.
        ptz_Btn.setAlpha(70);

        camFrame = new Obj_UIImageView();
        camFrame.img = (CustomedImageView)findViewById(R.id.camFrame);
        camFrame.img.setVisibility(View.INVISIBLE);
        // Picture_Id and Text_Id must each hold at least 36 view ids. Every slot image routes its
        // touches to this activity.
        for(int i = 0; i < 36; i ++) {
            objArrayView[i] = new Obj_UIImageView();
            objArrayView[i].img = (CustomedImageView)findViewById(Picture_Id[i]);
            objArrayView[i].text = (TextView)findViewById(Text_Id[i]);
            objArrayView[i].img.setVisibility(View.INVISIBLE);
            objArrayView[i].text.setVisibility(View.INVISIBLE);

            objArrayView[i].img.setOnTouchListener(this);
        }
        Zoomin_Btn.setOnTouchListener(this);
        Zoomout_Btn.setOnTouchListener(this);
        ptzCtrl_AutoPan_Btn.setOnTouchListener(this);
        ptzCtrl_SEQ_Btn.setOnTouchListener(this);
        Focusout_Btn.setOnTouchListener(this);
        Focusin_Btn.setOnTouchListener(this);
        IrisOut_Btn.setOnTouchListener(this);
        Irisin_Btn.setOnTouchListener(this);

        // system date format, extended with the time of day
        m_sys_date_format = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        // The format stays null when the setting is absent. The time of day is appended only once.
        if (m_sys_date_format != null && !m_sys_date_format.contains(" HH:mm:ss"))
            m_sys_date_format += " HH:mm:ss";

    }

    public void reflection_checkingNotifyForPlay_Function() {
        // When the notify names another device URL and the QR codes don't match, the view switches
        // devices. An empty local QR code or a notify without one counts as no match. All live
        // streams are closed, and the new URL goes to dvrChangeHandler with the reconnect flag
        // set.
        if (!AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url.equals(m_dvr_url)
                && (m_qr_code.equals("") || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code == null || !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals(m_qr_code))) {
            if (isMultipleDevice)
                for (int i = 0; i < 36; i++)
                    closeRtspLiveVideo(currentDevices[i].dev_name);
            else
                closeRtspLiveVideo(dvr_Btn_title);
            m_rtsp_pushAlarmReconnet = true;
            dvrChangeHandler.sendMessage(dvrChangeHandler.obtainMessage(0, 0, 0, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url));
        } else {
            if (m_is_rtsp) {
                closeRtspLiveVideo(dvr_Btn_title);
                // Reconnects for playback on a separate thread, so this method returns without
                // waiting for the connect or the data.
                new Thread() {
                    public void run() {
                        MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
                        MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                        WAIT_Data(dvr_Btn_title, Rtsp_PB.PushAlarm, -1, -1);
                    }
                }.start();
            } else {
                long status = MapCtrl.IsDeviceConnected(dvr_Btn_title);
                if (status == 3L)
                    playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
            }
        }
        if (AlarmNotifyReceiveQueue.m_current_alarm_notify != null)
            m_notifyManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);
        // Opens the gate that playAlarmNotify checks.
        AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY;
    }

    private void checkStatus() {
        Thread t = new Thread() {
            public void run() {
                checkAlarmNotify();
            }
        };
        m_check_thread = t;
        t.start();
    }

    /**
     * Posts to the handler once a second while the UI is active. The flag is read only between
     * sleeps, so stopping can lag by up to a second.
     */
    private void checkAlarmNotify() {
        while (m_isUIActive && Thread.currentThread() == m_check_thread) {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void playAlarmNotify() {
        int delay_sec;
        // Acts only on a notify that reflection_checkingNotifyForPlay_Function has marked
        // CAN_PLAY.
        if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY) {
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code != null && !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals("")) {
                DataBase db = new DataBase(this);
                int index = db.getDeviceIndexByQRcode(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
                // An index of 0 or less skips the connect wait, and playback starts at once.
                if (index > 0) {
                    int count = 50;
                    DeviceData dev_data = db.getDeviceData(index);
                    // wait up to 5 seconds for the device to connect
                    while (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 3L)
                        if (count > 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count--;
                        } else
                            break;
                }
                db.close();
                Log.i("playAlarmNotify", "playAlarmNotify IsDeviceConnected=" + MapCtrl.IsDeviceConnected(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name) + " name=" + AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name + " index=" + index);
            }

            // The playback window reaches back at least 3 seconds before the alarm, plus the
            // seconds the camera saves to file. For example, a pre-record of 2 is raised to 3, and
            // with 5 saved seconds the window is 8. A delay of 10 drops it back to 3, and a delay
            // of 4 gives 7.
            int pre_record_sec = (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec < 3) ? 3 : AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec;
            int pre_play_sec = pre_record_sec + MapCtrl.getCameraSaveToFileSecond(dvr_Btn_title, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch);
            // Whole seconds since the notify arrived. The millisecond difference is cast to int
            // before the division by 1000.
            delay_sec = (int) (System.currentTimeMillis() - AlarmNotifyReceiveQueue.m_current_alarm_notify.m_receive_time) / 1000;

            if (delay_sec > pre_play_sec)
                pre_play_sec = pre_record_sec;
            else if (delay_sec > 0)
                pre_play_sec -= 1;

            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_post_playback_sec + pre_play_sec;
            // Moves the start time back by pre_play_sec. For example, 75 takes 1 from the minutes
            // and 15 from the seconds. A value of 60 or less comes only off the seconds and is
            // settled by the borrow below.
            if (pre_play_sec > 60) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute -= pre_play_sec / 60;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (pre_play_sec % 60);
            } else
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= pre_play_sec;

            // borrow from the larger time units when the start time moves back
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second < 0) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute--;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second += 60;
            }
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute < 0) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour--;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute += 60;
                if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour < 0) {
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day--;
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour += 24;

                    // A day of 0 becomes the last day of the previous month. January rolls to
                    // 31 December of the year before. February uses the Gregorian leap rule:
                    // divisible by 4 and not by 100, or divisible by 400.
                    if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day <= 0)
                        if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month > 1) {
                            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month--;
                            if ((AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 1) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 3)
                                    || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 5) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 7)
                                    || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 8) || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 10)
                                    || (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 12))
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
                            else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month != 2)
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 30;
                            else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 4 == 0 && AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 100 != 0 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 400 == 0)
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 29;
                            else
                                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 28;
                        } else {
                            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month = 12;
                            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
                            AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year--;
                        }
                }
            }
            selectBarMode(4);
            viewTimeCount = 0;
            resetViewTimeCount();
            showSplit(0, 1);

            showCh(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch, 0);
            searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);

            // Set last, so later calls do nothing until the state is set back to CAN_PLAY.
            AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING;
        }
    }

    private void viewDidLoad()
    {
        exitView = false;
        stopUpdateView = false;
        m_reset_event_page = true;
        // These fields are static and outlive a single activity, so each new view clears them.
        Arrays.fill(m_ch_bits, 0);

        // The static lists are created once and then kept across views.
        if (RTSPConnectList.m_rtsp_list == null)
            RTSPConnectList.m_rtsp_list = new ArrayList<>();
        if (ONVIFDeviceProfileList.m_deviceProfiles_list == null)
            ONVIFDeviceProfileList.m_deviceProfiles_list = new ArrayList<>();

        MapCtrl.SetRunningState();
    }

    public int getNowCameraCount() {
        return currentSplitViewCount;
    }

    public int getMainChannel() {
        return mainChannel;
    }

    public int getFrameScreenWidth() {
        return m_frame_screen_width;
    }

    public int getFrameScreenHeight() {
        return m_frame_screen_height;
    }

    // formats decimal degrees as degrees, minutes and seconds
    private String transform_data(double org_deg, String result) {
        int deg = (int) org_deg;
        org_deg = (org_deg - deg) * 60;
        int min = (int) org_deg;
        double sec = (org_deg - min) * 60;
        if (sec >= 60) {
            min++;
            sec -= +60;
        }
        return String.format(result, deg, min, sec);
    }

    /**
     * The split size picks the lookup. A 4-split matches each slot's page field. A 9- or 16-split
     * searches only its page's index range. Any other size searches all 36 slots. Returns -1 when
     * nothing matches.
     */
    public int searchPosition(String dev_name, int ch) {
        int pos;
        if (currentSplitViewCount == 4)
            pos = getPosByPageAndDevNameAndCh(splitPageNumber, dev_name, ch);
        else if (currentSplitViewCount == 9 || currentSplitViewCount == 16)
            pos = getPosByDevNameAndChFor9_16_split(splitPageNumber, dev_name, ch);
        else
            pos = getPosByDevNameAndCh(dev_name, ch);

        return pos;
    }

    /**
     * Returns the shared posList field, so the next call clears a list a caller may still hold.
     */
    public ArrayList<String> getPositionList(String dev_name, int ch) {
        if (currentSplitViewCount == 4)
            posList = getPosListByPageAndDevNameAndCh(splitPageNumber, dev_name, ch);
        else
            posList = getPosListByDevNameAndCh(dev_name, ch);

        return posList;
    }

    /**
     * Scans the slots of the current page only, for example slots 9 to 17 for page 1 of a 9-split.
     * Every slot in that range must have a non-null dev_name. start + count must not pass 36.
     */
    private ArrayList<String> getPosListByDevNameAndCh(String dev_name, int ch) {
        posList.clear();
        int start = splitPageNumber * currentSplitViewCount;
        int end = start + currentSplitViewCount;

        if (currentDevices != null) {
            for (int i = start; i < end; i++)
                if (currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch)
                    posList.add(String.valueOf(i));
        }
        return posList;
    }

    /**
     * Skips slots without a device name and matches on the page field instead of index ranges.
     */
    private ArrayList<String> getPosListByPageAndDevNameAndCh(int page, String dev_name, int ch) {
        posList.clear();
        if (currentDevices == null)
            return posList;
        for (int i = 0; i < 36; i++) {
            if (currentDevices[i].dev_name != null) {
                if (currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch && currentDevices[i].page == page)
                    posList.add(String.valueOf(i));
            }
        }
        return posList;
    }

    /**
     * Returns the first matching slot, or -1 when none matches or there are no devices.
     */
    int getPosByDevNameAndCh(String dev_name, int ch) {
        for (int i = 0; i < 36; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch)
                return i;

        return -1;
    }

    int getPosByPageAndDevNameAndCh(int page, String dev_name, int ch) {
        for (int i = 0; i < 36; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch && currentDevices[i].page == page) {
                return i;
            }


        return -1;
    }


    /**
     * For example, page 2 of a 16-split covers slots 32 to 47, so callers must keep page * count +
     * count within the array.
     */
    int getPosByDevNameAndChFor9_16_split(int page, String dev_name, int ch) {
        int start = page * currentSplitViewCount;
        int end = start + currentSplitViewCount;
        for (int i = start; i < end; i++)
            if (currentDevices != null && currentDevices[i].dev_name.equals(dev_name) && currentDevices[i].ch == ch) {
                return i;
            }
        return -1;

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
		// A zero channel mask sends nothing. For audio chs is a 0-based channel index, where 0 is
		// the first camera.
		if ( chs == 0 && !is_audio )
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
	
	class Rtsp_SbT_Data{
		
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		String dev_name = "";
		
		Rtsp_SbT_Data() 
		{
			sbt_ch_bits = 0;
			dev_name = "";
		}
	}
	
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

    /**
     * get_value() supplies the int passed to MapCtrl.setPlaybackFlags; every call here clears
     * IS_PB_NORMAL_PLAY (0).
     */
    /**
	 * get_value() gives the flag id passed to MapCtrl.setPlaybackFlags.
	 */
    /**
	 * Values passed as the flag id to MapCtrl.setPlaybackFlags.
	 */
    /**
     * The numeric values are the flag ids passed to MapCtrl.setPlaybackFlags.
     */
    //======PlayBack
    /**
	 * Flag ids passed to setPlaybackFlags. Only IS_PB_CLR_TIME_QUEUE (value 1) is sent here.
	 */
    /**
	 * get_value gives the int form used by playback flag calls. IS_PB_CLR_TIME_QUEUE is passed
	 * when returning to multiple-device view.
	 */
    /**
	 * get_value is the flag id passed to MapCtrl.setPlaybackFlags.
	 */
    public enum PB_FLAG_ID_ENUM
    {
        //********************************************************************//
        // define the PB_FLAG ID to set the flags in CMS when playback and   //
        // go to live.                                                       //	
        //********************************************************************//
        // 0
        // 1
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1);

        private int PbIdValue;

        PB_FLAG_ID_ENUM(int value)
        {
            this.PbIdValue = value;
        }

        public int get_value()
        {
            return PbIdValue;
        }
    }

    /**
     * Rebuilds the multiple-device tables so that device row 0 and group m_group_id describe the
     * layout to reconnect to. Booleans are stored as "Y"/"N".
     */
    private void setMD_dbTable(){
        int DeviceList_pos = 0;
        DataBase deviceTableData = new DataBase(this);
        MultipleDeviceData mdTableData = deviceTableData.getMultipleDeviceData(DeviceList_pos);
        // The emptiness check uses m_group_id as it is on entry; the group id is set to 0 only
        // inside this branch.
        if( mdTableData.m_have_data == true
                && deviceTableData.IsAllDeviceNameEmptyForMDG(m_group_id) == false){
            int order = 0; // first one
            m_group_id = order;
            deviceTableData.UpdateEmptyDeviceNameForMDG(m_group_id);
            MultipleDeviceGroupData mdgTableData = deviceTableData.getMultipleDeviceGroupDataByPos(m_group_id, order);
            int index = -1;
            // A "DVR/CMS Server" group row is matched by its CMS server name, any other by its
            // device name; -1 means no match and nothing is copied.
            if( "DVR/CMS Server".equals(mdgTableData.m_dev_type) == true){
                index = deviceTableData.getDeviceIndexByName(mdgTableData.m_cms_server_name);
            }else{
                index = deviceTableData.getDeviceIndexByName(mdgTableData.m_dev_name);
            }
            if( index != -1 ){
                DeviceData mdevice0 = deviceTableData.getDeviceData(order);
                DeviceData device1 = deviceTableData.getDeviceData(index);
                deviceTableData.copySingleDeviceData(device1, mdevice0);
                deviceTableData.insertObject(order, mdevice0.m_dev_type, mdevice0.m_dev_name, "",
                        String.valueOf(mdevice0.m_ctrl_port), String.valueOf(mdevice0.m_data_port),
                        mdevice0.m_username, mdevice0.m_password,
                        (mdevice0.m_is_default_DVR == 1) ? "Y" : "N", mdevice0.m_video_stream, "32",
                        Config_H.STR_DEFAULT_VIEWS[1], mdevice0.m_server_name,
                        (mdevice0.m_rtsp == true) ? "Y" : "N",
                        String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");
            }
        }else{
            // With no usable group data, rows 0 and 1 are used. The inserted row is never marked
            // as default ("N"), unlike the other branch, which keeps m_is_default_DVR.
            DeviceData mdevice0 = deviceTableData.getDeviceData(0); // first one
            DeviceData device1 = deviceTableData.getDeviceData(1);
            deviceTableData.copySingleDeviceData(device1, mdevice0);
            deviceTableData.insertObject(DeviceList_pos, mdevice0.m_dev_type, mdevice0.m_dev_name, "",
                    String.valueOf(mdevice0.m_ctrl_port), String.valueOf(mdevice0.m_data_port),
                    mdevice0.m_username, mdevice0.m_password,
                    "N", mdevice0.m_video_stream, "32", Config_H.STR_DEFAULT_VIEWS[1],
                    mdevice0.m_server_name, (mdevice0.m_rtsp == true) ? "Y" : "N",
                    String.valueOf(mdevice0.m_rtsp_port), mdevice0.m_ipcam_model, String.valueOf(mdevice0.m_onvif_port), "");

            // MD group is empty, create the default group
            if( deviceTableData.GetMultipleDevicesGroupCount(m_group_id) == 0){
                // Fills all 36 slots of the new group. The page is i / 4, so slots 0..3 land on
                // page "0" and slot 35 on page "8". Channel and position are both i.
                for (int i = 0; i < 36; i++) {
                    deviceTableData.addMultipleDeviceGroupObject(String.valueOf(m_group_id),
                            Config_H.STR_DEFAULT_VIEWS[1], String.valueOf(i / 4),
                            device1.m_dev_name, String.valueOf(i), String.valueOf(i),
                            device1.m_server_name, device1.m_dev_type,
                            (device1.m_rtsp == true) ? "Y" : "N");
                }
            }else {
                deviceTableData.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "",
                        device1.m_dev_name, device1.m_server_name, device1.m_dev_type,
                        (device1.m_rtsp == true) ? "Y" : "N");
                deviceTableData.UpdateMultipleDeviceGroupAllCH(m_group_id);
            }
        }
        // Both branches end by marking this group "Y" before the database is closed.
        deviceTableData.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "Y");
        deviceTableData.close();
    }

    /**
     * Clears the selection (-1) and raises exitView and stopUpdateView before the layout is
     * rebuilt. In multiple-device mode stopUpdateView is lowered again only after viewDidLoad and
     * checkCh.
     */
    private void reConnect(final DeviceData thisDevice) {
        lastViewFromTouch = false;
        nowSelectCh = -1;
        exitView = true;
        stopUpdateView = true;
        m_device_data = thisDevice;
        m_is_MD_to_1D = false;
        m_is_SbT_MD = false;
        lastFocusPos = -1;
        if( isMultipleDevice == true ){
            setMD_dbTable();
            resetDefaultLastDeviceInfo();
            currentDevices = getDevicesArray(currentDevices);
            recordLastDeviceInfoByPos(0);
            showSplitForMultipleDevice(0, m_default_view, -1);
        } else {
            setMainBarBtnState(thisDevice.m_dev_type);
            setMainBarBtnStateForRTSPDVR(thisDevice.m_dev_name, thisDevice.m_dev_type, thisDevice.m_rtsp);
            showSplit(0, m_default_view);
        }
        checkCh();

        // All 36 tiles lose their label. The channel images are reset only in single-device mode,
        // from ImgCH_Bitmap.
        for (int i = 0; i < 36; i++) {
            if( isMultipleDevice == false ){
                objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
            }
            objArrayView[i].text.setText("");
        }
        m_gpsTextView.setText("");

        // The "Custom/Multiple" entry never gets a connect thread of its own.
        if ( !(thisDevice.m_dev_name.equals("Custom/Multiple")) ) {
            new Thread() {
                public void run() {
                    try {
                        // Waits 2000 ms on the worker thread before configuring and connecting.
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String videostream = "Extra";
                    try {
                        // A null m_video_stream throws here and is swallowed, so the stream stays
                        // "Extra".
                        if (thisDevice.m_video_stream.equals("Record")) videostream = thisDevice.m_video_stream;
                    } catch (Exception e) {
                    }

                    // Bits: 1 auto connect, 2 CMS Server, 4 DVR/CMS Server, 8 Extra stream, 0x10
                    // RTSP; plain DVR adds no bit. For example, an auto-connect DVR/CMS Server on
                    // Extra with RTSP gives 1|4|8|0x10 = 0x1D (29). auto_reconnect_flag always
                    // stays 0.
                    short auto_connect_flag = 0;
                    short auto_reconnect_flag = 0;
                    String dev_type = thisDevice.m_dev_type;
                    if( thisDevice.m_auto_connnect ) auto_connect_flag |= 1;
                    if ("CMS Server".equals(dev_type)) auto_connect_flag |= 2;
                    if ("DVR/CMS Server".equals(dev_type)) auto_connect_flag |= 4;
                    if ("DVR".equals(dev_type)) auto_connect_flag |= 0;
                    if (videostream.equals("Extra")) {
                        auto_connect_flag |= 8;
                    }
                    if( thisDevice.m_rtsp == true ){
                        auto_connect_flag |= 0x10;
                    }

                    viewDidLoad();
                    // IP cameras skip the attribute and connect calls, but they still post to
                    // reConnectHandler.
                    if( isIPCAM_Device(thisDevice.m_dev_type) == false ){
                        MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, thisDevice.m_ctrl_port, thisDevice.m_data_port, thisDevice.m_username, thisDevice.m_password, auto_reconnect_flag, auto_connect_flag, thisDevice.m_qrcode_string);
                        if( thisDevice.m_rtsp == true && m_rtsp_pushAlarmReconnet == true ){
                            MapCtrl.SetRtspPlaybackFlag(thisDevice.m_dev_name, true);
                        }
                        MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true, true);
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The UI follow-up runs through reConnectHandler as message 0 carrying the
                    // device, not on this worker thread.
                    reConnectHandler.sendMessage(reConnectHandler.obtainMessage(0, thisDevice));
                }
            }.start();
        }
        if(isMultipleDevice == true) {
            stopUpdateView = false;
            viewDidLoad();
            checkCh();
            // Calling run() directly runs the connect logic on this thread and in this call, not
            // on ConnectMultipleDevice_Thread as a new thread; it finishes before reConnect
            // returns.
            ConnectMultipleDevice_Thread.run();
        }
    }

    void showDateTime() {
        isPlaying_ON = false;
    }

    private void back_Btn_Function() {
        // The flags are raised first so view updates stop before playback, audio and connections
        // are torn down.
        m_back_btn_press = true;
        nowSelectCh = -1;
        exitView = true;
        stopUpdateView = true;
        m_isUIActive = false;
        if( isPlayBack == true ){
            playback_Stop_Btn_Function();
        }
        if( is_sendAudio == true){
            if( isMultipleDevice == true ){
                SetALLMultipleDeviceAudioInput(false);
            }else {
                MapCtrl.SetAudioInput(dvr_Btn_title, false);
            }
            MapCtrl.setAudioBroadcast(false);
        }
        startAnimating.sendMessage(startAnimating.obtainMessage());
        resetZoomParameter();
        MapCtrl.UpdateAllChs();
        resetObjViewParameter();
        closeALLRTSPLiveCH();
        ONVIFDeviceProfileList.removeDeviceProfilesData();
        StunClientP2PList.clearAllStunClientData();
        // Disconnects run off the calling thread; backBtnHandler is signalled only after every
        // disconnect and delete has been issued.
        new Thread() {
            public void run() {
                if( isMultipleDevice == true ){
                    DisconnectMultipleDevice();
                    MapCtrl.DisconnectDeviceAll();
                    resetDefaultLastDeviceInfo();
                }else {
                    // The handlers of this device are detached before it is disconnected and
                    // deleted.
                    MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
                    MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
                    MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
                    DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                    String dev_type = dev_content.dev_type;
                    if( "DVR/CMS Server".equals(dev_type) == true ){
                        MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    }
                    MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    // This checks m_dev_type, not the looked-up dev_type. For a DVR/CMS Server the
                    // parent server is disconnected and deleted along with the child.
                    if( m_dev_type.equals("DVR/CMS Server") == true ){
                        MapCtrl.DisconnectDevice(dvr_Btn_title);
                        MapCtrl.DisconnectDevice(getDeviceContent(dvr_Btn_title).server_name);
                        MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
                        MapCtrl.DeleteDeviceObj(getDeviceContent(dvr_Btn_title).server_name, true);
                    } else {
                        MapCtrl.DisconnectDevice(dvr_Btn_title);
                        MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
                    }

                    // A leftover multiple-device layout is torn down as well, even in
                    // single-device mode.
                    if( currentDevices != null ){
                        DisconnectMultipleDevice();
                        MapCtrl.DisconnectDeviceAll();
                        resetDefaultLastDeviceInfo();
                        closeMDALLRTSPLiveCH();
                    }
                    MapCtrl.setServerDeviceChangeNotifyHandler(dvr_Btn_title, null);
                }
                backBtnHandler.sendMessage(backBtnHandler.obtainMessage());
            }
        }.start();
    }

    private void freeUpdateVideoQueue(){
        //free queued frames
        if( m_videoUpdateQueue != null ){
            int ch_num = m_videoUpdateQueue.size()-1;
            // Walks from the last index down so remove(i) never shifts an index still to be
            // visited.
            for( int i = ch_num; i >= 0; i-- ){
                ArrayBlockingQueue<FrameImgObj> tempChQueue = m_videoUpdateQueue.get(i);
                // size() is checked before take(), so take() only runs while a frame is queued.
                while(tempChQueue != null && tempChQueue.size() > 0){
                    try {
                        FrameImgObj old_frameimgobj = tempChQueue.take();
                        old_frameimgobj.m_devName = null;
                        old_frameimgobj.m_img = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Each channel queue is drained before it is removed; afterwards the list is
                // dropped, so a second call does nothing.
                m_videoUpdateQueue.remove(i);
            }
            m_videoUpdateQueue = null;
        }
    }

    /**
     * A null token removes every pending callback and message of each handler. Every handler field
     * must be assigned before this runs, or it throws.
     */
    private void removeHandlerCallbackAndMessage(){
        frameUpdateHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        TimerViewHandler.removeCallbacksAndMessages(null);
        showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
        retryPlayAlarmNotifyHandler.removeCallbacksAndMessages(null);
        playAlarmNotifyHandler.removeCallbacksAndMessages(null);
        autoClosePlaybackHandler.removeCallbacksAndMessages(null);
        startAnimating.removeCallbacksAndMessages(null);
        stopAnimating.removeCallbacksAndMessages(null);
        ConnectHandlerForMultipleDevice.removeCallbacksAndMessages(null);
        checkDecoderState_Handler.removeCallbacksAndMessages(null);
        changeObjPtr_Handler.removeCallbacksAndMessages(null);
        runSendOneDeviceInformation.removeCallbacksAndMessages(null);
        ChangePageSbT_Handler.removeCallbacksAndMessages(null);

        alertHandler.removeCallbacksAndMessages(null);

        waitCtrlPortOver.removeCallbacksAndMessages(null);
        waitDataPortOver.removeCallbacksAndMessages(null);
        waitOver.removeCallbacksAndMessages(null);

        audioBroadcastEjectHandler.removeCallbacksAndMessages(null);
        audioBroadcastShowAlertDlg_Handler.removeCallbacksAndMessages(null);
        notifyDVR_disconnectedHandler.removeCallbacksAndMessages(null);
        disconnectMultipleAlertHandler.removeCallbacksAndMessages(null);
        disconnectSingleAlertHandler.removeCallbacksAndMessages(null);
        reconnectSuccessHandler.removeCallbacksAndMessages(null);
        reConnectHandler.removeCallbacksAndMessages(null);
        labelTimerHandler.removeCallbacksAndMessages(null);
        gpsTextHandler.removeCallbacksAndMessages(null);
        stopPlaybackHandler.removeCallbacksAndMessages(null);
        dvrChangeHandler.removeCallbacksAndMessages(null);
        DisconnectMDHandler.removeCallbacksAndMessages(null);
        waitDevicePickerChangeName_Handler.removeCallbacksAndMessages(null);
        applyPickerList.removeCallbacksAndMessages(null);
        ConnectCMS_Child.removeCallbacksAndMessages(null);
        UpdateDevicePickerforMD.removeCallbacksAndMessages(null);
        ServerDeviceChangeNotify.removeCallbacksAndMessages(null);
    }

    /**
     * Devices without a CMS server are disconnected one by one, and only if connected.
     * Server-backed entries are collected once per server name and then torn down with all their
     * children. currentDevices needs at least 36 non-null entries.
     */
    private void DisconnectMultipleDevice(){
        ArrayList<String> serverList = new ArrayList<String>();
        if( currentDevices != null ){
            for (int n = 0; n < 36; n++) {
                if( currentDevices != null ){
                    if (currentDevices[n].cms_server.equals("")) {
                        MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[n].dev_name, null);
                        MapCtrl.setReconnectSuccess_handler(currentDevices[n].dev_name, null);
                        MapCtrl.setAudioBroadcastEject_handler(currentDevices[n].dev_name, null);
                        if( "DVR/CMS Server".equals(currentDevices[n].dev_type) ){
                            MapCtrl.setPlaybackFlags(currentDevices[n].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        }
                        MapCtrl.setPlaybackFlags(currentDevices[n].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        if (MapCtrl.IsDeviceConnected(currentDevices[n].dev_name) > 0) {
                            MapCtrl.DisconnectDevice(currentDevices[n].dev_name);
                            MapCtrl.DeleteDeviceObj(currentDevices[n].dev_name, true);
                        }
                    } else {
                        if (!serverList.contains(currentDevices[n].cms_server)) {
                            serverList.add(currentDevices[n].cms_server);
                        }
                    }
                }
            }

            for (int i = 0; i < serverList.size(); i++) {
                disconnectCMS_ServerAndAllChildren(serverList.get(i));
            }
        }
    }

    // Disconnects every device of the current layout except dev_name, then "Custom/Multiple"
    private void DisconnectMultipleDevice(String dev_name){
        DeviceContent dev_content = getDeviceContent(dev_name);
        String dev_type = dev_content.dev_type;
        for (int n = 0; n < 36; n++) {
            // The device named dev_name is kept; currentDevices is re-checked in each pass.
            if( currentDevices != null && dev_name.equals(currentDevices[n].dev_name) == false) {
                if (MapCtrl.IsDeviceConnected(currentDevices[n].dev_name) > 0) {
                    MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[n].dev_name, null);
                    MapCtrl.setReconnectSuccess_handler(currentDevices[n].dev_name, null);
                    MapCtrl.setAudioBroadcastEject_handler(currentDevices[n].dev_name, null);
                    if ("DVR/CMS Server".equals(currentDevices[n].dev_type)) {
                        MapCtrl.setPlaybackFlags(currentDevices[n].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    }
                    MapCtrl.setPlaybackFlags(currentDevices[n].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                    MapCtrl.DisconnectDevice(currentDevices[n].dev_name);
                    MapCtrl.DeleteDeviceObj(currentDevices[n].dev_name, true);
                }

                //disconnect server and children
                if( dev_content.server_name.equals(currentDevices[n].cms_server) &&
                        "DVR/CMS Server".equals(dev_type)) {
                    // The same server can appear in many slots; the connection checks make later
                    // passes skip children already disconnected.
                    if (MapCtrl.IsDeviceConnected(currentDevices[n].cms_server) > 0) {
                        ArrayList<VtServerDevTag> childrenList = MapCtrl.getServerChildList(currentDevices[n].cms_server);
                        if( childrenList != null ) {
                            for (int i = 0; i < childrenList.size(); i++) {
                                String child_name = new String(childrenList.get(i).dev_name);
                                if (MapCtrl.IsDeviceConnected(child_name) > 0 && child_name.equals(dev_name) == false) {
                                    MapCtrl.setNotifyDisconnectDVR_handler(child_name, null);
                                    MapCtrl.setReconnectSuccess_handler(child_name, null);
                                    MapCtrl.setAudioBroadcastEject_handler(child_name, null);
                                    MapCtrl.DisconnectDevice(child_name);
                                    MapCtrl.DeleteDeviceObj(child_name, true);
                                }
                            }
                        }
                    }
                }else if( dev_content.server_name.equals(currentDevices[n].cms_server) == false &&
                        "DVR/CMS Server".equals(dev_type)) {
                    disconnectCMS_ServerAndAllChildren(currentDevices[n].cms_server);
                }
            }
        }

        //disconnect "Custom/Multiple"
        if(MapCtrl.IsDeviceConnected("Custom/Multiple") == 1){
            // Here the disconnect comes before the handlers are cleared, the reverse of the
            // per-device order above.
            MapCtrl.DisconnectDevice("Custom/Multiple");
            MapCtrl.setNotifyDisconnectDVR_handler("Custom/Multiple", null);
            MapCtrl.setReconnectSuccess_handler("Custom/Multiple", null);
            MapCtrl.setAudioBroadcastEject_handler("Custom/Multiple", null);
            MapCtrl.setPlaybackFlags("Custom/Multiple", PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            MapCtrl.setServerDeviceChangeNotifyHandler("Custom/Multiple", null);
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

	/**
	 * Toggles the channel chooser for the current orientation. When it opens, channel buttons are
	 * enabled by device type and tinted by whether the channel is already on screen.
	 */
	private void ch_Btn_Function() {
		// change the chView visibility
		Boolean isInvisible = (isPortrait && chView.getVisibility() == View.INVISIBLE) ? true
				: (!isPortrait && chViewLand.getVisibility() == View.INVISIBLE) ? true
						: false;

		// smooth the control
		if (!isPortrait)
			resetViewTimeCount();

		if (isInvisible) {
			closeAllSubView();
			// initialize the status of ImageButton

			if (isMultipleDevice) {
				boolean[] channelShow = new boolean[32];

				if (m_dvrItems == null)
					return;

				// An index of -1 means no device is selected.
				if (m_nowSelectDVR_index >= m_dvrItems.length
						|| m_nowSelectDVR_index == -1)
					return;

				DeviceContent selectDevContent = getDeviceContent(
						getDvrItem(m_nowSelectDVR_index));

				if (selectDevContent == null
						|| selectDevContent.dev_type == null)
					return;

				DeviceData dev_data;

				// "DVR/CMS Server" entries build their data from the server name. Other entries
				// are looked up in the database by name.
				if (selectDevContent.dev_type.equals("DVR/CMS Server")) {
					dev_data = CreateChildDeviceData(
							selectDevContent.server_name, selectDevContent);
				} else {
					DataBase db = new DataBase(this);
					int dvr_index = db
							.getDeviceIndexByName(selectDevContent.dev_name);
					dev_data = db.getDeviceData(dvr_index);
					db.close();
				}
				int numberOfCameras = dev_data.m_number_of_cameras;
				boolean isIPCAM = isIPCAM_Device(selectDevContent.dev_type);

				for (int i = 0; i < 32; i++) {
					channelShow[i] = false;

					// An IP camera offers only channel 0. Other buttons are disabled and dimmed to
					// alpha 70.
					if (isIPCAM) {
						if (i == 0) {
							chButton[i].setEnabled(true);
							chButton[i].setAlpha(255);
						} else {
							chButton[i].setEnabled(false);
							chButton[i].setAlpha(70);
						}
						if (i == 0) {
							chButtonLand[i].setEnabled(true);
							chButtonLand[i].setAlpha(255);
						} else {
							chButtonLand[i].setEnabled(false);
							chButtonLand[i].setAlpha(70);
						}
					}

					else {
						if (i < numberOfCameras) {
							chButton[i].setEnabled(true);
							chButton[i].setAlpha(255);
							chButtonLand[i].setEnabled(true);
							chButtonLand[i].setAlpha(255);
						} else {
							chButton[i].setEnabled(false);
							chButton[i].setAlpha(70);

							chButtonLand[i].setEnabled(false);
							chButtonLand[i].setAlpha(70);
						}
					}
				}
				// These are the slots on the current page. For example, page 1 of the 4-split
				// covers slots 4 to 7.
				int start = (splitPageNumber * currentSplitViewCount);
				int end = (splitPageNumber * currentSplitViewCount)
						+ currentSplitViewCount;

				// Mark the channel has been played.
				for (int i = start; i < end; i++) {
					String dev_name = currentDevices[i].dev_name;
					String nowSelectDeviceName = getDvrItem(m_nowSelectDVR_index);
					if (nowSelectDeviceName != null
							&& dev_name.equals(nowSelectDeviceName)) {
						// This guard keeps the index inside the 32-entry channelShow array.
						if (currentDevices[i].ch < 32)
							channelShow[currentDevices[i].ch] = true;
					}
				}

				for (int i = 0; i < 32; i++) {
					ImageButton button;
					if (isPortrait)
						button = chButton[i];

					else
						button = chButtonLand[i];

					// Blue marks an enabled channel already shown on this page. Gray marks all
					// other channels.
					if (channelShow[i] && button.isEnabled()) {
						StateListDrawable ack_Btn = (StateListDrawable) button
								.getBackground();
						PorterDuffColorFilter blue = new PorterDuffColorFilter(
								Color.argb(200, 0, 0, 255),
								PorterDuff.Mode.SRC_ATOP);
						ack_Btn.setColorFilter(blue);

					} else {
						StateListDrawable ack_Btn = (StateListDrawable) button
								.getBackground();
						PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
								Color.argb(150, 200, 200, 200),
								PorterDuff.Mode.SRC_ATOP);
						ack_Btn.setColorFilter(deepgdray);

					}
				}
			} else {
				for (int i = 0; i < 32; i++) {
					ImageButton button;
					if (isPortrait)
						button = chButton[i];

					else
						button = chButtonLand[i];

					// A single device marks a channel as shown by its own view's is_Show.
					if (objArrayView[i].is_Show && button.isEnabled()) {
						StateListDrawable ack_Btn = (StateListDrawable) button
								.getBackground();
						PorterDuffColorFilter blue = new PorterDuffColorFilter(
								Color.argb(200, 0, 0, 255),
								PorterDuff.Mode.SRC_ATOP);
						ack_Btn.setColorFilter(blue);

					} else {
						StateListDrawable ack_Btn = (StateListDrawable) button
								.getBackground();
						PorterDuffColorFilter deepgdray = new PorterDuffColorFilter(
								Color.argb(150, 200, 200, 200),
								PorterDuff.Mode.SRC_ATOP);
						ack_Btn.setColorFilter(deepgdray);

					}
				}
			}

			// ---------------------------------------------------------
			chView.setVisibility(View.VISIBLE);

			// Portrait shows chView and chView32. Landscape shows only chViewLand.
			if (isPortrait) {
				chViewLand.setVisibility(View.INVISIBLE);
				chView32.setVisibility(View.VISIBLE);
			} else {
				chViewLand.setVisibility(View.VISIBLE);
				chView.setVisibility(View.INVISIBLE);
			}
		} else {
			chView.setVisibility(View.INVISIBLE);
			chViewLand.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Handles a channel-button press. It assigns the chosen channel to the slot in nowSelectCh, or
	 * to the full view if no slot is selected. It then adjusts audio and RTSP streams and closes
	 * the chooser.
	 */
	public void ch_subBtn_Function(View sender) {

		// In landscape, the auto-hide countdown restarts at 4. If the controls are hidden, they
		// are shown and the timer restarts after 1 second.
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		// Channels are zero-based. An id that matches no button leaves channel 0.
		int ch = 0;
		switch (sender.getId()) {
		case R.id.ch_01:
		case R.id.ch_01_land:
			ch = 0;
			break;
		case R.id.ch_02:
		case R.id.ch_02_land:
			ch = 1;
			break;
		case R.id.ch_03:
		case R.id.ch_03_land:
			ch = 2;
			break;
		case R.id.ch_04:
		case R.id.ch_04_land:
			ch = 3;
			break;
		case R.id.ch_05:
		case R.id.ch_05_land:
			ch = 4;
			break;
		case R.id.ch_06:
		case R.id.ch_06_land:
			ch = 5;
			break;
		case R.id.ch_07:
		case R.id.ch_07_land:
			ch = 6;
			break;
		case R.id.ch_08:
		case R.id.ch_08_land:
			ch = 7;
			break;
		case R.id.ch_09:
		case R.id.ch_09_land:
			ch = 8;
			break;
		case R.id.ch_10:
		case R.id.ch_10_land:
			ch = 9;
			break;
		case R.id.ch_11:
		case R.id.ch_11_land:
			ch = 10;
			break;
		case R.id.ch_12:
		case R.id.ch_12_land:
			ch = 11;
			break;
		case R.id.ch_13:
		case R.id.ch_13_land:
			ch = 12;
			break;
		case R.id.ch_14:
		case R.id.ch_14_land:
			ch = 13;
			break;
		case R.id.ch_15:
		case R.id.ch_15_land:
			ch = 14;
			break;
		case R.id.ch_16:
		case R.id.ch_16_land:
			ch = 15;
			break;
		case R.id.ch_17:
		case R.id.ch_17_land:
			ch = 16;
			break;
		case R.id.ch_18:
		case R.id.ch_18_land:
			ch = 17;
			break;
		case R.id.ch_19:
		case R.id.ch_19_land:
			ch = 18;
			break;
		case R.id.ch_20:
		case R.id.ch_20_land:
			ch = 19;
			break;
		case R.id.ch_21:
		case R.id.ch_21_land:
			ch = 20;
			break;
		case R.id.ch_22:
		case R.id.ch_22_land:
			ch = 21;
			break;
		case R.id.ch_23:
		case R.id.ch_23_land:
			ch = 22;
			break;
		case R.id.ch_24:
		case R.id.ch_24_land:
			ch = 23;
			break;
		case R.id.ch_25:
		case R.id.ch_25_land:
			ch = 24;
			break;
		case R.id.ch_26:
		case R.id.ch_26_land:
			ch = 25;
			break;
		case R.id.ch_27:
		case R.id.ch_27_land:
			ch = 26;
			break;
		case R.id.ch_28:
		case R.id.ch_28_land:
			ch = 27;
			break;
		case R.id.ch_29:
		case R.id.ch_29_land:
			ch = 28;
			break;
		case R.id.ch_30:
		case R.id.ch_30_land:
			ch = 29;
			break;
		case R.id.ch_31:
		case R.id.ch_31_land:
			ch = 30;
			break;
		case R.id.ch_32:
		case R.id.ch_32_land:
			ch = 31;
			break;
		}

		resetZoomParameter();
		if (isMultipleDevice) {
			String dev_name = getDvrItem(m_nowSelectDVR_index);
			if (dev_name == null) {
				return;
			}

			CurrentDevice last_dev = null;
			DataBase db = new DataBase(this);

			int pos = nowSelectCh;
			// A value of -1 means no target slot was picked, so the chooser just closes.
			if (pos == -1) {
				db.close();
				lastViewFromTouch = false;
				chView.setVisibility(View.INVISIBLE);
				chViewLand.setVisibility(View.INVISIBLE);
				camFrame.img.setVisibility(View.INVISIBLE);
				return;
			}

			// The group row is updated only if it already exists for this slot. No new row is
			// created here.
			if (db.IsMultipleDeviceGroupPosExist(m_group_id, nowSelectCh)) {
				DeviceContent dev_content = getDeviceContent(dev_name);

				db.UpdateMDG_CHAndDevNameByPos(m_group_id, pos, ch, dev_name,
						dev_content.server_name, dev_content.dev_type,
						dev_content.is_rtsp ? "Y" : "N");
			}

			// AudioContol
			boolean is_close;
			// Audio is stopped for the outgoing device only when no other slot among all 36 still
			// shows it. The incoming device is set off and then on only when it appears in no
			// other slot.
			if (is_sendAudio) {
				is_close = true;
				for (int i = 0; i < 36; i++) {
					if (i != pos
							&& currentDevices[pos].dev_name.equals(currentDevices[i].dev_name)) {
						is_close = false;
						break;
					}
				}
				if (is_close)
					MapCtrl.SetAudioInput(currentDevices[pos].dev_name,
							!is_close);

				is_close = true;
				for (int i = 0; i < 36; i++) {
					if (i != pos
							&& dev_name.equals(currentDevices[i].dev_name)) {
						is_close = false;
						break;
					}
				}
				if (is_close) {
					MapCtrl.SetAudioInput(dev_name, false);
					MapCtrl.SetAudioInput(dev_name, is_close);
				}
			}

			int start = (splitPageNumber * currentSplitViewCount);
			int end = (splitPageNumber * currentSplitViewCount)
					+ currentSplitViewCount;

			// The old stream is closed only if no other slot on this page shows the same device
			// and channel. Closing it otherwise would blank that slot too.
			boolean close_rtsp = true;
			for (int i = start; i < end; i++) {
				if (i != pos
						&& currentDevices[pos].dev_name.equals(currentDevices[i].dev_name)
						&& currentDevices[pos].ch == currentDevices[i].ch) {
					close_rtsp = false;
					break;
				}
			}
			if (close_rtsp) {

				last_dev = currentDevices[pos];
				closeRtspLiveVideo(currentDevices[pos].dev_name);

			}

			currentDevices = getDevicesArray(currentDevices);
			objArrayView[pos].img.setImageBitmap(ImgCH_Bitmap[ch]);
			objArrayView[pos].text.setText("");
			m_gpsTextView.setText("");
			modifyViewObjForMultipleDevice(dev_name, pos, ch, 1);

			DeviceContent dev_content = getDeviceContent(dev_name);
			DeviceData dev_data;
			if (dev_content.dev_type.equals("DVR/CMS Server")) {
				DeviceContent child_content = dev_content;
				dev_data = CreateChildDeviceData(child_content.server_name,
						child_content);
			} else {
				int dvr_index = db
						.getDeviceIndexByName(dev_name);
				dev_data = db.getDeviceData(dvr_index);
			}

			sendOneDeviceInformation(dev_data);
			// Only a slot whose old device was RTSP and differs from the new device needs its
			// remaining channels re-sent. In playback nothing is re-sent.
			if (last_dev != null) {
				if (last_dev.is_rtsp
						&& !last_dev.dev_name
								.equals(currentDevices[pos].dev_name)) {
					if (!isPlayBack) {
						int chs = 0;
						for (int i = start; i < end; i++) {

							if (currentDevices[i].dev_name
									.equals(last_dev.dev_name)) {
								// Builds one bit per channel of the replaced RTSP device that
								// still shows on this page. For example, channels 0 and 2 give chs
								// = 5. That device is asked for those channels again.
								if (((1 << currentDevices[i].ch) & chs) == 0)
									chs |= (1 << currentDevices[i].ch);
							}

						}

						if (chs > 0)
							SendRTSPLiveCH_URLCmd(last_dev.dev_data, chs,
									m_rtsp_res, getRTSPSwitchable(), false,
									isPlayBack);
					}

				}
			}
			if (pos != -1) {
				showChForMultipleDevice(pos);
				checkCh();
			}
			m_is_MD_to_1D = false;
			recordLastDeviceInfoByPos(pos);
			db.close();
		} else {
			// With no slot selected, or with the channel already visible, the view switches to
			// that channel alone. RTSP is narrowed to just that channel.
			if (nowSelectCh == -1 || objArrayView[ch].is_Show) {
				showOnlyView(ch);

				if (m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack) {
					closeALLRTSPLiveCH();
					SendRTSPLiveCH_URLCmd(m_device_data, (1 << ch), m_rtsp_res,
							m_switchable, false, isPlayBack);
				}

			} else {
				// Otherwise the channel goes into the selected slot. The RTSP request carries
				// every visible channel plus the new one.
				showCh(ch, nowSelectCh);
				if (m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack) {
					closeRtspLiveVideo(dvr_Btn_title);
					int chs = 0;

					for (int i = 0; i < 36; i++) {
						if (objArrayView[i].is_Show) {
							if (((1 << i) & chs) == 0)
								chs |= (1 << i);
						}
					}

					if (((1 << ch) & chs) == 0)
						chs |= (1 << ch);

					SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res,
							m_switchable, false, isPlayBack);
				}
				checkCh();
			}
			m_is_MD_to_1D = false;
			m_is_SbT_MD = false;
		}

		// After any pick, the selection is cleared and the chooser and frame are hidden.
		lastViewFromTouch = false;
		nowSelectCh = -1;
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);

		camFrame.img.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles the split chooser. Opening it closes the other sub-views first.
	 */
	private void split_Btn_Function() {

		System.out.println("split_Btn_Function");
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		if (splitView.getVisibility() == View.INVISIBLE) {
			closeAllSubView();
			splitView.setVisibility(View.VISIBLE);
		} else
			splitView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handles a split-button press. It maps the button to a page and a split count, then lays out
	 * the views for single or multiple devices.
	 */
	public void split_subBtn_Function(View sender) {

		int page = 0;
		// An unmatched id keeps the current split count on page 0.
		int view_mode = currentSplitViewCount;
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		resetZoomParameter();
		switch (sender.getId()) {
		case R.id.split_1:
			page = 0;
			view_mode = 1;
			break;

		case R.id.split_4_1:
			page = 0;
			view_mode = 4;
			break;
		case R.id.split_4_2:
			page = 1;
			view_mode = 4;
			break;
		case R.id.split_4_3:
			page = 2;
			view_mode = 4;
			break;
		case R.id.split_4_4:
			page = 3;
			view_mode = 4;
			break;
		case R.id.split_4_5:
			page = 4;
			view_mode = 4;
			break;
		case R.id.split_4_6:
			page = 5;
			view_mode = 4;
			break;
		case R.id.split_4_7:
			page = 6;
			view_mode = 4;
			break;
		case R.id.split_4_8:
			page = 7;
			view_mode = 4;
			break;

		case R.id.split_9_1:
			page = 0;
			view_mode = 9;
			break;
		case R.id.split_9_2:
			page = 1;
			view_mode = 9;
			break;
		case R.id.split_9_3:
			page = 2;
			view_mode = 9;
			break;

		case R.id.split_16_1:
			page = 0;
			view_mode = 16;
			break;
		case R.id.split_16_2:
			page = 1;
			view_mode = 16;
			break;

		case R.id.split_25:
			page = 0;
			view_mode = 25;
			break;

		case R.id.split_36:
			page = 0;
			view_mode = 36;
			break;
		}

		// In landscape live view, any split above 1 forces bar mode 0.
		if (!isPortrait) {
			if (view_mode != 1) {
				if (!isPlayBack) {
					if (nowBarMode != 0 ) selectBarMode(0);
				}
			}
		}

		// The resolution follows the split count, so it is set before any stream is reopened.
		m_rtsp_res = getRTSPResolution(view_mode);
		if (isMultipleDevice) {
			splitView.setVisibility(View.INVISIBLE);
			// Choosing one split leaves multiple-device mode for the last focused device.
			// m_is_MD_to_1D is true only while that switch runs.
			if (view_mode == 1) {

				DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
				last_dev_type = dev_content.dev_type;
				lastDevice_name = dev_content.dev_name;
				lastServer_name = dev_content.server_name;
				closeALLRTSPLiveCH();
				m_is_MD_to_1D = true;
				m_needResetEventPageforMDto1D = true;
				isMultipleDevice = false;
				allCountries = UpdatePickerListNameforSingleDevice(allCountries,
						dev_content.server_name, "CMS Server");
				devicePicker(dev_content.dev_name, dev_content.dev_type, false);
				dvr_Btn_Function_for_MD_SbT(lastFocusDvrIndex,
						lastFocusDvrName,
						currentDevices[lastFocusPos].ch);
				m_is_MD_to_1D = false;
				// The playback time queue is cleared for the device. For a "DVR/CMS Server" entry
				// it is also cleared for its server.
				MapCtrl.setPlaybackFlags(lastFocusDvrName , PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),  true);
				if ("DVR/CMS Server".equals(last_dev_type))
					MapCtrl.setPlaybackFlags(lastServer_name , PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

			} else {
				// Animating start to indicate the system updating now.
				startAnimating.sendMessage(startAnimating.obtainMessage());

				showSplitForMultipleDevice(page, view_mode, -1);
				checkCh();
				// This records the first slot of the chosen page. For example, page 2 of the
				// 4-split records slot 8.
				recordLastDeviceInfoByPos(page * view_mode);
				// run() executes on the calling thread, so this call returns only after the
				// connect work is done.
				ConnectMultipleDevice_Thread.run();
				 m_is_MD_to_1D = false;
				 setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),true);
			}

			lastViewFromTouch = false;

		} else {
			splitView.setVisibility(View.INVISIBLE);
			showSplit(page, view_mode);
			lastViewFromTouch = false;
			checkCh();

			if (!isIPCAM_Device(m_dev_type))
				changePageForRTSPLiveCHs();
			m_is_MD_to_1D = false;
			m_is_SbT_MD = false;
			DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
			
				if ("DVR/CMS Server".equals(dev_content.dev_type))
					MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
		}

	}
    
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
            imm.toggleSoftInput(0, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			ptz_MenuBar.setVisibility(View.VISIBLE);
			ptz_MenuBar2.setVisibility(View.INVISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			
			ptz_Goto_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_GotoView.setVisibility(View.VISIBLE);
			break;
		case 7:
            imm.toggleSoftInput(0, 0);
			Channel_View.setVisibility(View.INVISIBLE);
			bar.setVisibility(View.INVISIBLE);
			
			ptz_MenuBar.setVisibility(View.INVISIBLE);
			ptz_MenuBar2.setVisibility(View.VISIBLE);
			ptz_MenuBar3.setVisibility(View.INVISIBLE);
			
			ptz_SetPreset_Ok_Btn.setVisibility(View.VISIBLE);
			ptz_SetPresetView.setVisibility(View.VISIBLE);
			break;
		case 8:
            imm.toggleSoftInput(0, 0);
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
            try {
                bgMap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            
                bos.flush();
            } finally {
                bos.close();
            }
            scanMedia(myDrawFile);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

	    
	}    

    private void SearchByTime_Btn_Function() {
        // Decoder view updates are stopped before a search screen takes over.
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.SEARCH_BY_TIME);
        desLabel_anim();
        // one channel bit mask per device
        int[] ch_bits = new int[36];
        Arrays.fill(ch_bits, 0);

        if (!isMultipleDevice) {
            for (int i = 0; i < 36; i++) {
                // Bit i of ch_bits[0] marks tile i as shown. In single-device mode every tile
                // belongs to dvr_Btn_title, so only the first mask entry is used.
                ch_bits[0] |= objArrayView[i].is_Show ? (1 << i) : 0;
            }
        } else {
            m_is_SbT_MD = true;
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> ch_list = new ArrayList<String>();
            // The current page covers tiles [start, end). Example: 4 tiles per page on page 2
            // gives tiles 8 to 11.
            int start = currentSplitViewCount * splitPageNumber;
            int end = start + currentSplitViewCount;
            list.clear();
            for (int i = start; i < end; i++) {
                // Distinct device names on the current page, in the order first seen. A name's
                // position in this list is the index of its mask in ch_bits, so ch_bits[i] belongs
                // to list.get(i).
                if (!list.contains(currentDevices[i].dev_name))
                    list.add(currentDevices[i].dev_name);
            }
            for (int i = 0; i < list.size(); i++) {
                ch_list.clear();
                for (int j = start; j < end; j++) {
                    if (currentDevices[j].dev_name.equals(list.get(i))) {
                        String ch_str = String.valueOf(currentDevices[j].ch);
                        // A channel shown on several tiles of the same device is counted once.
                        if (!ch_list.contains(ch_str)) {
                            ch_bits[i] |= 1 << currentDevices[j].ch;
                            ch_list.add(ch_str);
                        }
                    }
                }
            }
            list.clear();
            ch_list.clear();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isMultipleDevice) {
            int start = currentSplitViewCount * splitPageNumber;
            // The first tile of the page supplies the name and index. That matches ch_bits[0],
            // because list.get(0) is always currentDevices[start].dev_name.
            bundle.putString("dev_name", currentDevices[start].dev_name);
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(currentDevices[start].dev_name);
            db.close();
            bundle.putInt("nowSelectDevice", dvr_index);
        } else {
            bundle.putString("dev_name", dvr_Btn_title);
            bundle.putInt("nowSelectDevice", nowSelectDevice);
        }
        // m_return and ActivityCommonAction.m_deviceView are set before the child screen is
        // started.
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        bundle.putIntArray("ch_bits", ch_bits);
        intent.putExtras(bundle);
        intent.setClass(this, SearchByTime.class);
        // Request codes are 0 for SearchByEvent, 1 for SearchByTime and 2 for AlarmIO. They tell
        // the results apart when they come back to this activity.
        this.startActivityForResult(intent, 1);
    }

    private void SearchByEvent_Btn_Function() {
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.SEARCH_BY_EVENT);
        desLabel_anim();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isMultipleDevice) {
            // In multi-device mode the event page is always reset. In single-device mode it is
            // reset only after switching from multi-device mode, and only if that switch asked for
            // it.
            m_reset_event_page = true;
            bundle.putString("dev_name", lastFocusDvrName);
        } else {
            if (m_is_MD_to_1D) {
                if (m_needResetEventPageforMDto1D) {
                    m_reset_event_page = true;
                }
            }
            bundle.putString("dev_name", dvr_Btn_title);
        }
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        // The reset flag is copied into the bundle before it is cleared below. A reset request
        // therefore reaches only the next SearchByEvent launch.
        bundle.putBoolean("event_reset", m_reset_event_page);
        intent.putExtras(bundle);
        intent.setClass(this, SearchByEvent.class);
        m_reset_event_page = false;
        m_needResetEventPageforMDto1D = false;
        this.startActivityForResult(intent, 0);
    }

    private void alarmIO_Btn_Function() {
        H264Decoder.H264Thread_StopUpdate();
        desLabel.setText(R.string.ALARM_IN_OUT);
        desLabel_anim();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        m_return = true;
        ActivityCommonAction.m_deviceView = this;
        if (isMultipleDevice) {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(lastFocusDvrName);
            DeviceData thisDevice = db.getDeviceData(dvr_index);
            db.close();
            bundle.putString("dev_name", lastFocusDvrName);
            bundle.putInt("nowSelectDevice", lastFocusDvrIndex);
            bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);

            String url = ActivityCommonAction.getDVRIPaddress(thisDevice);
            bundle.putString("dev_url", url);
            // The cast keeps only the low 16 bits, so ports above 32767 arrive as negative shorts.
            // Example: 37777 becomes -27759, and the receiver has to read the value as unsigned.
            bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
        } else {
            DataBase db = new DataBase(this);
            int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
            DeviceData thisDevice = db.getDeviceData(dvr_index);
            db.close();
            bundle.putString("dev_name", dvr_Btn_title);
            bundle.putInt("nowSelectDevice", nowSelectDevice);
            bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);

            String url = ActivityCommonAction.getDVRIPaddress(thisDevice);
            bundle.putString("dev_url", url);
            bundle.putShort("ctrl_port", (short) ActivityCommonAction.getDVRCtrlPort(thisDevice));
        }
        intent.putExtras(bundle);
        intent.setClass(this, AlarmIO.class);
        this.startActivityForResult(intent, 2);
    }

    private void ptz_Btn_Function() {
        Log.i("DeviceView", "ptz_Btn_Function()");
        // Bar modes 4 and 5 both lead to 4. Any other mode leads to 1.
        selectBarMode((nowBarMode == 4 || nowBarMode == 5) ? 4 : 1);
    }

    private void playback_gotoMain_Btn_Function() {
        selectBarMode(5);
    }

    /**
     * Resets every playback button to its normal icon, then shows only the one matching cmd as
     * pressed. isPlaying is true only after PB_PLAY. PB_PAUSE and PB_SF leave no button pressed.
     * In landscape the view timer is restarted first.
     */
    private void ChangeAllPlayBackBtn(int cmd) {
        if (!isPortrait) {
            resetViewTimeCount();
        }
        playback_ForwardToEnd_Btn.setImageResource(R.drawable.singlestep);
        playback_Forward_Btn.setImageResource(R.drawable.fastforward);
        playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse);
        playback_Stop_Btn.setImageResource(R.drawable.playstop);
        playback_Rewind_Btn.setImageResource(R.drawable.fastbackward);
        playback_GoBack_Btn.setImageResource(R.drawable.fastgoback);
        isPlaying = false;
        if (cmd == PB_ENUM.PB_FB.get_value())
            playback_Rewind_Btn.setImageResource(R.drawable.fastbackward_down);
        if (cmd == PB_ENUM.PB_FF.get_value())
            playback_Forward_Btn.setImageResource(R.drawable.fastforward_down);
        if (cmd == PB_ENUM.PB_PLAY.get_value()) {
            playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse_down);
            isPlaying = true;
        }
        if (cmd == PB_ENUM.PB_STOP.get_value()) {
            playback_Stop_Btn.setImageResource(R.drawable.playstop_down);
        }
    }

    /**
     * Toggles on isPlaying. Only play sets the normal-play flag to true; pause, forward, rewind
     * and forward-to-end all clear it.
     */
    private void playback_PlayAndPause_Btn_Function() {
        if (!isPlaying) {
            ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());
            m_is_pb_normal_play = true;
            if (isMultipleDevice) {
                playback_MultipleDevice_cmd(PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
            } else {
                MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                // For devices reached through a CMS server, the normal-play flag is set on the
                // server entry as well as on the device.
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
            }
        } else {
            ChangeAllPlayBackBtn(PB_ENUM.PB_PAUSE.get_value());
            m_is_pb_normal_play = false;
            if (isMultipleDevice) {
                playback_MultipleDevice_cmd(PB_ENUM.PB_PAUSE.get_value(), (short) 0, (short) 0);
            } else {
                MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PAUSE.get_value(), (short) 0, (short) 0);

                DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                            m_is_pb_normal_play);
                }
                MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
            }
        }
    }

    private void playback_Stop_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_STOP.get_value());
        resetZoomParameter();
        if (isMultipleDevice) {
            int start = currentSplitViewCount * splitPageNumber;
            int end = start + currentSplitViewCount;
            ArrayList<String> nameList = new ArrayList<>();
            nameList.clear();
            m_is_SbE = false;
            m_is_SbT = false;
            m_is_pb_normal_play = false;
            if (m_is_SbT_MD) {
                ArrayList<String> list = new ArrayList<>();
                // Scans all 36 tiles, not just the current page, because a search by time may have
                // opened playback on devices now on other pages. Audio is muted per tile, but
                // `list` makes sure each device is stopped, closed and flagged only once.
                for (int i = 0; i < 36; i++) {
                    MapCtrl.SetAudioOutput(false, currentDevices[i].dev_name, currentDevices[i].ch);
                    int current_index = list.indexOf(currentDevices[i].dev_name);
                    if (current_index == -1) {
                        // The stop command is sent before ClosePlayback. After that, the time
                        // queue is cleared and normal play is turned off, both on the device and,
                        // for CMS-routed devices, on its server.
                        MapCtrl.SetPlaybackCmd(currentDevices[i].dev_name,
                                PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
                        MapCtrl.ClosePlayback(currentDevices[i].dev_name);

                        if ("DVR/CMS Server".equals(currentDevices[i].dev_type)) {
                            MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,
                                    PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                            MapCtrl.setPlaybackFlags(currentDevices[i].cms_server,
                                    PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        }
                        MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,
                                PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

                        MapCtrl.setPlaybackFlags(currentDevices[i].dev_name,
                                PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                        list.add(currentDevices[i].dev_name);


                        MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);
                        boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
                        // The data port is dropped only for RTSP tiles on devices that report RTSP
                        // support.
                        if (currentDevices[i].is_rtsp && isSupportRtsp) {
                            MapCtrl.DisconnectDevice_DataPort(currentDevices[i].dev_name);
                        }

                    }
                }
                m_is_SbT_MD = false;
            } else {
                MapCtrl.SetAudioOutput(false, lastFocusDvrName, mainChannel);
                MapCtrl.SetPlaybackCmd(lastFocusDvrName, PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
                MapCtrl.ClosePlayback(lastFocusDvrName);

                DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
                if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),
                            true);
                    MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
                }
                MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

                MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            }

            int[] all_ch = new int[36];
            Arrays.fill(all_ch, 0);

            for (int i = 0; i < 36; i++) {
                // The RTSP playback flag is cleared for every tile. nameList collects only the
                // distinct devices on the current page, which are the ones whose live streams are
                // restarted below.
                MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);

                if (i >= start && i < end) {
                    int current_index = nameList.indexOf(currentDevices[i].dev_name);
                    if (current_index == -1)
                        nameList.add(currentDevices[i].dev_name);
                }
            }

            // restart the live RTSP streams of the devices shown on the current page
            int max = nameList.size();
            for (int j = 0; j < max; j++) {
                all_ch[j] = 0;
                // pos_CH_ID ends as the last RTSP tile of this device on the page. The dev_data
                // from that tile is used for the restart command.
                int pos_CH_ID = 0;
                DeviceContent dev_content = getDeviceContent(nameList.get(j));

                if ((MapCtrl.IsDeviceSupportRtsp(nameList.get(j)) && dev_content.is_rtsp)
                        || isIPCAM_Device(dev_content.dev_type)) {
                    for (int i = start; i < end; i++) {
                        if (currentDevices[i].is_rtsp) {
                            if (nameList.get(j).equals(currentDevices[i].dev_name)) {
                                pos_CH_ID = i;
                                // Adds the channel bit only if it is not already set. Example:
                                // channels 0 and 3 give mask 0b1001.
                                all_ch[j] |= ((1 << currentDevices[i].ch) & all_ch[j]) == 0 ? (1 << currentDevices[i].ch) : 0;
                            }
                        }
                    }
                    // Sent once per device, after its channel mask covers the whole page.
                    SendRTSPLiveCH_URLCmd(currentDevices[pos_CH_ID].dev_data, all_ch[j], m_rtsp_res, getRTSPSwitchable(), false, false);
                }

            }

        } else {
            MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
            MapCtrl.ClosePlayback(dvr_Btn_title);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
            int all_ch = 0;

            MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, false);
            boolean isSupportRtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
            if (m_is_rtsp && isSupportRtsp) {

                MapCtrl.DisconnectDevice_DataPort(dvr_Btn_title);
                for (int i = 0; i < 36; i++) {
                    if (objArrayView[i].is_Show) {
                        // The mask of shown tiles becomes the channel set for the single-device
                        // live restart.
                        all_ch |= ((1 << i) & all_ch) == 0 ? (1 << i) : 0;
                    }
                }
                SendRTSPLiveCH_URLCmd(m_device_data, all_ch, m_rtsp_res, m_switchable, false, false);
            }
            m_is_SbT_MD = false;
        }

        // Playback state is reset only after the devices have been told to stop.
        isPlayBack = false;
        isPlaying = false;
        m_is_SbE = false;
        m_is_SbT = false;
        m_is_pb_normal_play = false;
        clearGoBackParameter();
        // Restores each tile's stored channel bitmap over the last playback frame.
        for (int i = 0; i < 36; i++) {
            objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
        }
        if (!isMultipleDevice && m_is_rtsp) {
            setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
        }
        // The split view is rebuilt only in multi-device mode, and only while view updates are not
        // suspended.
        if (isMultipleDevice && !stopUpdateView) {
            showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
            checkCh();
            recordLastDeviceInfoByPos(splitPageNumber * currentSplitViewCount);
            changeMD_channels();
        }
        m_gpsTextView.setText("");
        this.setPlayBack(false);
        // Returns to bar mode 0. checkCh runs again after the mode change.
        this.selectBarMode(0);
        checkCh();
    }

    private void playback_Forward_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_FF.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            playback_MultipleDevice_cmd(PB_ENUM.PB_FF.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FF.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }

    private void playback_Rewind_Btn_Function() {
        ChangeAllPlayBackBtn(PB_ENUM.PB_FB.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            playback_MultipleDevice_cmd(PB_ENUM.PB_FB.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_FB.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }

    private void playback_ForwardToEnd_Btn_Function() {
        // The ForwardToEnd button sends PB_SF, and normal play is turned off.
        ChangeAllPlayBackBtn(PB_ENUM.PB_SF.get_value());
        m_is_pb_normal_play = false;
        if (isMultipleDevice)
            this.playback_MultipleDevice_cmd(PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);
        else {
            MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);

            DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
            if ("DVR/CMS Server".equals(dev_content.dev_type)) {
                MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
                        m_is_pb_normal_play);
            }
            MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
        }
    }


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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (currentSplitViewCount == 1) {
			int point_num = event.getPointerCount();
			if (point_num == 2 && !isPTZBAR()) {
				boolean is_ipcam = isIPCAM_Device(m_dev_type);
				boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
				// The 36 views always switch scale type together, so view 0 stands for all of
				// them. MATRIX is needed for pinch zoom, and the single-finger path below puts
				// FIT_XY back.
				if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.MATRIX) {
					for (int i = 0; i < 36; i++) {
						objArrayView[i].img.setScaleType(ImageView.ScaleType.MATRIX);
					}
				}

				if (!m_nowCH_has_video_update) {
					if (isPortrait) {
						if (ImgCH_Portrait[mainChannel] == null) {
							ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}
						if (m_mode == 0) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
						}
					}
					else if (!isPortrait) {
						if (ImgCH_Landscape[mainChannel] == null) {
							ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}
						if (m_mode == 0) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);
						}
					}
				}

				if (m_mode == 0) {
					// Portrait is full width at 4:3 and centred vertically. With DM_WIDTH 1080 the
					// height is 810 and the top is (DM_HEIGHT - 810) / 2. Landscape is DM_WIDTH *
					// m_landscape_ratio wide, centred horizontally.
					if (isPortrait)
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					else
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio), ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT / 2 - (int) ((ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2)), 0));
				}
				if (!isPlayBack) {
					if (support_rtsp && m_is_rtsp || is_ipcam) {
						if (support_rtsp && m_is_rtsp) {
							if (m_mode == 1) {
								// The channel is passed as a bit mask, so channel 3 becomes 1 << 3
								// = 8.
								if (!RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1 << mainChannel, false, isPlayBack, MAX_RES, true)) {
									closeRtspLiveVideo(dvr_Btn_title);
									SendRTSPLiveCH_URLCmd(m_device_data, 1 << mainChannel, MAX_RES, 0, false, isPlayBack);
									if (is_recvAudio) SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, MAX_RES, 0, true, isPlayBack);
								}
							}
						}
					}
					else {
						MapCtrl.setChannelWidthHeight(1920, 1080);
						MapCtrl.UpdateAllChs();
					}
				}
				Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
				// getValues needs an array of at least 9 floats, so matrix_value must be allocated
				// before the first pinch.
				matrix.getValues(matrix_value);
				// A scale of exactly 1.0 means no zoom has been applied yet. The default scale is
				// set first so the scale detector starts from the fitted size.
				if (matrix_value[0] == 1.0f) {
					matrix.setScale(1.0F * default_W_ZOOM_SCALE, 1.0F * default_H_ZOOM_SCALE);
					objArrayView[mainChannel].img.setImageMatrix(matrix);
				}
				m_scaleDetector.onTouchEvent(event);
				return true;
			}
			else if (m_mode != 0) {
				m_gestureDetector.onTouchEvent(event);
				return true;
			}
			boolean support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
			if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY) {
				for (int i = 0; i < 36; i++) {
					objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			if (m_mode == 0) {
				if (support_rtsp && m_is_rtsp) {
					if (!RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1 << mainChannel, false, isPlayBack, m_rtsp_res, true)) {
						closeRtspLiveVideo(dvr_Btn_title);
						SendRTSPLiveCH_URLCmd(m_device_data, 1 << mainChannel, m_rtsp_res, m_switchable, false, isPlayBack);
						if (is_recvAudio) SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, true, isPlayBack);
					}
				}
				else {
					MapCtrl.setChannelWidthHeight(objArrayView[mainChannel].img.getWidth(), objArrayView[mainChannel].img.getHeight());
					MapCtrl.UpdateAllChs();
				}
			}

			if (m_is_mlutiPoint_action) {
				// After a pinch, single-finger events are swallowed until the last finger lifts,
				// so the end of a pinch is not taken as a tap or a swipe.
				if (event.getAction() != MotionEvent.ACTION_UP) return true;
				m_is_mlutiPoint_action = false;
			}
		}

		// Maps view ids to slots 0 to 35. PTZ buttons start their action on down and stop it on
		// any action except move, and are always consumed.
		switch (v.getId()) {
		case R.id.picture_01:
			buttonTag = 0;
			break;
		case R.id.picture_02:
			buttonTag = 1;
			break;
		case R.id.picture_03:
			buttonTag = 2;
			break;
		case R.id.picture_04:
			buttonTag = 3;
			break;
		case R.id.picture_05:
			buttonTag = 4;
			break;
		case R.id.picture_06:
			buttonTag = 5;
			break;
		case R.id.picture_07:
			buttonTag = 6;
			break;
		case R.id.picture_08:
			buttonTag = 7;
			break;
		case R.id.picture_09:
			buttonTag = 8;
			break;
		case R.id.picture_10:
			buttonTag = 9;
			break;
		case R.id.picture_11:
			buttonTag = 10;
			break;
		case R.id.picture_12:
			buttonTag = 11;
			break;
		case R.id.picture_13:
			buttonTag = 12;
			break;
		case R.id.picture_14:
			buttonTag = 13;
			break;
		case R.id.picture_15:
			buttonTag = 14;
			break;
		case R.id.picture_16:
			buttonTag = 15;
			break;
		case R.id.picture_17:
			buttonTag = 16;
			break;
		case R.id.picture_18:
			buttonTag = 17;
			break;
		case R.id.picture_19:
			buttonTag = 18;
			break;
		case R.id.picture_20:
			buttonTag = 19;
			break;
		case R.id.picture_21:
			buttonTag = 20;
			break;
		case R.id.picture_22:
			buttonTag = 21;
			break;
		case R.id.picture_23:
			buttonTag = 22;
			break;
		case R.id.picture_24:
			buttonTag = 23;
			break;
		case R.id.picture_25:
			buttonTag = 24;
			break;
		case R.id.picture_26:
			buttonTag = 25;
			break;
		case R.id.picture_27:
			buttonTag = 26;
			break;
		case R.id.picture_28:
			buttonTag = 27;
			break;
		case R.id.picture_29:
			buttonTag = 28;
			break;
		case R.id.picture_30:
			buttonTag = 29;
			break;
		case R.id.picture_31:
			buttonTag = 30;
			break;
		case R.id.picture_32:
			buttonTag = 31;
			break;
		case R.id.picture_33:
			buttonTag = 32;
			break;
		case R.id.picture_34:
			buttonTag = 33;
			break;
		case R.id.picture_35:
			buttonTag = 34;
			break;
		case R.id.picture_36:
			buttonTag = 35;
			break;
		case R.id.zoomout_Btn:
		case R.id.zoomin_Btn:
		case R.id.pan_btn:
		case R.id.seq_btn:
		case R.id.focusout_Btn:
		case R.id.focusin_Btn:
		case R.id.irisout_Btn:
		case R.id.irisin_Btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ptzCtrl_ALLFunction_Btn_Function(v, true);
			}
			else if (event.getAction() != MotionEvent.ACTION_MOVE) {
				ptzCtrl_ALLFunction_Btn_Function(v, false);
			}
			return true;
		}

		final float x = event.getRawX();
		final float y = event.getRawY();
		Point point = null;
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("DeviceView", "### Down");
				closeAllSubView();

				haveMove = false;
				point = new Point((int) x, (int) y);
				lastCamViewX = x;
				if (!isPortrait) {
					int width = ActivityCommonAction.DM_WIDTH;
					int height = (int) (width * m_landscape_ratio);
					int width_x = (ActivityCommonAction.DM_HEIGHT - height) / 2;
					int height_y = width_x + height;
					// In landscape, a touch in the top or bottom band restarts the 4-count bar
					// timer and shows the hidden bar. Touches left or right of the video strip
					// return false.
					if (y < touch_top_y_height || y > width - touch_bottom_y_height) {
						if (viewTimeCount > 0) viewTimeCount = 4;
						else {
							viewTimeCount = 4;
							TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
						}
						if (bar.isShown()) return false;
						setHiddenView(false);
						if (x < width_x || x > height_y) return false;
					}
					else {
						if (x < width_x || x > height_y) return false;
						if (isPTZBAR()) {
							ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
							ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
							PTZ_MoveCtrl(point, true);
						}
					}
				}
				else {
					if (isPTZBAR()) {
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
						PTZ_MoveCtrl(point, true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.i("DeviceView", "### Up");
				if (haveMove) {
					// Swipe threshold: half the width in portrait and a third in landscape. With
					// DM_WIDTH 1080 that is 540 and 360. A positive drag (to the right) goes back
					// a page.
					int realTag = mainChannel, moveHitW = 0;
					if (isPortrait) {
						moveHitW = ActivityCommonAction.DM_WIDTH / 2;
					}
					else {
						moveHitW = ActivityCommonAction.DM_WIDTH * 1 / 3;
					}
					boolean isChange = false;
					// Integer division gives 9 pages for a 4-way split, 4 pages for 9 and 2 pages
					// for 16.
					int newPage = 0, maxPage = 36 / currentSplitViewCount;
					Log.i("DeviceView", "mainChannel=" + mainChannel + " buttonTag=" + buttonTag);
					if (new_x > moveHitW) {
						resetZoomParameter();
						// Previous channel with wrap-around, then clamped to the last real camera.
						// With 8 cameras and mainChannel 0: (0 + 31) % 32 = 31, and since 31 + 1 >
						// 8 it becomes 7.
						realTag = (mainChannel + 32 - 1) % 32;
						if (realTag + 1 > m_number_of_cameras) realTag = m_number_of_cameras - 1;
						newPage = mainChannel / currentSplitViewCount - 1;
						if (newPage < 0) {
							int index = maxPage - 1;
							// step back to the last page that still holds a camera
							while (index > 0 && currentSplitViewCount * index >= m_number_of_cameras) index--;
							newPage = index;
						}
						Log.i("DeviceView", "toChannel=" + realTag);
						isChange = true;
					}
					else if (new_x < -moveHitW) {
						resetZoomParameter();
						realTag = (mainChannel + 1) % 32;
						if (realTag + 1 > m_number_of_cameras) realTag = 0;
						newPage = mainChannel / currentSplitViewCount + 1;
						// Wraps to page 0 when the next page is past maxPage or its first slot has
						// no camera. With a 4-way split, 10 cameras and mainChannel 8, newPage 3
						// gives 4 * 3 + 1 = 13 > 10, so 0.
						if (newPage + 1 > maxPage || currentSplitViewCount * newPage + 1 > m_number_of_cameras) newPage = 0;
						Log.i("DeviceView", "toChannel=" + realTag);
						isChange = true;
					}
					if (isChange) {
						// Frames already queued belong to the old channel or page and are dropped
						// before the new view is shown.
						FrameReceiveQueue.m_videoQueue.clear();

						resetZoomParameter();

						if (currentSplitViewCount == 1) {
							showOnlyView(realTag);
							m_is_SbT_MD = false;
						}
						else if (currentSplitViewCount == 4 || currentSplitViewCount == 9 || currentSplitViewCount == 16) {
							if (!isMultipleDevice) {
								showSplit(newPage, currentSplitViewCount);
								m_is_SbT_MD = false;
							}
							else {
								showSplitForMultipleDevice(newPage, currentSplitViewCount, -1);
								checkCh();
								recordLastDeviceInfoByPos(currentSplitViewCount * newPage);
								ConnectMultipleDevice_Thread.run();
							}
						}
						if (!isMultipleDevice && !isIPCAM_Device(m_dev_type)) {
							changePageForRTSPLiveCHs();
						}
						if (isMultipleDevice) recordLastDeviceInfoByPos(currentSplitViewCount * newPage);
						m_is_MD_to_1D = false;
						checkCh();
						lastViewFromTouch = false;
						nowSelectCh = -1;
					}
					// Dragged views snap back to their stored positions whether or not the page
					// changed.
					if (currentSplitViewCount == 1) {
						if (isPortrait)
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4, 0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
						else
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio), ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_HEIGHT / 2 - (int) ((ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2)), 0));
					}
					else if (currentSplitViewCount == 4 || currentSplitViewCount == 9 || currentSplitViewCount == 16) {
						if (isPortrait) {
							for (int index = 0; index < 36; index++) {
								if (!objArrayView[index].is_Show) continue;
								if (objArrayView[index].now_pos < 0 || objArrayView[index].now_pos >= currentSplitViewCount) continue;
								objArrayView[index].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index].w, objArrayView[index].h, objArrayView[index].x, objArrayView[index].y));
							}
						}
						else {
							Log.i("DeviceView", "width view back to correct position");
							for (int index = 0; index < 36; index++) {
								if (!objArrayView[index].is_Show) continue;
								if (objArrayView[index].now_pos < 0 || objArrayView[index].now_pos >= currentSplitViewCount) continue;
								objArrayView[index].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index].w, objArrayView[index].h, objArrayView[index].x, objArrayView[index].y));
							}
						}
					}
					// A drag wider than 20 px ends here. A smaller one still counts as a tap
					// below.
					if (new_x > 20 || new_x < -20) break;
				}
				if (enableTouch) {
					if (isPTZBAR()) {
						point = new Point((int) x, (int) y);
						PTZ_MoveCtrl(point, false);
					}
					else if (isMultipleDevice ? (buttonTag + 1 > 36) : (buttonTag + 1 > m_number_of_cameras)) {
						// touched view has no channel behind it
					}
					else {
						// The first tap on a view moves the highlight frame onto it. A second tap
						// on the same view switches between single view and the saved split.
						if (nowSelectCh == -1 || nowSelectCh != buttonTag) {
							camFrame.img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[buttonTag].w, objArrayView[buttonTag].h, objArrayView[buttonTag].x, objArrayView[buttonTag].y));
							if (nowSelectCh == -1) camFrame.img.setVisibility(View.VISIBLE);
							// Only one delayed post is queued at a time. While the count is still
							// running it is just refilled to 4.
							if (nowSelectTimeCount > 0) {
								nowSelectTimeCount = 4;
							}
							else {
								nowSelectTimeCount = 4;
								handler.postDelayed(closeCamFrame_Delay, 1000);
							}

							nowSelectCh = buttonTag;
							if (isMultipleDevice) recordLastDeviceInfoByPos(nowSelectCh);
						}
						else {
							H264Decoder.H264Thread_StopUpdate();

							// The single view came from a double tap, so the saved split layout is
							// restored. lastViewNum counts the views that were shown and becomes
							// the split count again.
							if (lastViewFromTouch && lastViewNum != 0) {
								lastViewFromTouch = false;
								Log.i("DeviceView", "lastViewFromTouch FALSE");
								currentSplitViewCount = lastViewNum;
								splitPageNumber = lastSplitPage;
								for (int index = 0; index < 36; index++) {
									if (lastViewIsShow[index]) {
										if (isPortrait) objArrayView[index].setCurrentSplitPortrait(currentSplitViewCount, lastViewPos[index]);
										else objArrayView[index].setCurrentSplitLandscape(currentSplitViewCount, lastViewPos[index]);

										objArrayView[index].is_Show = true;
										m_frame_screen_width = objArrayView[index].w;
										m_frame_screen_height = objArrayView[index].h;
										MapCtrl.setChannelWidthHeight(objArrayView[index].w, objArrayView[index].h);
									}
									else {
										objArrayView[index].is_Show = false;
									}
								}
								m_rtsp_res = getRTSPResolution(currentSplitViewCount);
								resetZoomParameter();
								// && binds tighter than ||, so this reads as !isMultipleDevice &&
								// (m_is_SbT_MD || m_is_MD_to_1D).
								if (!isMultipleDevice && m_is_SbT_MD || !isMultipleDevice && m_is_MD_to_1D) {
									if (m_is_SbT_MD || m_is_MD_to_1D) {
										DeviceContent dev_content = getDeviceContent("Custom/Multiple");
										last_dev_type = dev_content.dev_type;
										lastDevice_name = dev_content.dev_name;
										lastServer_name = dev_content.server_name;
										if (is_recvAudio) {
											is_recvAudio = false;
											MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
											if (m_is_rtsp) closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
										}
										isMultipleDevice = true;
										m_group_id = 0;
										m_dvr_url = "";
										m_qr_code = "";

										m_default_view = 4;
										m_number_of_cameras = 32;
										m_gpsTextView.setText("");
										devicePicker.setSelection(0, true);
										m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
										dvr_Btn_title = "Custom/Multiple";
										disableUIButton(m_number_of_cameras);
										m_is_rtsp = false;
										// When sending audio, input on every device is switched
										// off first and then set to is_sendAudio again.
										if (is_sendAudio) SetALLMultipleDeviceAudioInput(false);
										SetALLMultipleDeviceAudioInput(is_sendAudio);
										setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
									}
									showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
									recordLastDeviceInfoByPos(lastFocusPos);
									changeMD_channels();
								}
								if (isMultipleDevice || !isMultipleDevice && !isIPCAM_Device(m_dev_type)) {
									changePageForRTSPLiveCHs();
								}
								lastViewNum = 0;
								lastSplitPage = 0;
								checkCh();
							}
							else {
								Log.i("DeviceView", "lastViewFromTouch TRUE");
								lastViewFromTouch = true;
								lastViewNum = 0;
								// Snapshot of which views are shown and their positions, taken
								// before switching to one view. lastViewNum ends as the number
								// shown.
								for (int index = 0; index < 36; index++) {
									if (objArrayView[index].is_Show) {
										lastViewIsShow[index] = true;
										lastViewPos[index] = objArrayView[index].now_pos;
										lastViewNum++;
									}
									else {
										lastViewIsShow[index] = false;
									}
								}
								resetZoomParameter();
								if (isMultipleDevice) {
									m_is_MD_to_1D = true;
									m_needResetEventPageforMDto1D = true;
									int dvr_index = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
									DeviceContent dev_content;
									// When IsDeviceConnected reports 0 for the focused DVR and its
									// type is "DVR/CMS Server", the content is looked up by its
									// server name instead.
									if (MapCtrl.IsDeviceConnected(lastFocusDvrName) == 0 && "DVR/CMS Server".equals(lastFocusDvrType)) {
										dev_content = getDeviceContent(lastFocusServerName);
									}
									else {
										dev_content = getDeviceContent(lastFocusDvrName);
									}
									last_dev_type = dev_content.dev_type;
									lastDevice_name = dev_content.dev_name;
									lastServer_name = dev_content.server_name;
									lastSplitPage = splitPageNumber;
									devicePicker.setSelection(dvr_index, true);
									if (isPlayBack) {
										dev_content = getDeviceContent(lastFocusDvrName);
										if ("DVR/CMS Server".equals(dev_content.dev_type)) {
											MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
										}
										MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
									}
									if (MapCtrl.IsDeviceConnected(currentDevices[buttonTag].cms_server) == 0 && "DVR/CMS Server".equals(currentDevices[buttonTag].dev_type)) {
										dvr_Btn_Function_for_MD_SbT(dvr_index, currentDevices[buttonTag].cms_server, currentDevices[buttonTag].ch);
									}
									else {
										dvr_Btn_Function_for_MD_SbT(dvr_index, currentDevices[buttonTag].dev_name, currentDevices[buttonTag].ch);
									}
								}
								else {
									closeALLRTSPLiveCH(dvr_Btn_title, 1 << buttonTag);
									if (isPlayBack) {
										DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
										if ("DVR/CMS Server".equals(dev_content.dev_type)) {
											MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
										}
										MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
									}
									showOnlyView(buttonTag);
									if (m_is_rtsp && !isPlayBack && !isIPCAM_Device(m_dev_type)) {
										if (!RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1 << buttonTag, false, isPlayBack, m_rtsp_res, true)) {
											SendRTSPLiveCH_URLCmd(m_device_data, 1 << buttonTag, m_rtsp_res, m_switchable, false, isPlayBack);
										}
									}
								}
							}
							nowSelectTimeCount = 0;
							H264Decoder.H264Thread_StartUpdate();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("DeviceView", "### Move");
				if (!isPortrait && (y < touch_top_y_height || y > ActivityCommonAction.DM_WIDTH - touch_bottom_y_height)) resetViewTimeCount();
				if (currentSplitViewCount == 1 && !isPTZBAR()) {
					System.out.println("currentSplitViewCount " + currentSplitViewCount);
					// Horizontal offset from where the finger went down. It is read on ACTION_UP
					// to decide a page change.
					new_x = x - lastCamViewX;
					haveMove = true;
					if (isPortrait) objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4, (int) new_x, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					else objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio), ActivityCommonAction.DM_WIDTH, (int) new_x + ActivityCommonAction.DM_HEIGHT / 2 - (int) ((ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2)), 0));
				}
				else if (currentSplitViewCount == 4 || currentSplitViewCount == 9 || currentSplitViewCount == 16) {
					new_x = x - lastCamViewX;
					haveMove = true;
					resetZoomParameter();
					// Grid side is the square root of the split count: 4 gives 2, 9 gives 3 and 16
					// gives 4.
					int width_count = (int) Math.sqrt(currentSplitViewCount), height_count = (int) Math.sqrt(currentSplitViewCount);
					if (isPortrait) {
						if (isMultipleDevice) {
							int start = currentSplitViewCount * splitPageNumber;
							for (int row = 0; row < height_count; row++) {
								for (int col = 0; col < width_count; col++) {
									// Multi-device pages use consecutive views from count * page.
									// With a 9-way split on page 2, start is 18, and row 1, col 2
									// gives view 18 + 3 + 2 = 23.
									int ch = (row * width_count) + start + col;
									objArrayView[ch].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[ch].w, objArrayView[ch].h, (int) new_x + objArrayView[ch].w * col, objArrayView[ch].y));
								}
							}
						}
						else {
							// Maps each grid slot to the view showing it. Every shown view must
							// have now_pos in 0 to count - 1, or the array index fails.
							int[] pos = new int[currentSplitViewCount];
							for (int index = 0; index < 36; index++) {
								if (objArrayView[index].is_Show) pos[objArrayView[index].now_pos] = index;
							}

							for (int row = 0; row < height_count; row++) {
								for (int col = 0; col < width_count; col++) {
									int ch = (row * width_count) + col;
									objArrayView[pos[ch]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[ch]].w, objArrayView[pos[ch]].h, (int) new_x + objArrayView[pos[ch]].w * col, objArrayView[pos[ch]].y));
								}
							}
						}
					}
					else {
						int width_x = ActivityCommonAction.DM_HEIGHT / 2 - (int) ((ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2));
						if (isMultipleDevice) {
							int start = currentSplitViewCount * splitPageNumber;
							for (int row = 0; row < height_count; row++) {
								for (int col = 0; col < width_count; col++) {
									int ch = (row * width_count) + start + col;
									objArrayView[ch].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[ch].w, objArrayView[ch].h, (int) new_x + width_x + objArrayView[ch].w * col, objArrayView[ch].y));
								}
							}
						}
						else {
							int[] pos = new int[currentSplitViewCount];
							for (int index = 0; index < 36; index++) {
								if (objArrayView[index].is_Show) pos[objArrayView[index].now_pos] = index;
							}

							for (int row = 0; row < height_count; row++) {
								for (int col = 0; col < width_count; col++) {
									int ch = (row * width_count) + col;
									objArrayView[pos[ch]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[pos[ch]].w, objArrayView[pos[ch]].h, (int) new_x + width_x + objArrayView[pos[ch]].w * col, objArrayView[pos[ch]].y));
								}
							}
						}
					}
				}
				else {
					resetZoomParameter();
				}
				break;
			}
		} catch (Exception e) {}
		return true;
	}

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

	private String[] getAllDeviceName(String[] dvrItems, boolean is_first) {
		if (is_first == false) {
			allCountries_LOCK.lock();
			if (allCountries != null) {
				int size = allCountries.size();
				if (size > 0) {
					// Entry 0 of allCountries is the multiple-device slot, so the names are copied
					// from index 1 on and the array is one shorter than the list. A list holding
					// only that slot gives an empty array, and a null list returns dvrItems
					// unchanged.
					dvrItems = new String[size - 1];
					for (int i = 1; i < size; i++) {
						dvrItems[i - 1] = allCountries.get(i).dev_name;
					}
				} else {
					dvrItems = null;
				}
			}
			allCountries_LOCK.unlock();
		} else {
			DataBase db = new DataBase(this);
			int size = db.GetDevicesCount();
			dvrItem_LOCK.lock();
			if (size > 0) {
				// The array is sized one below the database count, and getDBDeviceNameList fills
				// it in place. A count of zero yields null rather than an array.
				dvrItems = new String[size - 1];
				db.getDBDeviceNameList(dvrItems, false);
			} else {
				dvrItems = null;
			}
			dvrItem_LOCK.unlock();
			db.close();
		}
		return dvrItems;
	}

	private AlertDialog selectDVRDevice_alertDialog(boolean is_first) {
		m_dvrItems = getAllDeviceName(m_dvrItems, is_first);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.SELECT_DVR_DEVICE);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setItems(m_dvrItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_nowSelectDVR_index = which;
				// A pick from the list always replays the chosen device, even if it is the one
				// already shown.
				viewTimeCount = -50;
				ch_Btn_Function();// Play this device each time!
			}
		});
		ad.setNegativeButton(getResources().getText(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return (ad.create());
	}

	private void Set_Funtion_BTN() {
		split_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				split_Btn_Function();
			}
		});

		chView_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In landscape a click also restarts the bar timer and, if the controls are
				// hidden, shows them and schedules resetTimerView_Delay after one second.
				if (isPortrait == false) {
					viewTimeCount = 4;
					if (FrameLayout01.isShown() == false) {
						setHiddenView(false);
						TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
					}
				}
				if (isMultipleDevice == true) {
					if (nowSelectCh != -1) {
						LinearLayout tmpView = chView;
						if (isPortrait == false) {
							tmpView = chViewLand;
						}
						// The dialog is shown while the channel view is hidden. Otherwise the view
						// is hidden and the dialog index is reset to -1. Showing the dialog does
						// not change the view's visibility, so only one branch acts per click.
						if (tmpView.getVisibility() == View.INVISIBLE) {
							m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(false);
							m_selectDeviceAlertDlg.show();
						}
						if (tmpView.getVisibility() == View.VISIBLE) {
							tmpView.setVisibility(View.INVISIBLE);
							m_nowSelectDVR_index = -1;
						}
					}
				} else {
					ch_Btn_Function();
				}
			}
		});

		back_mainBar_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBarMode(1);
				is_gotoCust_page = false;
				is_goto_page = false;
			}
		});

		back_mainBar2_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBarMode(2);
				is_setPreset_page = false;
			}
		});

		back_mainBar3_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBarMode(2);
				is_clearPreset_page = false;
			}
		});

		back_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_back_btn_press blocks repeated back clicks while a back action is already
				// under way.
				if (m_back_btn_press == false) {
					back_Btn_Function();
				}
			}
		});

		audioSend_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioSend_Btn_Function();
			}
		});

		audioRecv_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioRecv_Btn_Function();
			}
		});

		screenPrint_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenPrint_Btn_Function();
			}
		});

		SearchByTime_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchByTime_Btn_Function();
			}
		});

		SearchByEvent_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchByEvent_Btn_Function();
			}
		});

		alarmIO_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarmIO_Btn_Function();
			}
		});

		ptz_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetZoomParameter();
				ptz_Btn_Function();
			}
		});

		ptzCtrl_backToBar1_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_backToBar1_Btn_Function();
			}
		});

		ptzCtrl_setPreset_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_SetPreset_Btn_Function();
			}
		});

		ptzCtrl_clearPreset_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_ClearPreset_Btn_Function();
			}
		});

		ptzCtrl_Goto_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_Goto_Btn_Function();
				is_goto_page = true;
			}
		});

		ptzCtrl_goToptzBar1_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_goToptzBar1_Btn_Function();
			}
		});

		ptzCtrl_backToptzBar0_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_backToptzBar0_Btn_Function();
			}
		});

		// Goto
		ptz_Goto_Ok_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input skips the PTZ command, but the bar still returns to its page. The
				// field is cleared before the command is sent.
				if (!(ptz_Goto_Text.getText().toString().equals(""))) {
					int position_number = Integer.parseInt(ptz_Goto_Text
							.getText().toString());
					ptz_Goto_Text.setText("");
					ptzCtrl_gotoSide(position_number);
				}
				selectBarMode(1);
				is_gotoCust_page = false;
				if(isPortrait == false){
					setHiddenView(true);
				}
			}
		});

		// Set Preset
		ptz_SetPreset_Ok_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(ptz_SetPreset_Text.getText().toString().equals(""))) {
					int position_number = Integer.parseInt(ptz_SetPreset_Text
							.getText().toString());
					ptz_SetPreset_Text.setText("");
					ptzCtrl_setPositionNumber(position_number);
				}
				// The set and clear preset pages both return to bar 2, while goto returns to bar
				// 1.
				selectBarMode(2);
				is_setPreset_page = false;
			}
		});

		// Clear preset
		ptz_ClearPreset_Ok_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(ptz_ClearPreset_Text.getText().toString().equals(""))) {
					int position_number = Integer
							.parseInt(ptz_ClearPreset_Text.getText().toString());
					ptz_ClearPreset_Text.setText("");
					ptzCtrl_clearPositionNumber(position_number);
				}
				selectBarMode(2);
				is_clearPreset_page = false;
			}
		});

		playback_gotoMain_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_gotoMain_Btn_Function();
			}
		});

		playback_Rewind_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Rewind_Btn_Function();
			}
		});

		playback_Forward_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Forward_Btn_Function();
			}
		});

		playback_ForwardToEnd_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_ForwardToEnd_Btn_Function();
			}
		});

		playback_PlayAndPause_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_PlayAndPause_Btn_Function();
			}
		});

		playback_Stop_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Stop_Btn_Function();
			}
		});

		playback_GoBack_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Backward5s_Btn_Function();
			}
		});

		// The seventh PTZ button opens the custom goto page instead of sending a move.
		ptz_BtnBtn[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_callGoto_Btn_Function();
				viewTimeCount = -100;
				is_gotoCust_page = true;
				is_goto_page = false;
			}
		});
	}

	private void devicePicker(String dev_name, String dev_type,
			boolean isListChange) {
		int pos = 0;
		ArrayList<String> devices = new ArrayList<String>();
		allCountries_LOCK.lock();
		// The list is rebuilt only for types other than "DVR/CMS Server". For that type the
		// existing list is kept, and it must already be non-null for the loop below.
		if (isListChange) {
			if (dev_type.equals("DVR/CMS Server") == false) {
				if (allCountries != null) {
					allCountries.clear();
					allCountries = null;
				}
				allCountries = new ArrayList<DeviceContent>();
			}
			if (dev_type.equals("DVR/CMS Server") == false) {
				UpdatePickerListNameFromDataBase();
			}
		}
		// Index 0 always shows the multiple-device label instead of its stored name. If several
		// entries match dev_name, pos ends on the last one.
		for (int i = 0; i < allCountries.size(); i++) {
			if (i == 0) {// for multiple-device;
				devices.add(ActivityCommonAction
						.getResString(R.string.STR_MULTIPLE_DEVICE_NAME));
			} else {
				devices.add(allCountries.get(i).dev_name);
			}
			if (dev_name.equals(allCountries.get(i).dev_name)) {
				pos = i;
			}
		}
		allCountries_LOCK.unlock();

		// for select_device message in main page----
		m_dvrItems = getAllDeviceName(m_dvrItems, false);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, devices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		devicePicker.setAdapter(adapter);
		// While switching from multiple device to one device, the current spinner position is left
		// alone so that it does not fire a selection for pos.
		if (m_is_MD_to_1D == false) {
			devicePicker.setSelection(pos, true);
		}

		devicePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int DVR_Select, long id) {
				// Position 0 is the multiple-device entry. In search or MD-to-1D mode it only
				// restores the saved multi-view state. Otherwise it opens like any other device.
				if (DVR_Select == 0) {
					if (m_is_SbE_MD == true || m_is_SbT_MD == true
							|| m_is_MD_to_1D == true) {
						if (lastSelectDevice != 0) {// not already Multiple
													// Device.
							if (m_is_MD_to_1D == true) {
								// The saved split state is restored only when a single view was
								// reached by touch. Any other case just records the selection.
								if (currentSplitViewCount == 1
										&& lastViewFromTouch == true) {// just
																		// for
																		// MD_1D
																		// mode
									resetZoomParameter();
									// Audio output is turned off on the focused channel before
									// leaving it, and an RTSP stream on that channel is closed as
									// well.
									if (is_recvAudio == true) {
										is_recvAudio = false;
										MapCtrl.SetAudioOutput(false, dvr_Btn_title,
												mainChannel);
										if (m_is_rtsp == true) {
											closeRtspLiveVideo(dvr_Btn_title,
													mainChannel, true, false);
										}
									}
									DeviceContent dev_content = getDeviceContent("Custom/Multiple");
									last_dev_type = dev_content.dev_type;
									lastDevice_name = dev_content.dev_name;
									lastServer_name = dev_content.server_name;
									lastViewFromTouch = false;
									// The split count and page come from the values saved before
									// the single view. lastViewNum is cleared below once it has
									// been consumed.
									currentSplitViewCount = lastViewNum;
									splitPageNumber = lastSplitPage;
									isMultipleDevice = true;
									m_group_id = 0;
									m_dvr_url = "";
									m_qr_code = "";
									m_default_view = 4;
									m_number_of_cameras = 32;
									devicePicker.setSelection(0, true);
									nowSelectDevice = 0;
									m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
									dvr_Btn_title = "Custom/Multiple";
									disableUIButton(m_number_of_cameras);
									m_gpsTextView.setText("");
									// Sending is first stopped on every channel and then set again
									// from is_sendAudio, so all multiple-device channels end in
									// the same send state.
									if (is_sendAudio == true) {// Close send
																// audio for All
																// MD Channels
										SetALLMultipleDeviceAudioInput(false);
									}
									SetALLMultipleDeviceAudioInput(is_sendAudio);
									setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE
											.get_value(), true);
									showSplitForMultipleDevice(splitPageNumber,
											currentSplitViewCount, -1);
									recordLastDeviceInfoByPos(lastFocusPos);
									changeMD_channels();
									// Only the time-search and MD-to-1D flags are cleared here;
									// m_is_SbE_MD keeps its value.
									m_is_SbT_MD = false;
									m_is_MD_to_1D = false;
									lastSelectDevice = DVR_Select;
									lastViewNum = 0;
									checkCh();
									changePageForRTSPLiveCHs();
								} else {
									nowSelectDevice = DVR_Select;
									lastSelectDevice = DVR_Select;
								}
							}
						}
					} else {
						dvr_Btn_Function(DVR_Select, "Custom/Multiple");
					}
				} else {
					String dvr_btn_title = devicePicker.getSelectedItem()
							.toString();
					dvr_Btn_Function(DVR_Select, dvr_btn_title);
				}
				// This is posted on every selection, including the position-0 paths that change
				// nothing, with the selected index as arg1.
				waitDevicePickerChangeName_Handler
						.sendMessage(waitDevicePickerChangeName_Handler
								.obtainMessage(
										98764,
										DVR_Select, 0));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void desLabel_anim() {
		// The label is made visible only so the animation can start. It is then set invisible, so
		// Android draws it only while the animation runs and it stays hidden afterwards.
		desLabel.setVisibility(View.VISIBLE);
		desLabel.setAnimation(alpha);
		desLabel.startAnimation(alpha);
		desLabel.setVisibility(View.INVISIBLE);
	}

	private void searchByTime(final TimeSearchInfo timeInfo, final boolean b_trigger_auto_close_playback)
	{
		for (int i = 0; i < 36; i++)
		{
			// In multi-device mode currentDevices must hold at least 36 entries, and each
			// placeholder is chosen by the slot's channel rather than by the slot index.
			if (isMultipleDevice && currentDevices != null)
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			}
			else
			{
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			}

		}
		// This shares the caller's array rather than copying it, so later edits to
		// timeInfo.m_ch_bits show through here.
		m_ch_bits = timeInfo.m_ch_bits;
		m_year = timeInfo.m_year;
		m_month = timeInfo.m_month;
		m_day = timeInfo.m_day;
		m_hour = timeInfo.m_hour;
		m_minute = timeInfo.m_minute;
		m_second = timeInfo.m_second;
		m_sendPlaybackCmd = false;
		// Both results stay -1 and m_sendPlaybackCmd stays false until the worker thread below has
		// issued its commands.
		m_openPBResult = -1;
		m_sendPBResult = -1;

		SearchBy();
		setPlayBack(true);
		checkCh();
		m_is_SbT = true;
		m_is_pb_normal_play = true;
		startAnimating.sendMessage(startAnimating.obtainMessage());

		if (!isMultipleDevice && m_is_rtsp)
		{
			setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
		}
		else if (isMultipleDevice && currentDevices[lastFocusPos].is_rtsp)
		{
			setMainBarBtnStateForRTSPDVR(currentDevices[lastFocusPos].dev_name, currentDevices[lastFocusPos].dev_type,
				currentDevices[lastFocusPos].is_rtsp);
		}

		new Thread()
		{
			public void run()
			{
				// This covers only the slots on the current split page. A 4-way split on page 2
				// covers slots 8 to 11.
				int start = currentSplitViewCount * splitPageNumber;
				int end = start + currentSplitViewCount;

				if (isMultipleDevice)
				{
					ArrayList<String> list = new ArrayList<String>();
					for (int i = start; i < (end); i++)
					{
						// A device can fill several slots, so each name is handled once.
						if (!list.contains(currentDevices[i].dev_name))
						{
							list.add(currentDevices[i].dev_name);

							if (!isIPCAM_Device(currentDevices[i].dev_type))
							{
								boolean b_supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
								if (   currentDevices[i].is_rtsp 
									&& b_supportRtsp 
									)
								{
									final CurrentDevice device = currentDevices[i];
									final int ch_bits = getSearchByTimeChs(device.dev_name);
									closeRtspLiveVideo(device.dev_name);
									new Thread()
									{
										public void run()
										{
											MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
											MapCtrl.ConnectToDevice(device.dev_name, true, true);
											WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
										}
									}.start();
								}
							}
						}
					}

					// m_ch_bits is indexed by the device's position in list, not by its view slot.
					// Entry 0 belongs to the first distinct device name met on this page.
					for (int i = 0; i < list.size(); i++)
					{
						String dev_name = list.get(i);
						Log.i("DeviceView", "================ searchByTime list " + "dev_name=" + dev_name + " m_ch_bits[i]=" + m_ch_bits[i]);

						DeviceContent dev_content = getDeviceContent(dev_name);
						
						// A device under a CMS server needs the normal-play flag on the server as
						// well as on itself.
						if ("DVR/CMS Server".equals(dev_content.dev_type))
						{
							MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						}
						MapCtrl.setPlaybackFlags(dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

						DataBase db = new DataBase(DeviceView.this);
						int dvr_index = db.getDeviceIndexByName(dev_name);
						DeviceData deviceData = db.getDeviceData(dvr_index);
						db.close();
						
						if (isIPCAM_Device(deviceData.m_dev_type))
						{
							closeRtspLiveVideo(deviceData.m_dev_name);
						}
						else if (!deviceData.m_rtsp || !MapCtrl.IsDeviceSupportRtsp(dev_name))
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, m_ch_bits[i],
								(byte) 0xf, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
								(short) m_minute, (short) m_second);

							m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
						}
					}
				}
				else
				{
					DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
					if ("DVR/CMS Server".equals(dev_content.dev_type))
					{
						MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					}
					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

					if (m_is_rtsp)
					{
						closeRtspLiveVideo(dvr_Btn_title);
						// Playback is opened at once only when the connection state is 3. Any
						// other state reconnects in playback mode and waits in WAIT_Data before
						// the optional auto-close.
						if (MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3L)
						{
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0],
								(byte) 0xf, (short) m_year, (short) m_month, (short) m_day,
								(short) m_hour, (short) m_minute, (short) m_second);
		
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, Message_H.PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
							if (b_trigger_auto_close_playback)
							{
								autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
							}
						}
						else
						{
							new Thread()
							{
								public void run()
								{
									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, m_ch_bits[0]);
									if (b_trigger_auto_close_playback)
									{
										autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
									}
								}
							}.start();
						}
					}
					else
					{
						m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0],
							(byte) 0xf, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
							(short) m_minute, (short) m_second);
	
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, Message_H.PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
						if (b_trigger_auto_close_playback)
						{
							autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
						}
					}
				}

				// This runs after the direct opens but does not wait for the nested RTSP threads,
				// so those may still be connecting when animation stops.
				m_sendPlaybackCmd = true;

				stopUpdateView = false;
				stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			}

		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		shouldAutorotateToInterfaceOrientation(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i("DeviceView", "onKeyDown()");
			// Back is always consumed, and while m_back_btn_press is set a repeated press does
			// nothing.
			if (!m_back_btn_press)
			{
				back_Btn_Function();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The field starts true, so checkStatus runs only when resuming after a pause, not on the
		// first start.
		if (!m_isUIActive)
		{
			m_isUIActive = true;
			checkStatus();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_isUIActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 (RESULT_CANCELED) clears every search flag and returns before the request
		// code is looked at.
		switch (resultCode)
		{
		case 0:
			m_is_SbT_MD = false;
			m_is_SbE_MD = false;
			m_is_SbE = false;
			m_is_SbT = false;
			m_is_pb_normal_play = false;
			m_return = true;
			resetViewTimeCount();
			H264Decoder.H264Thread_StartUpdate();
			return;
		}
		switch (requestCode)
		{
		case 0: /* SbE */
			Bundle bundle = data.getExtras();
			/* Channel ID */
			final int ch = bundle.getInt("ch");
			/* Channel Select Index */
			final int select = bundle.getInt("Select");
			m_is_SbE = true;
			m_is_pb_normal_play = true;
			m_return = true;

			SearchBy();

			if (isMultipleDevice)
			{
				m_is_SbE_MD = true;
				
			}
			else
			{
				m_is_SbE_MD = false;
				showSplit(0, 1);
				showCh(ch, 0);
			}

			checkCh();

			setPlayBack(true);

			if (!isMultipleDevice)
			{
				startAnimating.sendMessage(startAnimating.obtainMessage());

				if (m_is_rtsp)
				{
					closeRtspLiveVideo(dvr_Btn_title);
					new Thread()
					{
						public void run()
						{
							MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
							MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
							WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, select, -1);
						}
					}.start();
				}
				else
				{
					new Thread()
					{
						public void run()
						{
							MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) select);
							MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);

							stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
			
							m_is_pb_normal_play = true;
							DeviceContent dev_content = getDeviceContent(dvr_Btn_title);
							if ("DVR/CMS Server".equals(dev_content.dev_type))
							{
								MapCtrl.setPlaybackFlags(dev_content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
							}
							MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						}
	
					}.start();
				}
			}
			else
			{
				DeviceContent dev_content = getDeviceContent(lastFocusDvrName);
				last_dev_type = dev_content.dev_type;
				lastDevice_name = dev_content.dev_name;
				lastServer_name = dev_content.server_name;

				int dev_index;
				// Devices under a CMS server are found through the rebuilt picker list, and the
				// others by their database index.
				if (dev_content.dev_type.equals("DVR/CMS Server"))
				{
					allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev_content.server_name, "CMS Server");
					dev_index = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
					devicePicker(dev_content.dev_name, dev_content.dev_type, false);
				}
				else
				{
					DataBase db = new DataBase(this);
					dev_index = db.getDeviceIndexByName(lastFocusDvrName);
					db.close();
					devicePicker.setSelection(dev_index, true);
				}
				dvr_Btn_Function_for_MD_SbE(dev_index, lastFocusDvrName, ch, select);
				if ("DVR/CMS Server".equals(last_dev_type))
				{
					MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

				if (m_is_rtsp)
				{
					closeRtspLiveVideo(lastDevice_name);
					new Thread()
					{
						public void run()
						{
							MapCtrl.SetRtspPlaybackFlag(lastDevice_name, true);
							MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
							WAIT_Data(lastDevice_name, Rtsp_PB.SbE, select, -1);
						}
					}.start();
				}
			}
			break;
			
		case 1: /* SbT */
			stopUpdateView = true;

			bundle = data.getExtras();
			int tmp_bits[] = bundle.getIntArray("ch_bits");
			m_return = true;
			m_time_search_info.m_ch_bits = tmp_bits;
			m_time_search_info.m_year = (short) bundle.getInt("year");
			m_time_search_info.m_month = (short) bundle.getInt("month");
			m_time_search_info.m_day = (short) bundle.getInt("day");
			m_time_search_info.m_hour = (short) bundle.getInt("hour");
			m_time_search_info.m_minute = (short) bundle.getInt("minute");
			// Seconds are not returned by the search screen, so playback starts on the whole
			// minute.
			m_time_search_info.m_second = 0;

			// False means a time search from this screen never schedules auto-close.
			searchByTime(m_time_search_info, false);
			break;
		case 2:
			m_return = true;
			break;
		}
		H264Decoder.H264Thread_StartUpdate();
	}

	private void playSearchByEventForMultipleDevice(final int ch, final int seletIndex)
	{
		SearchBy();

		showSplit(0, 1);
		showCh(ch, 0);

		setPlayBack(true);

		checkCh();

		DataBase db = new DataBase(DeviceView.this);
		int dvr_index = db.getDeviceIndexByName(dvr_Btn_title);
		final DeviceData deviceData = db.getDeviceData(dvr_index);
		db.close();

		if (deviceData.m_rtsp)
		{
			new Thread()
			{
				public void run()
				{
					startAnimating.sendMessage(startAnimating.obtainMessage());
					MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
					MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

					// The control link must be ready before WAIT_Data asks for event playback.
					WAIT_Ctrl(deviceData);

					WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, seletIndex, -1);
				}
			}.start();
		}
		else
		{
			MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) seletIndex);

			MapCtrl.SetPlaybackCmd(dvr_Btn_title, Message_H.PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
		}

	}

	private void getImgChBitmap()
	{
		// The array is allocated once, but all 36 resources are decoded again on every call.
		if (ImgCH_Bitmap == null)
			ImgCH_Bitmap = new Bitmap[36];
		if (ImgCH_Bitmap != null)
		{
			for (int i = 0; i < 36; i++)
			{
				ImgCH_Bitmap[i] = readBitMap(this, Image_CH[i]);
			}
		}

	}

	public static Bitmap readBitMap(Context context, int resId)
	{
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try
		{
			return BitmapFactory.decodeStream(is, null, opt);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The whole release runs under ImageCH_LOCK. Each slot's drawable is cleared, so no view keeps
	 * drawing a recycled bitmap. Afterwards ImgCH_Bitmap is null, and getImgChBitmap must run
	 * again before searchByTime.
	 */
	private void recycleImgChBitmap()
	{
		ImageCH_LOCK.lock();
		if (ImgCH_Bitmap != null)
		{
			for (int i = 0; i < 36; i++)
			{
				if (ImgCH_Bitmap[i] != null && !ImgCH_Bitmap[i].isRecycled())
					ImgCH_Bitmap[i].recycle();
				ImgCH_Bitmap[i] = null;
				objArrayView[i].img.setImageDrawable(null);
			}
			ImgCH_Bitmap = null;
		}

		if (ImgCH_Portrait != null)
		{
			for (int i = 0; i < 36; i++)
			{
				if (ImgCH_Portrait[i] != null && !ImgCH_Portrait[i].isRecycled())
					ImgCH_Portrait[i].recycle();
				ImgCH_Portrait[i] = null;
			}
			ImgCH_Portrait = null;
		}

		if (ImgCH_Landscape != null)
		{
			for (int i = 0; i < 36; i++)
			{
				if (ImgCH_Landscape[i] != null && !ImgCH_Landscape[i].isRecycled())
					ImgCH_Landscape[i].recycle();
				ImgCH_Landscape[i] = null;
			}
			ImgCH_Landscape = null;
		}
		ImageCH_LOCK.unlock();
	}

	private void setTimerViewCount()
	{
		// The hide timer runs only in landscape.
		if (isPortrait)
			return;

		// The post-decrement compares the old count with 0 but the new count with -50. Starting at
		// 2, the ticks at 2 and 1 repost, and the tick at 0 drops the count to -1 and hides the
		// view without reposting. Counts of -49 or lower keep reposting and never hide.
		if (viewTimeCount-- <= 0 && viewTimeCount > -50)
		{
			setHiddenView(true);
		}
		else
		{
			if (viewTimeCount <= -50)
			{
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
			else
			{
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
	}
	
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
				
				deviceContent_LOCK.lock();
				if (!devTable_tmp.containsKey(this_dev_name))
					devTable_tmp.put(this_dev_name, pickerContent);
				deviceContent_LOCK.unlock();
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
				
				// Clamp the target scale to between default_W_ZOOM_SCALE and 8 times it. The float equality
				// tests below depend on this clamp returning one of those bounds exactly.
				m_now_ScaleFactor = Math.max(default_W_ZOOM_SCALE, Math.min(m_now_ScaleFactor, default_W_ZOOM_SCALE*8.00f));
				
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
}

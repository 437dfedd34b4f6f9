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

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	/**
	 * This is an inner class, not a static one, so each instance keeps a reference to its
	 * DeviceView. Strings start empty rather than null, so methods can be called on them before
	 * they are filled.
	 */
	class CurrentDevice {
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0;
		long tmp_PB_time = 0;
		long last_PB_time = 0;
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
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
	private ImageButton ptz_Btn;
	private ImageButton Zoomin_Btn, Zoomout_Btn, Focusin_Btn, Focusout_Btn, Irisin_Btn, IrisOut_Btn, audioRecv_Btn, audioSend_Btn, alarmIO_Btn;
	private ImageButton SearchByTime_Btn, SearchByEvent_Btn;
	private ImageButton playback_ForwardToEnd_Btn, playback_Forward_Btn, playback_GoBack_Btn, playback_PlayAndPause_Btn, playback_Rewind_Btn, playback_Stop_Btn, playback_gotoMain_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn, ptzCtrl_Goto_Btn, ptzCtrl_SEQ_Btn, ptzCtrl_backToBar1_Btn, ptzCtrl_backToptzBar0_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_goToptzBar1_Btn, ptzCtrl_setPreset_Btn;
	
	private ImageButton[] chButton = new ImageButton [32];
	private ImageButton[] chButtonLand = new ImageButton [32];
	/**
	 * Sized from split_Id.length, so split_Id must stay declared above this line; moving it below
	 * is an illegal forward reference in a field initializer. There are 14 ids: one split_1, eight
	 * split_4, three split_9 and two split_16.
	 */
	private ImageButton[] splitButton = new ImageButton[split_Id.length];
	/**
	 * Seven slots for the seven id/drawable pairs in ptz above. Button i uses ptz[2*i] for its id
	 * and ptz[2*i+1] for its drawable, so for i = 6 that is entries 12 and 13.
	 */
	private ImageButton[] ptz_BtnBtn = new ImageButton [7];
	
	private LinearLayout chViewLand;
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
	static Obj_UIImageView [] objArrayView = new Obj_UIImageView[36];
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private ArrayAdapter<String> adapter;
	private DeviceData m_device_data;
	private Obj_UIImageView camFrame;
	private Spinner devicePicker;
	private static TextView labelTimer;
	private TextView desLabel;
	private TextView m_gpsTextView;
	private NotificationManager m_notifyManager;
	
	private int nowSelectDevice;
	private int lastSelectDevice;
	private int nowSelectCh= 0,nowBarMode=0;
	private int mainChannel;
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
	private Handler TimerViewHandler = new Handler();

	private static boolean m_reset_event_page = false;

	private boolean enableTouch;
	private boolean isPlaying;
	private boolean auto_Pan_state = false;
	private boolean SEQ_state = false;
	private boolean lastViewFromTouch;
	public static boolean isPlayBack;
	private boolean haveMove;
	private String lastFocusDvrName;
	private String lastFocusDvrType;
	private String lastFocusServerName;
	private int lastFocusDvrIndex;
	private int lastFocusPos;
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
	static boolean isPlaying_ON;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	
	ArrayList<String> posList ;
	private int m_nowSelectDVR_index;
	private int m_group_id;
	private int m_first_update_channel = -1;
	private int buttonTag;
	private String[] m_dvrItems;
	public CurrentDevice [] currentDevices;
	private int currentSplitViewCount;
	
	private int splitPageNumber = 0;
	private int viewTimeCount;
	private int nowSelectTimeCount;
	private Bitmap[] ImgCH_Bitmap;
	private int m_gps_textview_x = 0;
	private int m_gps_textview_y = 0;
	private int m_gps_textview_w = 0;
	private int m_gps_textview_h = 0;
	private int lastSplitPage;
	
	private boolean is_disconnecting;
	
	private boolean m_isUIActive = true;
	private AlertDialog m_alertDlg = null;
	private Animation alpha;
	private LinearLayout bar;

	/**
	 * These locks are static, so they guard state across all instances. They are reentrant, so the
	 * holding thread may lock again, but it must unlock once per lock call.
	 */
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
	static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	
	public boolean m_return;
	/**
	 * This is a boxed Boolean, so setting it to null would make any if-test on it throw
	 * NullPointerException.
	 */
	public static Boolean isMultipleDevice = false;
	private boolean is_sendAudio;
	private boolean is_recvAudio;
	
	// hidden gesture
	private int touch_top_y_height;
	private int touch_bottom_y_height;
	
	private TimeSearchInfo m_time_search_info = new TimeSearchInfo();
	
	private long m_openPBResult = 1L;
	private long m_sendPBResult = 1L;
	private boolean m_sendPlaybackCmd = false;
	
	static int m_year = 0;
	static int m_month = 0;
	static int m_day = 0;
	static int m_hour = 0;
	static int m_minute = 0;
	static int m_second = 0;
	
	private String m_dev_type;
	private String m_sys_date_format;
	public static String dvr_Btn_title;
	/**
	 * These blank finals get no value here, so every constructor must assign each one exactly once
	 * or the class will not compile. The same holds for the three below and for the zoom scale
	 * limits.
	 */
	final int MSG_UPDATE_IMAGE;
	final int MSG_UPDATE_CAMERA_TITLE;
	final int MSG_UPDATE_GPS;
	final int MSG_DEVICE_FAIL;
	final int MSG_DEVICE_CHANGE;
	final int MSG_CLEAN_IMAGE;
	final int MSG_CONNECT_MULTIPLE_DEVICE;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME;
	final int MSG_CHANGE_PAGE_SbT;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE;
	final int MSG_DISCONNECT_SINGLE_DEVICE;
	final int MSG_RTSP_SBE_PB_TYPE;
	final int MSG_RTSP_SBT_PB_TYPE;
	final int MSG_RTSP_PUSHALARM_PB_TYPE;
	
	AlertDialog m_selectDeviceAlertDlg;
	boolean m_needResetEventPageforMDto1D;

	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	private boolean m_is_SbT;
	private boolean m_is_SbE;
	private boolean m_is_SbE_MD;
	private boolean m_is_pb_normal_play;
	private int goBack_count;
	public boolean stopUpdateView;
	
	ArrayList<String> disconnectedMultipleList;
	ArrayList<String> disconnectedSingleList;
	AlertDialog m_disconnectAlertDlg;
	boolean reconnectNeedWaitDlg;
	AlertDialog m_audioBroadcastAlertDlg;
	
	static boolean exitView = false;
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page= false;
	private boolean is_gotoCust_page= false;
	private boolean is_goto_page= false;
	
	final int MSG_CONNECT_STOP;
	final int MSG_NOT_CONNECT_STOP;
	final int MSG_SERVER_DEVICE_CHANGE;
	
	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;
	private HashMap<String, DeviceContent> devTable_tmp;
	private AlertDialog m_serverDevChangeAlertDlg;
	
	private boolean m_back_btn_press;
	/**
	 * DO PUSH ALARM RECONNECT
	 */
	private boolean m_rtsp_pushAlarmReconnet;
	private int m_switchable;
	/**
	 * RTSP mode
	 */
	private boolean m_is_rtsp;
	private String m_rtsp_res;
	private String m_dvr_url;
	private String m_qr_code;
	
	/**
	 * Like CurrentDevice, each instance keeps a reference to the enclosing DeviceView. child_Data
	 * starts as null and must be set before use.
	 */
	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	};

	private float m_landscape_ratio;
	private final float MAX_ZOOM_SCALE;
	private final float MIN_ZOOM_SCALE;
	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;
	private float last_W_ZOOM_SCALE;
	private float last_H_ZOOM_SCALE;
	public int m_mode;
    private boolean m_is_zooming;
    private boolean m_is_mlutiPoint_action;
	
	private boolean  m_nowCH_has_video_update;
	private String MAX_RES;

	//for video (start)
	private Bitmap[] ImgCH_Portrait;
	private Bitmap[] ImgCH_Landscape;
	//for video (END)
	
	Handler showAlarmNotifyMsgHandler;
	Handler retryPlayAlarmNotifyHandler;
	Handler playAlarmNotifyHandler;
	Handler autoClosePlaybackHandler;
	private int lastSplitPageNumber;
	private int lastCurrentSplitViewCount;
	/**
	 * ArrayBlockingQueue has a fixed capacity. offer returns false and put blocks when a queue is
	 * full, so the producer's choice of call decides whether frames are dropped or the producer
	 * waits.
	 */
	private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;
	float[] matrix_value_tmp;
	ImageView.ScaleType lastScaleType;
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
	float[] matrix_value;
	private Runnable closeCamFrame_Delay;
	Handler waitDevicePickerChangeName_Handler;
	private Runnable resetTimerView_Delay;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;
}

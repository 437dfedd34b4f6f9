package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Shows live or playback video for one device or for several devices in a split grid of up to 36
 * positions. Most of the behaviour sits in the handlers created in the constructor.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	private static TextView labelTimer;

	/**
	 * Indexed by channel in single-device mode and by grid position in multi-device mode. The
	 * frame handler locks on it while refilling the queues.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];

	public static Boolean isMultipleDevice = false;

	public static boolean isPlayBack = false;

	static boolean exitView = false;

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

	private long m_labelTime_sec = 0;

	private String m_dev_type;

	private String m_sys_date_format;

	private int m_default_view = 4;

	private int m_frame_screen_width = 0;

	private int m_frame_screen_height = 0;

	private int m_first_update_channel = -1;

	private int mainChannel;

	private int currentSplitViewCount;

	public static String dvr_Btn_title;

	private int splitPageNumber = 0;

	private int m_group_id = -1;

	private AlertDialog m_alertDlg = null;

	AlertDialog m_disconnectAlertDlg = null;

	private ProgressBar circleProgress;

	private LinearLayout progress_layout;

	private long PB_time;

	/**
	 * 1 until a playback open fails. -1 makes the alarm auto-close loops stop waiting.
	 */
	private long m_openPBResult = 1;
	private long m_sendPBResult = 1;
	/**
	 * The alarm auto-close loops wait in 100 ms steps while this is false.
	 */
	private boolean m_sendPlaybackCmd = false;

	/**
	 * Start time for search by time, passed to the device as short values.
	 */
	static int m_year = 0;
	static int m_month = 0;
	static int m_day = 0;
	static int m_hour = 0;
	static int m_minute = 0;
	static int m_second = 0;

	private Spinner devicePicker;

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
	
	AlertDialog m_selectDeviceAlertDlg = null;

	private TextView m_gpsTextView;

	private ImageButton audioSend_Btn;

	private String lastFocusDvrName;

	private String lastFocusDvrType;

	private int m_nowSelectDVR_index = -1;

	private int lastFocusPos = -1;

	ArrayList<String> posList = new ArrayList<String>();

	public CurrentDevice[] currentDevices = null;

	private Bitmap[] ImgCH_Bitmap = null;

	private boolean is_disconnecting = false;

	private int lastSplitPage = 0;

	private boolean m_is_SbE_MD = false;

	public boolean m_is_SbT_MD = false;

	public boolean m_is_MD_to_1D = false;

	boolean m_needResetEventPageforMDto1D = true;

	public boolean m_return = false;

	private boolean is_sendAudio;

	private int touch_top_y_height = 68;

	private int touch_bottom_y_height = 68;

	ArrayList<String> disconnectedMultipleList = new ArrayList<String>();

	ArrayList<String> disconnectedSingleList = new ArrayList<String>();

	boolean reconnectNeedWaitDlg = true;

	AlertDialog m_audioBroadcastAlertDlg = null;

	private boolean m_is_SbT = false;
	private boolean m_is_SbE = false;
	private boolean m_is_pb_normal_play = false;
	private int goBack_count = 1; 

	public boolean stopUpdateView = false;

	private boolean is_setPreset_page = false, is_clearPreset_page = false, is_gotoCust_page = false,
			is_goto_page = false;

	final int MSG_CONNECT_STOP = 98762;

	final int MSG_NOT_CONNECT_STOP = 98761;

	final int MSG_SERVER_DEVICE_CHANGE = 98760;

	private String lastDevice_name = "";

	private String lastServer_name = "";

	private String last_dev_type = "";

	private HashMap<String, DeviceContent> devTable_tmp = new HashMap<String, DeviceContent>();

	private AlertDialog m_serverDevChangeAlertDlg = null;

	private boolean m_back_btn_press = false;
	private boolean m_rtsp_pushAlarmReconnet = false;
	private int m_switchable = 1;
	private String m_rtsp_res;
	private boolean m_is_rtsp = false;

	final int MSG_RTSP_SBE_PB_TYPE = 9;
	final int MSG_RTSP_SBT_PB_TYPE = 10;
	final int MSG_RTSP_PUSHALARM_PB_TYPE = 11;

	private float m_landscape_ratio = 1.0f;

	private final float MAX_ZOOM_SCALE = 8.0f;
	private final float MIN_ZOOM_SCALE = 1.0f;
	private float default_W_ZOOM_SCALE = 1.0f;
	private float default_H_ZOOM_SCALE = 1.0f;
	private float last_W_ZOOM_SCALE = 1.0f;
	private float last_H_ZOOM_SCALE = 1.0f;

	public int m_mode = 0;

	private boolean m_is_zooming = false, m_is_mlutiPoint_action = false;

	/**
	 * One bitmap per position for each orientation.
	 */
	private Bitmap[] ImgCH_Portrait = new Bitmap[36];
	private Bitmap[] ImgCH_Landscape = new Bitmap[36];

	private boolean m_nowCH_has_video_update = false;

	private String MAX_RES = "1920x1080";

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
	 * Scratch buffer reused for every frame that rescales the matrix.
	 */
	float[] matrix_value_tmp = new float[9];

	/**
	 * Starts at FIT_XY, so the first frame never rescales a matrix.
	 */
	ImageView.ScaleType lastScaleType = ImageView.ScaleType.FIT_XY;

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
				case -4:
					RTSPConnectList.closeRtspLiveVideo(dev_name);
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
					break;
				case 36864:
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
					break;
				case 40960:
					message = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
					break;
				case -1:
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
					gps_lat_text = transform_data(gps.m_latitude, "%03d %02d' %05.2f\" S");
				}
				else
				{
					gps_lat_text = transform_data(gps.m_latitude, "%03d %02d' %05.2f\" N");
				}

				if (gps.m_longitude < 0)
				{
					gps_lon_text = transform_data(gps.m_longitude, "%03d %02d' %05.2f\" W");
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
}

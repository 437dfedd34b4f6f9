package velvitro.tw.com.auviss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	private LinearLayout chView, chViewLand;
	private ImageButton chView_Btn, split_Btn;
	private FrameLayout FrameLayout01;
	private ImageButton ptzCtrl_Goto_Btn, ptzCtrl_clearPreset_Btn,
			ptzCtrl_setPreset_Btn, ptzCtrl_backToBar1_Btn;
	private ImageButton ptz_Btn, audioSend_Btn, audioRecv_Btn, screenPrint_Btn,
			SearchByTime_Btn, SearchByEvent_Btn, alarmIO_Btn;
	private ImageButton playback_gotoMain_Btn, playback_Rewind_Btn,
			playback_Forward_Btn;
	private ImageButton playback_Stop_Btn, playback_GoBack_Btn;
	private ImageButton playback_PlayAndPause_Btn,
			playback_ForwardToEnd_Btn;
	private ImageButton ptzCtrl_backToptzBar0_Btn, ptzCtrl_goToptzBar1_Btn;
	private Button back_mainBar2_Btn;
	private Button back_mainBar3_Btn;
	private Button back_mainBar_Btn, back_Btn;
	private EditText ptz_Goto_Text, ptz_SetPreset_Text, ptz_ClearPreset_Text;
	private Button ptz_Goto_Ok_Btn, ptz_SetPreset_Ok_Btn, ptz_ClearPreset_Ok_Btn;
	private ImageButton[] ptz_BtnBtn = new ImageButton[7];
	private TextView desLabel;
	private TextView m_gpsTextView;
	private Spinner devicePicker;
	private ArrayAdapter<String> adapter;
	private int nowSelectCh = 0;
	private int nowSelectDevice;
	private int lastSelectDevice;
	private String[] m_dvrItems;
	public static String dvr_Btn_title;
	private String m_dev_type;
	private String m_qr_code;
	private int m_group_id;
	private String m_dvr_url;
	static boolean isPortrait = true;
	private Animation alpha;
	private Handler TimerViewHandler = new Handler();
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	private int splitPageNumber = 0;
	private boolean is_sendAudio;
	private boolean is_recvAudio;
	public static Boolean isMultipleDevice = false;
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	/**
	 * The locks are static, so they are shared by every instance of this activity.
	 * allCountries_LOCK covers both reading the list and replacing it.
	 */
	final static ReentrantLock dvrItem_LOCK = new ReentrantLock();
	final static ReentrantLock allCountries_LOCK = new ReentrantLock();
	private boolean m_is_rtsp;
	private boolean m_is_SbE_MD;
	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	private int viewTimeCount;
	private int currentSplitViewCount;
	private boolean lastViewFromTouch;
	private int lastViewNum;
	private int mainChannel;
	private int lastFocusPos;
	private int lastSplitPage;
	private boolean is_setPreset_page;
	private boolean is_clearPreset_page;
	private boolean is_gotoCust_page;
	private boolean is_goto_page;
	private String lastDevice_name;
	private String lastServer_name;
	private String last_dev_type;
	private boolean m_back_btn_press;
	Handler waitDevicePickerChangeName_Handler;
	private Runnable resetTimerView_Delay;

	/**
	 * get_value gives the int form used by playback flag calls. IS_PB_CLR_TIME_QUEUE is passed
	 * when returning to multiple-device view.
	 */
	public enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int value) {
			PbIdValue = value;
		}

		public int get_value() {
			return PbIdValue;
		}
	};

	/**
	 * One row of the device picker. The strings start empty rather than null, and child_Data stays
	 * null until it is assigned.
	 */
	class DeviceContent {
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;

		public DeviceContent() {
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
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
		}
		return dvrItems;
	}

	AlertDialog m_selectDeviceAlertDlg;
	private int m_nowSelectDVR_index;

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
}

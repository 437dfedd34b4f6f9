package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H, Message_H,
		View.OnTouchListener {

	public static String dvr_Btn_title;
	public static boolean isPlayBack;
	/**
	 * One view per slot, 36 slots, which is the largest split.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
	static boolean isPortrait = true;
	public static Boolean isMultipleDevice = false;

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private Spinner devicePicker;

	private LinearLayout chViewLand;
	/**
	 * One button per channel, channels 0 to 31.
	 */
	private ImageButton[] chButtonLand = new ImageButton[32];
	private ImageButton[] chButton = new ImageButton[32];
	private int nowSelectCh = 0;
	private int nowBarMode = 0;

	private LinearLayout splitView;
	private LinearLayout chView;
	private LinearLayout chView32;
	private int currentSplitViewCount;
	private Obj_UIImageView camFrame;
	private FrameLayout FrameLayout01;

	private String[] m_dvrItems;
	private int m_nowSelectDVR_index;

	private int m_group_id;

	public CurrentDevice[] currentDevices;
	private int viewTimeCount;
	private boolean is_sendAudio;
	private Bitmap[] ImgCH_Bitmap;// The images of split continuous number
	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	boolean m_needResetEventPageforMDto1D;
	private String lastDevice_name;
	private String lastServer_name;

	private String m_dev_type;
	private DeviceData m_device_data;
	private int m_switchable;
	private boolean m_is_rtsp;
	private String m_rtsp_res;

	Handler startAnimating;
	Thread ConnectMultipleDevice_Thread;

	/**
	 * Values passed as the flag id to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM
	{
	
	//********************************************************************//
	// define the PB_FLAG ID to set the flags in CMS when playback and   //
	// go to live.                                                       //	
	//********************************************************************//
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1),
		;
		private int PbIdValue;
		
		PB_FLAG_ID_ENUM(int IdValue)
		{
			this.PbIdValue = IdValue;
		}
		public int get_value() { return PbIdValue; }
	};
	
	/**
	 * Posts the delayed runnable that hides the views in landscape.
	 */
	private Handler TimerViewHandler = new Handler();

	private int splitPageNumber = 0;

	private int lastFocusDvrIndex;
	private String lastFocusDvrName;
	private int lastFocusPos;
	private String last_dev_type;

	private boolean lastViewFromTouch;

	/**
	 * State of one view slot: the device and channel it shows and its playback times.
	 */
	class CurrentDevice {
		int page = 0;
		String dev_name = "";
		int ch = 0;
		long PB_time = 0; // for playback new start time
		long tmp_PB_time = 0; // tmp start time
		long last_PB_time = 0; // media start time
		short goBack_count = 0;
		String cms_server = "";
		String dev_type = "";
		boolean is_rtsp = false;
		DeviceData dev_data = null;
	}

	class DeviceContent {

		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp;

	}

	private TextView m_gpsTextView;

	private Runnable resetTimerView_Delay;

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


}

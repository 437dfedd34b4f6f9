package velvitro.tw.com.auviss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
	/**
	 * Static, so it is shared by every instance and read by all layout branches.
	 */
	static boolean isPortrait = true;
	float matrix_value[];
	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;
	private String MAX_RES;
	private String m_rtsp_res;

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
				if (!isPortrait && (y < touch_top_y_height || y > ActivityCommonAction.DM_HEIGHT - touch_bottom_y_height)) resetViewTimeCount();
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
	Thread ConnectMultipleDevice_Thread;
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[36];
	public static String dvr_Btn_title;
	public static boolean isPlayBack;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;

	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	private boolean enableTouch, is_sendAudio, is_recvAudio;
	private Obj_UIImageView camFrame;
	private int nowSelectCh = 0, buttonTag;
	private boolean[] lastViewIsShow = new boolean[36];
	private int[] lastViewPos = new int[36];
	private int splitPageNumber, lastViewNum;
	private int lastSplitPage;
	private boolean lastViewFromTouch;
	public static Boolean isMultipleDevice = false;
	private float lastCamViewX, new_x = (float) (0);
	private int touch_top_y_height, touch_bottom_y_height;

	private String lastFocusDvrName, lastFocusDvrType, lastFocusServerName;

	private DeviceData m_device_data;

	private int nowSelectTimeCount, viewTimeCount;
	private Handler handler = new Handler(), TimerViewHandler = new Handler();
	private int m_default_view = 4;
	private int m_number_of_cameras = 0;
	private int m_frame_screen_width = 0, m_frame_screen_height = 0;

	private String m_dev_type, m_dvr_url, m_qr_code;
	private ImageButton ptzCtrl_SEQ_Btn, ptzCtrl_AutoPan_Btn;
	private Spinner devicePicker;
	private LinearLayout bar;

	private TextView m_gpsTextView;
	private int m_group_id;

	public CurrentDevice currentDevices[];
	private boolean haveMove;

	public boolean m_is_SbT_MD;
	public boolean m_is_MD_to_1D;
	boolean m_needResetEventPageforMDto1D;

	private int lastFocusPos;

	private String last_dev_type;
	private String lastDevice_name;
	private String lastServer_name;

	private boolean m_is_rtsp;
	private int m_switchable;
	private float m_landscape_ratio;
	public int m_mode;
	private boolean m_is_mlutiPoint_action;

	private Bitmap ImgCH_Bitmap[];
	private Bitmap ImgCH_Portrait[];
	private Bitmap ImgCH_Landscape[];
	private boolean m_nowCH_has_video_update;

	private int currentSplitViewCount;
	private int mainChannel;

	private Runnable closeCamFrame_Delay;

	private Runnable resetTimerView_Delay;

	/**
	 * Flag ids passed to setPlaybackFlags. Only IS_PB_CLR_TIME_QUEUE (value 1) is sent here.
	 */
	public enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int pVal) {
			this.PbIdValue = pVal;
			return;
		}

		public int get_value() {
			return PbIdValue;
		}
	}

	class DeviceContent {
		String dev_name = "", dev_type = "", server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}
}

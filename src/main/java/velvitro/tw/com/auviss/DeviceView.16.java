package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	/**
	 * One entry per view slot. searchByTime reads it by slot index in multi-device mode.
	 */
	class CurrentDevice
	{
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

	class DeviceContent
	{
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	private Spinner					devicePicker;
	private ArrayList< DeviceContent > allCountries = new ArrayList<DeviceContent>();
	public CurrentDevice []					currentDevices;

	public static String			dvr_Btn_title;

	private int						splitPageNumber		= 0;
	private int						currentSplitViewCount;
	static Obj_UIImageView[]	objArrayView	= new Obj_UIImageView[36];
	Handler startAnimating;
	Handler stopAnimating;
	Handler autoClosePlaybackHandler;

	static boolean					isPortrait	= true;

	private boolean					m_isUIActive		= true;
	private Bitmap					ImgCH_Bitmap[];

	public boolean					m_is_SbT_MD;
	private String							last_dev_type;
	private String							lastFocusDvrName;
	private String							lastFocusServerName;
	private int								lastFocusPos;
	private TimeSearchInfo					m_time_search_info	= new TimeSearchInfo();
	private boolean					m_is_SbE_MD;
	private boolean					m_is_SbE;
	public boolean					m_return;
	static int						m_ch_bits[]			= new int[36];
	static int						m_year				= 0;
	static int						m_month				= 0;
	static int						m_day				= 0;
	static int						m_hour				= 0;
	static int						m_minute			= 0;
	static int						m_second			= 0;
	private long					m_openPBResult		= 1;
	private long					m_sendPBResult		= 1;
	private boolean m_is_SbT;
	private boolean m_sendPlaybackCmd = false;
	private boolean m_is_pb_normal_play;

	public boolean					stopUpdateView		= false;
	public static Boolean isMultipleDevice = false;
	private Handler					TimerViewHandler	= new Handler();
	private Runnable			resetTimerView_Delay;
	private int viewTimeCount;
	private String lastDevice_name;
	private String lastServer_name;
	private String m_dev_type;
	private boolean					m_back_btn_press;
	private boolean m_is_rtsp;
	
	/**
	 * Static, so every instance shares one lock over the channel bitmaps.
	 */
	final static ReentrantLock					ImageCH_LOCK		= new ReentrantLock();
	private Bitmap[] ImgCH_Portrait;
	private Bitmap[] ImgCH_Landscape;

	/**
	 * get_value is the flag id passed to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0), // 0
		IS_PB_CLR_TIME_QUEUE(1); // 1

		private int PbIdValue;

		private PB_FLAG_ID_ENUM(int value)
		{
			PbIdValue = value;
		}

		public int get_value()
		{
			return PbIdValue;
		}
	}

	/**
	 * The mode handed to WAIT_Data. SbT passes -1 as the event index plus channel bits, and SbE
	 * passes the event index plus -1.
	 */
	enum Rtsp_PB
	{
		SbT, SbE, PushAlarm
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
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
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

}

/*
 * Keeps the open RTSPClient sessions in the static list m_rtsp_list and opens, checks and closes
 * them by device name, channel and stream kind. Every method locks the list, so opens and closes
 * from different threads take turns. While m_rtsp_list is null, each method does nothing and
 * isRTSPLiveVideoExist returns false.
 */
package velvitro.tw.com.auviss;

import android.os.Handler;

import java.util.ArrayList;

public class RTSPConnectList
{
	public static ArrayList<RTSPClient> m_rtsp_list = null;
	
	public static void openRTSPLiveVideo(DeviceData dev_data, int chs, String resolution, int switchable, boolean is_audio, boolean is_playback,
			Handler alertHandler,
			Handler notifyDVR_disconnectedHandler,
			Handler reconnectSuccessHandler)
	{
		// Playback requests return without opening, whatever the other arguments.
		if (m_rtsp_list == null || is_playback)
			return;

		RTSPClient rtsp_ch_new = new RTSPClient();
		
		synchronized (m_rtsp_list)
		{
			 // Init and open run under the lock, so no close or lookup sees the client before
			 // it has its name and its open thread.
			 m_rtsp_list.add(rtsp_ch_new);
			 rtsp_ch_new.initRTSP(alertHandler, notifyDVR_disconnectedHandler, reconnectSuccessHandler, dev_data, chs, resolution, switchable, is_audio, is_playback);
			 rtsp_ch_new.OpenRTSP();
		}
	}
	
	public static void closeALLRTSPLiveCH()
	{
		// Closes every session, starting with the most recently added.
		if (m_rtsp_list != null)
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size_index = m_rtsp_list.size() - 1;
			
			// Walking from the end keeps remove(i) from shifting entries not yet visited.
			for(int i = size_index;i >= 0;i--)	
			{
				rtsp_ch = m_rtsp_list.get(i);
				rtsp_ch.CloseRTSP();
				m_rtsp_list.remove(i);
			}
		}
	}
	
	public static void closeALLRTSPLiveCH(String dev_name, int chs)
	{
		if (m_rtsp_list != null)
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size_index = m_rtsp_list.size() - 1;
			
			for(int i = size_index;i >= 0;i--)
			{
				rtsp_ch = m_rtsp_list.get(i);
				// The session matching dev_name and chs stays open, as does every IP camera
				// session; all other sessions of any device are closed.
				if(dev_name.equals(rtsp_ch.getDeviceName()) &&
				   rtsp_ch.getDeviceChannel() == chs) continue;
				if(rtsp_ch.getIsIPCAM()) continue;
				rtsp_ch.CloseRTSP();
				m_rtsp_list.remove(i);
			}
		}
	}
	
	public static void closeRtspLiveVideo(String dev_name)
	{
		if (m_rtsp_list != null)
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size_index = m_rtsp_list.size() - 1;
			
			// Close the audio streams of the device first, then the remaining ones
			for(int i = size_index;i >= 0;i--)
			{
				rtsp_ch = m_rtsp_list.get(i);
				if(rtsp_ch.getDeviceName().equals(dev_name) &&
				   rtsp_ch.getIsAudio())
				{
					rtsp_ch.CloseRTSP();
					m_rtsp_list.remove(i);
				}
			}
			
			size_index = m_rtsp_list.size() - 1;
			
			for(int i = size_index;i >= 0;i--)
			{
				rtsp_ch = m_rtsp_list.get(i);
				if(rtsp_ch.getDeviceName().equals(dev_name))
				{
					rtsp_ch.CloseRTSP();
					m_rtsp_list.remove(i);
				}
			}
		}
	}
	
	public static void closeRtspLiveVideo(String dev_name, int channel, boolean is_audio, boolean is_playback)
	{
		if (m_rtsp_list != null)
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size_index = m_rtsp_list.size() - 1;
			
			for(int i = size_index;i >= 0;i--)
			{
				rtsp_ch = m_rtsp_list.get(i);
				// Closes at most one session, the last match in list order.
				if(rtsp_ch.getDeviceName().equals(dev_name) &&
				   rtsp_ch.getDeviceChannel() == channel &&
				   rtsp_ch.getIsAudio() == is_audio &&
				   rtsp_ch.getIsPlayback() == is_playback)
				{
					rtsp_ch.CloseRTSP();
					m_rtsp_list.remove(i);
					break;
				}
			}
		}
	}
	
	public static void setRTSPLiveAudioForIPCAM(String dev_name, int channel, boolean play_audio)
	{
		if (m_rtsp_list != null)
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size = m_rtsp_list.size();
			
			for(int i = 0; i < size; i++)
			{
				rtsp_ch = m_rtsp_list.get(i);
				// Only the live video session of an IP camera applies; audio and DVR sessions are
				// skipped.
				if(rtsp_ch.getDeviceName().equals(dev_name) &&
				   rtsp_ch.getDeviceChannel() == channel &&
				   !rtsp_ch.getIsAudio() && rtsp_ch.getIsIPCAM())
				{
					rtsp_ch.setRTSPLiveAudioForIPCAM(play_audio);
					break;
				}
			}
		}
	}
	
	public static boolean isRTSPLiveVideoExist(String dev_name, int channel, boolean is_audio, boolean is_playback, String resolution, boolean checkRes)
	{
		if (m_rtsp_list == null)
			return false;
		
		synchronized (m_rtsp_list)
		{
			RTSPClient rtsp_ch;
			int        size = m_rtsp_list.size();
			
			for(int i = 0; i < size; i++)
			{
				rtsp_ch = m_rtsp_list.get(i);
				if(rtsp_ch.getDeviceName().equals(dev_name) &&
				   rtsp_ch.getDeviceChannel() == channel &&
				   rtsp_ch.getIsAudio() == is_audio &&
				   rtsp_ch.getIsPlayback() == is_playback)
				{
					// With checkRes false any resolution matches; with true it must equal the one
					// given at open time.
					if (!checkRes ||
						 resolution.equals(rtsp_ch.getResolution()))
						return true;
				}
			}
		}
		return false;
	}
}

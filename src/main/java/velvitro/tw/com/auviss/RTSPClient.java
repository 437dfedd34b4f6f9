/*
 * Wraps one native RTSP session, reached through the handle m_context, for a live video, live
 * audio or playback stream of a DVR or IP camera. initRTSP builds the URL and creates the native
 * context. OpenRTSP then connects on a background thread. CloseRTSP closes the session, waits on
 * m_latch for that thread and frees the context, so it blocks forever without a prior OpenRTSP.
 * Nothing in Java calls the private static Put methods or RTSPAlertHandler; they serve as native
 * callbacks. The Handlers are static, so the latest initRTSP sets them for all instances.
 */
package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class RTSPClient
{
	/**
	 * Loads the native libraries when the class is initialized; the native methods below resolve
	 * against them.
	 */
	static
	{
		System.loadLibrary("ffmpeg");
		System.loadLibrary("MergeH264AndAdpcm");
	}
	
	/**
	 * RTSPAlertHandler routes these codes to the disconnect and reconnect Handlers instead of the
	 * alert Handler.
	 */
	static final int   ERROR_DISCONNECT = -2;
	static final int   NOTIFY_RECONNECT = -3;
	
	/**
	 * Native handle from InitRTSPJNI, passed to every later native call and not usable after
	 * FreeRTSPJNI.
	 */
	private long       m_context;
	private String     m_rtsp_url;
	private String     m_dev_name;
	private int        m_ch;
	private boolean    m_is_audio;
	private boolean    m_is_ipcam;
	private boolean    m_is_playback;
	private boolean    m_is_onvif;
	private String     m_resolution;

	/**
	 * Counted down once when the open thread finishes, whether or not it succeeded.
	 */
	private CountDownLatch                    m_latch;
	
	private static Handler                    m_alertHandler = null;
	private static Handler                    m_notifyDVR_disconnectedHandler = null;
	private static Handler                    m_reconnectSuccessHandler = null;
	private DeviceData                        m_dev_data;
	private IPCAM_Information                 m_ipcam_Information;
	
	/**
	 * Playback wins over audio when both flags are set.
	 */
	private static String getRTSPMediaType(boolean is_audio, boolean is_playback)
	{
		return is_playback ? RTSP_COMMON.STR_MEDIA_TYPE_PLAYBACK :
			                 is_audio ? RTSP_COMMON.STR_MEDIA_TYPE_LIVE_AUDIO :
			                	        RTSP_COMMON.STR_MEDIA_TYPE_LIVE_VIDEO;
	}
	
	public void initRTSP(Handler alertHandler,
				  Handler notifyDVR_disconnectedHandler,
			      Handler reconnectSuccessHandler,
				  DeviceData dev_data,  
				  int ch, 
				  String resolution, 
				  int switchable,
				  boolean is_audio, 
				  boolean is_playback)
	{
		String         camera_ch = "";
		String         username = "";
		String         password = "";
		int            rtsp_port = 0;
		boolean        fisrtCh = true;
		
		m_alertHandler = alertHandler;
		m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
		m_reconnectSuccessHandler = reconnectSuccessHandler;
		m_dev_data = dev_data;
		m_resolution = resolution;
		
		String ip_address = ActivityCommonAction.getDVRIPaddress(dev_data);
		
		// ch is a bit mask of channels; build a comma separated list of 1-based channel numbers
		for (int i = 0; i < MAX_CH; i++)
			if (((1 << i) & ch) != 0)
			{
				// Example: mask 5 (bits 0 and 2) gives the camera list "1,3".
				if (fisrtCh)
				{
					camera_ch = camera_ch + (i + 1);
					fisrtCh = false;
				}
				else
					camera_ch = camera_ch + RTSP_COMMON.STR_COMMA + (i + 1);
			}
		// For audio, ch is a 0-based channel index, not a mask, so ch 2 gives "3".
		if (is_audio)
			camera_ch = "" + (ch + 1);
		
		username = dev_data.m_username;
		password = dev_data.m_password;
		rtsp_port = dev_data.m_rtsp_port;
		m_dev_name = dev_data.m_dev_name;
		m_ch = ch;
		m_is_audio = is_audio;
		m_is_playback = is_playback;
		
		Log.i("RTSP", "initRTSP dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=" + m_ch + " resolution=" + resolution);
		
		// equals is called on both fields unconditionally, so m_dev_type and m_ipcam_model must be
		// non-null for every device.
		m_is_ipcam = dev_data.m_dev_type.equals("IPCAM");
		m_is_onvif = dev_data.m_ipcam_model.equals("ONVIF"); 
		
		if (m_is_ipcam)
		{
			// For IP cameras the stored channel is ch - 1, while IPCAM_Information still receives
			// the unchanged ch.
			m_ch = ch - 1;
			if (m_is_onvif)
			{
				// resolution must have the form WxH; "1280x720" gives width 1280 and height 720
				// for the profile lookup. An empty result makes OpenRTSP ask native code for the
				// URI.
				m_rtsp_url = ONVIFDeviceProfileList.getProfileStreamInfo(m_dev_name,
						(Integer.valueOf(m_resolution.split("x")[0])),
						(Integer.valueOf(m_resolution.split("x")[1])));					
			}
			else
			{
				m_ipcam_Information = new IPCAM_Information(dev_data, ch, resolution);
				m_rtsp_url = m_ipcam_Information.GetRTSPURI();
			}
		}
		else
		{
			if (is_playback)
			{
				m_rtsp_url = RTSP_COMMON.STR_PROTOCOL +
						username +  
						RTSP_COMMON.STR_COLON +  
						password + 
						RTSP_COMMON.STR_AT + 
						ip_address +  
						RTSP_COMMON.STR_COLON +  
						rtsp_port + 
						RTSP_COMMON.STR_SLASH + 
						getRTSPMediaType(m_is_audio, m_is_playback) + 
						RTSP_COMMON.STR_PROFILE +
						RTSP_COMMON.STR_RTSP_PROFILE_H264 +
						RTSP_COMMON.STR_AND +
						RTSP_COMMON.STR_CAMERA + 
						camera_ch +
						RTSP_COMMON.STR_AND +
						RTSP_COMMON.STR_AUDIO + is_audio;
			}
			else if (is_audio)
			{
				// Live audio uses the dvi4 profile and a single camera, with no resolution or
				// switchable field.
				m_rtsp_url = RTSP_COMMON.STR_PROTOCOL +
						username +  
						RTSP_COMMON.STR_COLON +  
						password + 
						RTSP_COMMON.STR_AT + 
						ip_address +  
						RTSP_COMMON.STR_COLON +  
						rtsp_port + 
						RTSP_COMMON.STR_SLASH + 
						getRTSPMediaType(m_is_audio, m_is_playback) +
						RTSP_COMMON.STR_PROFILE +
						RTSP_COMMON.STR_RTSP_PROFILE_DVI4 +
						RTSP_COMMON.STR_AND + 
						RTSP_COMMON.STR_CAMERA +
						camera_ch;

			}
			else
			{
				// Live video adds the requested resolution and the switchable flag to the h264
				// query.
				m_rtsp_url = RTSP_COMMON.STR_PROTOCOL +
						username +  
						RTSP_COMMON.STR_COLON +  
						password + 
						RTSP_COMMON.STR_AT + 
						ip_address +  
						RTSP_COMMON.STR_COLON +  
						rtsp_port + 
						RTSP_COMMON.STR_SLASH + 
						getRTSPMediaType(m_is_audio, m_is_playback) +
						RTSP_COMMON.STR_PROFILE +
						RTSP_COMMON.STR_RTSP_PROFILE_H264 +
						RTSP_COMMON.STR_AND + 
						RTSP_COMMON.STR_CAMERA +
						camera_ch +
						RTSP_COMMON.STR_AND + 
						RTSP_COMMON.STR_RESOLUTION + resolution +
						RTSP_COMMON.STR_AND + 
						RTSP_COMMON.STR_SWITCHABLE + switchable;
			}
		}
		// Credentials in the URL are masked before logging
		Log.i("initRTSP", "m_rtsp_url=" + (m_rtsp_url == null ? null : m_rtsp_url.replaceAll("//[^/@]*@", "//***@")));
		// Native code receives m_ch, already shifted for IP cameras.
		m_context = InitRTSPJNI(m_dev_name, m_rtsp_url, m_ch, m_is_audio, m_is_ipcam);
		m_latch = new CountDownLatch(1);
	}
	
	public void OpenRTSP()
	{
		new Thread()
		{
			public void run()
			{
				// ret stays 0 unless an ONVIF URI lookup runs, so non-ONVIF devices always go on
				// to open.
				int ret = 0;
				Log.i("RTSP", "OpenRTSPJNI dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=" + m_ch + " m_context=" + m_context + " m_is_onvif=" + m_is_onvif);
				if (m_is_onvif)
				{
					// Native code fetches the URI only when initRTSP found no saved profile URI.
					if (m_rtsp_url.equals(""))
						ret = GetURIFromONVIFJNI(m_context,
							       m_dev_data.m_dev_name,
								   m_dev_data.m_username,
								   m_dev_data.m_password,
								   m_dev_data.m_ip_addr,
								   String.valueOf(m_dev_data.m_rtsp_port),
								   String.valueOf(m_dev_data.m_onvif_port),
								   m_resolution);
				}
				// A failed lookup skips the open and reports to the alert Handler with arg1 -1 and
				// arg2 1.
				if (ret == 0)
					OpenRTSPJNI(m_context, m_dev_name);
				else
					if (m_alertHandler != null)
						m_alertHandler.sendMessage(m_alertHandler.obtainMessage(0, -1, 1, m_dev_name));
				
				// Counted down on both paths, letting CloseRTSP proceed after success or failure.
				m_latch.countDown();
			}
		}.start();
		
		// This call runs on the calling thread, so it can reach native code before the open thread
		// has started.
		if (m_is_audio)
			SetRTSPPlayAudioJNI(m_context, m_is_audio);
	}
	
	
	public void CloseRTSP()
	{
		// Read here, before the context is freed below.
		boolean has_audio = HasRTSPAudioDataJNI(m_context);
		
		VideoSynchronization.removeDeviceFromVSyncList(m_dev_name);
		CloseRTSPJNI(m_context);
		
		try
		{
			// Waits until the open thread is done with m_context before FreeRTSPJNI releases it.
			m_latch.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		FreeRTSPJNI(m_context);
		m_ipcam_Information = null;
		// The shared audio player is stopped only if this session delivered audio data.
		if (has_audio)
		{
			Audio_Struct.AudioThread_Player_Stop();
		}
		Log.i("CloseRTSP", "CloseRTSP dev_name=" + m_dev_name + " m_is_audio=" + m_is_audio + " m_ch=" + m_ch + " m_context=" + m_context + " has_audio=" + has_audio);
	}
	
	public String getDeviceName()
	{
		return m_dev_name;
	}

	public int getDeviceChannel()
	{
		return m_ch;
	}
	
	public boolean getIsAudio()
	{
		return m_is_audio;	
	}
	
	public boolean getIsPlayback()
	{
		return m_is_playback;
	}
	public boolean getIsIPCAM()
	{
		return m_is_ipcam;
	}
	
	public String getResolution()
	{
		return m_resolution;
	}
	
	public void setRTSPLiveAudioForIPCAM(boolean play_audio)
	{
		// Only IP camera clients react; turning audio off also stops the shared audio player.
		if (m_is_ipcam)
		{
			if (play_audio == false)
				Audio_Struct.AudioThread_Player_Stop();
			SetRTSPPlayAudioJNI(m_context, play_audio);
			Log.i("setRTSPLiveAudioForIPCAM", "play_audio=" + play_audio + " m_is_ipcam=" + m_is_ipcam);
		}
	}
	
	/**
	 * Looks for a 00 00 00 01 start code whose next byte has NAL type 5. For example, 0x65 & 0x1F
	 * is 5, an IDR frame, while 0x41 gives 1. The loop bound keeps index + 4 inside frame_length.
	 */
	private static boolean IsIFrame(byte[] frame_data, int frame_length)
	{
		boolean   is_I_frame = false;
		
		for (int index = 0; index < frame_length - RTSP_COMMON.START_CODE_LENGTH; index++)
		{
			if (frame_data[index] == RTSP_COMMON.START_CODE[0] &&
				frame_data[index + 1] == RTSP_COMMON.START_CODE[1] &&
				frame_data[index + 2] == RTSP_COMMON.START_CODE[2] &&
				frame_data[index + 3] == RTSP_COMMON.START_CODE[3] &&
				(frame_data[index + RTSP_COMMON.START_CODE_LENGTH] & RTSP_COMMON.NAL_UNIT_TYPE_MASK) == RTSP_COMMON.NAL_UNIT_TYPE_IDR)
			{
				is_I_frame = true;
				break;
			}
		}
		
		return is_I_frame;
	}
	
	private static void PutFrameData(byte[] frame_data, int frame_length, long frame_time, byte encode_size, int frame_ch, float frame_pts, String dev_name, boolean isIPCAM)
	{
		Frame                i_recv_frame = new Frame(frame_data);
		
		i_recv_frame.m_bytesRead = frame_length;
		i_recv_frame.m_byEncSize = encode_size;
		i_recv_frame.m_ch = frame_ch;
		i_recv_frame.m_nowTime = (int)frame_time;
		// IP camera frames carry an empty name; others are labelled by 1-based channel, so
		// frame_ch 2 gives "Camera03".
		if (isIPCAM)
			i_recv_frame.m_camName = "";
		else
			i_recv_frame.m_camName = "Camera" + String.format("%02d", (frame_ch + 1));
		i_recv_frame.m_devName = dev_name;
		i_recv_frame.m_videoFormat = Message_H.VideoFormat.NTSC;
		
		if (IsIFrame(frame_data, frame_length))
			i_recv_frame.m_byFrameType = 1;
		else
			i_recv_frame.m_byFrameType = 2;
		
		i_recv_frame.m_pts = frame_pts;
		// Frames with a negative pts are built but never passed to VideoSynchronization.
		if (frame_pts >= 0.0F)
		{
			VideoSynchronization.putVideoData(i_recv_frame);
		}
	}
	private static void PutAudioData(byte[] audio_data, int sampleRate)
	{
		// The player is created on the first audio data and rebuilt when the sample rate changes,
		// for example from 8000 to 16000.
		if (Audio_Struct.m_player == null)
		{
			Audio_Struct.AudioThread_Player_Init(sampleRate);
			Audio_Struct.AudioThread_Player_Start();
		}
		else if (sampleRate != Audio_Struct.m_player.getSampleRate())
		{
			Audio_Struct.AudioThread_Player_Stop();
			Audio_Struct.AudioThread_Player_Init(sampleRate);
			Audio_Struct.AudioThread_Player_Start();
		}
		
		AudioFrame   audio_frame = new AudioFrame(audio_data);
		
		try
		{
			FrameReceiveQueue.m_audioQueue.put(audio_frame);
			// Wakes the player thread, which may be waiting on an empty queue.
			Audio_Struct.AudioThread_Player_Wakeup();
		}
		catch (InterruptedException ex)
		{
			Log.i("PutAudioData", ex.getStackTrace() + " - " + ex.getMessage());
		}
	}
	
	private static void RTSPAlertHandler(int error_code, String dev_name)
	{
		// All three routes need m_alertHandler set, even though two of them use other Handlers.
		if (m_alertHandler != null)
		{
			switch(error_code)
			{
			case ERROR_DISCONNECT:
				m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0, dev_name));
				break;
				
			case NOTIFY_RECONNECT:
				m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0, dev_name));
				break;
				
			default:
				m_alertHandler.sendMessage(m_alertHandler.obtainMessage(0, error_code, 1, dev_name));
				break;
			}
		}
	}
	
	private static void PutProfilesInfo(int[] width, int[] height, int size, String dev_name,
			String uri_1, String uri_2, String uri_3, String uri_4)
	{
		String URIs[] = new String[4];
		
		// The array always has four slots: with size 2 it holds uri_1, uri_2, "", "", and URIs
		// past the fourth are ignored.
		for (int j = 0; j < 4; j++)
		{
			if (j >= size)
			{
				URIs[j] = "";
				continue;
			}
		
			switch(j)
			{
			case 0:
				URIs[j] = new String(uri_1);
				break;
			case 1:
				URIs[j] = new String(uri_2);
				break;
			case 2:
				URIs[j] = new String(uri_3);
				break;
			case 3:
				URIs[j] = new String(uri_4);
				break;
			default:
				break;
			}
		}
		ONVIFDeviceProfileList.saveProfileInfo(dev_name, width, height, size, URIs);
	}
	
	private static final int MAX_CH = 32;
	private native long InitRTSPJNI(String dev_name, String rtsp_url, int ch, boolean is_audio, boolean is_ipcam);
	private native void OpenRTSPJNI(long context, String dev_name);
	private native void CloseRTSPJNI(long context);
	private native void FreeRTSPJNI(long context);
	private native boolean HasRTSPAudioDataJNI(long context);
	private native void SetRTSPPlayAudioJNI(long context, boolean play_audio);
	private native int GetURIFromONVIFJNI(long context, String name, String username, String password, String ip_addr, String rtsp_port, String onvif_port, String resolution);
}

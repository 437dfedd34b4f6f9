/*
 * Manages one connection to a recording device over a control channel and a stream data channel.
 * Callers post command ids into m_dcmd under COMMAND_LOCK. The control thread running
 * CtrlRecv_Proc takes each command once and drives a two-state machine through connect, login and
 * data-port setup; it also decodes acks into shared fields and polls device status. Request
 * methods clear a bAck_ flag, send, then wait on that flag through WaitFlag. After the
 * stream-connect ack, DATAConnect_LOOP reads packets and feeds the video, PCM audio and GPS
 * queues. Device type 1 relays messages to child devices; type 2 children route through their
 * parent.
 */
package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.Arrays;

/**
 * One instance per device, and every connection, request and decoding step shares its fields. The
 * work runs on the two inner Thread subclasses below. Calls to the inherited static sleep pause
 * whichever thread is executing the method at the time.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{

	/**
	 * Wrapper thread for the control loop: run blocks inside CtrlRecv_Proc until that method
	 * returns, then logs the device name. Create_CtrlRecv_Thread creates it and refuses while an
	 * earlier instance is alive or ctrlLoopIsFinish is false, so that path never runs two control
	 * loops for one device.
	 */
	class Java_CtrlRecv_Thread_Create extends Thread {
		public Java_CtrlRecv_Thread_Create() {
		}
		
		public void run() {
			CtrlRecv_Proc();
			Log.i("GraphCtrl","===== Java_CtrlRecv_Thread run ==> over over over over =====" + m_device_name);
		}
	}
	
	/**
	 * Wrapper thread for the stream reader. DATAConnect_LOOP runs until m_DataRecv_Exit is set. An
	 * IOException escaping it is only logged, and the thread ends. startRecvData creates it only
	 * when dataLoopIsFinish is true.
	 */
	class Java_DATAConnect_Thread_Create extends Thread {
		public Java_DATAConnect_Thread_Create() {
		}
		
		public void run(){
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				Log.i("DATAConnect_LOOP","exception>"+e.getMessage()+e.getStackTrace());
			}
			Log.i("GraphCtrl","===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}
	
	/**
	 * Equal to the WaitFlag index that reads bAck_AlarmNotify.
	 */
	private static final short INDEX_FLAG_ALARM_NOTIFY		=( 9);
	
	/**
	 * Capacity of m_pbTimeQueue. DATAConnect_LOOP removes the oldest entry when the queue already
	 * holds this many, so calcPB_AvgTime averages at most six samples, which is five gaps.
	 */
	static final int MAX_TIME_QUEUE_SIZE = 6;
	/**
	 * One playback timestamp copied from a frame header's dwSec and dwMs. Samples are compared as
	 * sec*1000+msec, so 12 s 250 ms orders as 12250.
	 */
	class PB_Time {
		// second
		int sec;
		// m-sec
		int msec;
	}
	
	static {
		// Loads the native library when the class is initialised. Adpcm2PcmDecoder is bound to it,
		// so audio decoding depends on this load. If the library cannot be found, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("MergeH264AndAdpcm");
	}
	
	/**
	 * Handles to the most recently started worker threads. Create_CtrlRecv_Thread checks isAlive
	 * on the first one before creating another.
	 */
	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
	Java_DATAConnect_Thread_Create  DATAConnect_Thread = null;
	
	/**
	 * Connect result handed to NetStream by setP2PConnectType. The connect-failure path reads the
	 * result back from NetStream, not from this field.
	 */
	int m_connect_result;
	int m_stream_param;
	int m_stream_defer_cnts;
	/**
	 * Seconds of unanswered polling tolerated while m_keep_running is false;
	 * setDisconnectionLatency stores at least 3. CtrlRecv_Proc copies it into a local countdown at
	 * start, and again on each poll cycle while m_keep_running is true.
	 */
	int m_disconnection_latency;
	/**
	 * Requested per-channel picture size, written into every live-channel request. The m_last_
	 * pair records what was last sent, so SetLiveChs can skip a request that changes nothing.
	 */
	int m_channelWidth;
	int m_channelHeight;
	int m_last_channelWidth;
	int m_last_channelHeight;
	boolean m_audio_support;
	/**
	 * Stream choice sent as the first byte of VTC_SET_EXTRA_V_STREAM right after login.
	 * setVedioStream sets it, so the value must be in place before connecting to apply to that
	 * connection.
	 */
	int m_vediostream_Type;
	/**
	 * First status byte of the last login reply, or 0xff before any reply. On a login failure its
	 * unsigned value fills the low byte of error_code, so no reply at all shows as 255.
	 */
	byte m_Login_Err_Msg;
	long m_iframe_last_100ns;
	
	/**
	 * Serial and key buffers of 4 by 7 and 4 by 5 characters; the constructor zero-fills them
	 * element by element.
	 */
	char[][] m_serial = new char[4][7];
	char[][] m_pkey = new char[4][5];
	
	byte BYTE;
	short SHORT;
	int INT;
	long LONG;
	boolean BOOL;
	
	/**
	 * Device time zone. It starts as GMT, and getAuthAndSystem replaces it or re-offsets it from
	 * the device's system settings; getTimeZone returns it.
	 */
	private TimeZone m_tz;
	
	/**
	 * Last connection error reported through is_ERROR. It is reset to 0 when CtrlRecv_Proc starts.
	 * The connect sequence tests it for 0 before the system-info check, so an error left by an
	 * earlier attempt in the same loop run skips that check.
	 */
	int error_code;
	
	/**
	 * True from the moment a connect command is posted until the control loop finishes handling
	 * it. Connect_Device and AutoConnect_Device post nothing while it is set.
	 */
	boolean is_connect_in_progress;
	
	/**
	 * Set by the control loop once the control socket is connected and once the data port is up.
	 * Is_Connect_Ctrl and Is_Connect_Data require these flags in addition to the socket state.
	 */
	boolean ctrl_port_connected;
	boolean data_port_connected;
	
	/* Ack flags */
	boolean bAck_AddShareMemsAccess;
	/**
	 * Ack flags. A requester clears one, sends its request and waits; CtrlRecv_Proc sets the flag
	 * when the matching reply arrives. WaitFlag can poll eleven of them, by index 0 to 10.
	 */
	boolean bAck_AlarmNotify;
	boolean bAck_AudioBroadCast;
	boolean bAck_ClosePlayback;
	boolean bAck_GetAlarmOState;
	boolean bAck_GetInfoTable;
	boolean bAck_GetLog;
	boolean bAck_GetPtzInfo;
	boolean bAck_GetSPInfo;
	boolean bAck_GetSysInfo;
	boolean bAck_Login;
	boolean bAck_Logout;
	boolean bAck_OpenPlayback;
	boolean bAck_OpenPtzCtrl;
	boolean bAck_PollStatus;
	boolean bAck_Reboot;
	boolean bAck_SendPtzKey;
	boolean bAck_SetLiveChannel;
	boolean bAck_SetPlaybackCmd;
	boolean bAck_SetPtzCmd;
	boolean bAck_ShareMemAccess;
	boolean bAck_ShareMemsAccess;
	boolean bAck_StreamConnect;
	boolean bAck_StreamDisconnect;
	boolean bAck_TriggerAlarmO;
	boolean bAck_UpdateAddShareMem;
	boolean bAck_UpdateShareMem;
	
	/**
	 * Outcome flags filled from the status byte of replies. bSet_Ok and bGet_Ok are shared by
	 * every kind of request, so they hold the result of the most recent reply of any kind. Read
	 * them right after your own WaitFlag returns.
	 */
	boolean bGet_Additional_Cfg_Ok;
	boolean bGet_Ok;
	boolean bRegister_Ok;
	boolean bSet_Additional_Cfg_Ok;
	boolean bSet_Ok;
	boolean bUpdate_Additional_Cfg_Ok;
	
	/**
	 * Number of bytes copied into add_share_mem_data by the last successful additional
	 * shared-memory reply; 0 after a refused one.
	 */
	int add_share_mem_len;
	/**
	 * Alarm output bits from the latest VTS_ACK_GET_ALARM_O_STATE, copied out by GetAlarmOut.
	 */
	short alarm_o;
	Converter converter;
	EventStatusTag m_EventStatus;
	Message_H.PB_ENUM pb_enum_var;
	/**
	 * Set to the shared MessageQueueHelper instance before queue operations; the queue calls
	 * themselves are static and keyed by parent name and magic number.
	 */
	MessageQueueHelper queueHelper;
	/**
	 * Filled little-endian from VTS_ACK_GET_SPINFO replies, starting after the status byte.
	 */
	VtGetSPInfoTag spinfo;
	
	/**
	 * True while the app has asked for audio broadcast to the device. A refused broadcast ack or
	 * an eject message clears it. A refused ack notifies m_audioBroadcastEjectHandler only if this
	 * flag was true.
	 */
	boolean can_play_remote_audio;
	/**
	 * Set through setPlaybackFlags. While it is true, DATAConnect_LOOP samples playback frame
	 * times into m_pbTimeQueue.
	 */
	boolean m_is_pb_normal_play;
	/**
	 * Request flag consumed by DATAConnect_LOOP: after the next delivered video frame the loop
	 * empties m_pbTimeQueue, forgets the sampled child and clears this flag.
	 */
	boolean m_clear_pb_time_queue;
	/**
	 * Mean gap in milliseconds between sampled playback frame times. It defaults to 1000, is never
	 * below 200 once computed, and feeds getPB_GoBack_Time.
	 */
	int pb_avg_time;
	/**
	 * Bounded sample queue, filled and trimmed by the data thread. calcPB_AvgTime reads it through
	 * toArray.
	 */
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;
	
	/**
	 * 设备名称
	 */
	String m_device_name;

	byte[] pData;
	
	FrameHead_Tag[] m_lastFrameHead = new FrameHead_Tag[2];
	boolean[] m_check_i_frame = new boolean[16];

	int WriteFile_Index = 0;
	
	/**
	 * Decoder state passed to Adpcm2PcmDecoder. The first valprev and index entries are
	 * overwritten from each audio frame's header just before decoding.
	 */
	ADPCM_STATE adpcm_state = new ADPCM_STATE();
	// share memory
	byte[] share_mem_data = new byte[16384];
	// share mem
	byte[] add_share_mem_data = new byte[4096];
	
	/**
	 * Whether a lost connection is re-established automatically. Connect_Device sets it;
	 * AutoConnect_Device and Disconnect_Device clear it. Reconnecting also needs
	 * m_notifyDVR_disconnectedHandler to be set.
	 */
	boolean m_need_reconnect = false;
	/**
	 * Idle seconds counted in the disconnected state. When it reaches RetryTimeOut the loop posts
	 * a new connect and resets it to 1.
	 */
	int m_reconnect_time_count = 1;
	
	/**
	 * Level, video system and resolution from a login ack that arrives on the control loop rather
	 * than inside Login.
	 */
	AckVtLoginTag ack_login = new AckVtLoginTag();
	
	/**
	 * Callbacks to the app; each receives a message with what 0 and the device name as obj.
	 * Connect_Device and AutoConnect_Device set the disconnect and reconnect handlers to null, so
	 * set those handlers after calling either method.
	 */
	Handler m_notifyDVR_disconnectedHandler = null;
	Handler m_reconnectSuccessHandler = null;
	Handler m_audioBroadcastEjectHandler = null;
	Handler serverDeviceChangeNotify_Handler = null;
	/**
	 * Wall-clock seconds of the last poll-status reply, 0 until the first. A poll is re-sent once
	 * more than 10 s have passed, even if the previous poll was never answered.
	 */
	long lastGetPollAckTime = 0;
	
	/**
	 * Whole-second wall-clock times used to sample playback frame times roughly once per second.
	 */
	long last_sys_time = 0;
	long current_sys_time = 0;
	
	/**
	 * Socket wrapper for both ports. Device type 2 bypasses it in favour of m_parent_netStream.
	 */
	NetStream netStream;
	
	/**
	 * Single-slot command mailbox between callers and the control thread; d_id 0 means empty.
	 * Writers hold COMMAND_LOCK. The control loop copies the id into m_ctrlCmd and zeroes it, so a
	 * command posted before the previous one is taken replaces it.
	 */
	_DCOMMAND_ m_dcmd;
	VtGetLog2Tag VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;
	_Log_ m_Log;
	VtDataAckTag m_VtDataAck;
	EventStatusTag2 m_EventStatus2;
	VtLoginTag VtLogin;
	_VtPtzModel_ m_ptz_model;
	_VtPtzInfo_ m_ptz_info;
	
	VtInfoTable1Tag m_info_table; 
	GetStatusTag m_GetStatus;
	VtLiveChsParamTag3 m_VtLiveChsParam;
	VtChangePlayingChsTag m_VtChangePlayingChs;
	VtAudioBroadcastTag m_VtAudioBroadcast;
	
	/* Playback*/
	VtSetPlaybackCmdTagEx m_VtSetPlaybackCmdEx;

	EventStatusTag2 event_status;
	
	/**
	 * Receive buffer reused by every pass of the control loop. It is also rewritten in place to
	 * carry outgoing poll requests and to hold messages forwarded to child devices.
	 */
	Message_Tag m_ctrl_recv_msg_ptr;
	my_tm my_tm_ClassSize; 
	/**
	 * Where the control loop decodes log replies. GetLog points it at the caller's result object
	 * before sending, so the reply lands there directly.
	 */
	VtAckGetLogTag2 ack_log_ptr;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	_SystemInfo2_ sys_info;
	
	/**
	 * Shared outgoing buffers, cleared and refilled by each request method. m_dataMsg is used only
	 * by DataRecvAck, so the data thread's packet acks do not touch the control request buffers.
	 */
	Message_Tag m_ctrlMessage;
	Message_Small_Tag m_ctrlMsg;
	Message_Small_Tag m_dataMsg;
	_DCOMMAND_ m_ctrlCmd;
	/**
	 * Accumulates per-channel change masks computed from consecutive poll replies.
	 */
	EVENT_NOTIFY_P_ m_notifyParam;
	private EventNotify2tag m_event_notify;
	/**
	 * Last raw GPS sentence received for live view and for playback, 100 bytes each;
	 * GetGpsCoordinate re-parses them on demand.
	 */
	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;
	
	/**
	 * Payload sizes that identify the poll-status layout. A reply of at least 69 bytes, status
	 * byte included, uses the 68-byte layout; 30 to 68 bytes use the 29-byte layout; anything
	 * shorter uses the oldest layout.
	 */
	int m_EventStatus2_01_Len;
	int m_EventStatus2_Len;
	int m_EventStatus_Len;
	
	/**
	 * Credentials and target address. Connect_Device reports ERROR_ADDRESS when both m_cIp and
	 * m_QRCode are empty.
	 */
	String m_User;
	String m_Password;
	String m_cIp;
	/**
	 * Access level from the login reply; -1 until a login succeeds.
	 */
	int m_UserLevel;
	Message_H.VideoFormat m_VideoSystem;
	int m_Resolution;
	byte m_Register_status;
	/**
	 * Remote ports for control and data. The local ports are passed to NetStream when connecting,
	 * and 0 is their default.
	 */
	int m_CtrlPortNo;
	int m_DataPortNo;
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	/**
	 * When non-empty, each connect first runs a P2P query for this code, and a failed control
	 * connect or login may be retried once.
	 */
	String m_QRCode;
	int m_nat_mapping;
	/**
	 * Allows one extra connect or login attempt for a QR-code connection; it is cleared once the
	 * first failure has been handled.
	 */
	boolean reConnectQRcode;
	// connecting
	boolean is_connecting;
	
	// channel bit mask
	int m_live_chs;
	/**
	 * Live audio mask. A non-zero value here or in m_pb_auds lets the data thread decode audio
	 * frames.
	 */
	int m_live_auds;
	// channel bit mask
	int m_pb_chs;
	int m_pb_auds;
	/**
	 * Filters sent with the channel requests. last_live_data_filter keeps the value last sent, so
	 * SetLiveAudio can resend it.
	 */
	int m_live_data_filter;
	int m_pb_data_filter;
	int last_live_data_filter;
	
	/**
	 * While true, every poll cycle sends a poll and the latency is never counted down.
	 * Disconnect_Device(true) clears it.
	 */
	boolean m_keep_running;
	boolean m_is_playback;
	boolean m_is_audio_on;
	boolean m_is_graph_init;
	/**
	 * 0 while disconnected and 1 once logged in, per the state log lines. The control loop and
	 * Create_CtrlRecv_Thread are the places that change it.
	 */
	byte m_state;
	/**
	 * RTSP mode flags. When RTSP is requested, the device supports it and RTSP playback is off, no
	 * data-port connect is issued after login.
	 */
	boolean m_is_rtsp;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback;
	/**
	 * Masks last sent to the device. They are reset to 0 on each connect, so the next request with
	 * a non-zero mask is sent again.
	 */
	int last_live_auds;
	int last_live_chs;
	/**
	 * False until the first poll reply. That first reply only seeds event_status; later replies
	 * are compared against it to produce change masks.
	 */
	boolean is_event_checked;
	/**
	 * Caches sys_info after the first fetch. DisconnectCtrlPort clears it, so the next connection
	 * asks the device again.
	 */
	boolean m_is_get_sys_info;
	boolean m_bSet_PKey;
	boolean m_bSet_Serial;
	// set when DATAConnect_LOOP has finished
	boolean dataLoopIsFinish;
	/**
	 * Set when CtrlRecv_Proc exits. Both finish flags start true so the first threads can be
	 * created. Before reconnecting, the control loop waits up to 10 s for dataLoopIsFinish.
	 */
	boolean ctrlLoopIsFinish;
	/**
	 * Set once the matching shared-memory block has been read, so getters can skip repeat
	 * requests; getAuthAndSystem clears bSysData after using it.
	 */
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;
	boolean bCameras;
	boolean bNetworkEx;
	/**
	 * Copy of bAck_SetPlaybackCmd taken at each poll reply during playback; IsStatusAfterSendPBCmd
	 * reports it.
	 */
	boolean m_is_status_after_sendpbcmd;
	
	/**
	 * Name of the child device addressed when this instance is type 2; it is sent with every
	 * message that goes through the parent.
	 */
	char[] m_current_child_device;
	/**
	 * Parallel lists filled by ServerLogin. Entry i of the first holds the address, the ports and
	 * a name prefixed with the parent's name and a dot. Entry i of the second holds the bare child
	 * name, and i is the magic number used for routing.
	 */
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	// 0: DVR, 1: server with child devices
	//device type
	// 0: DVR, 1: CMS, 2: DVR_CMS
	int m_dev_type;
	/**
	 * Index of the child device this instance speaks for, -1 until set. It is the key into the
	 * parent's message queue and the tag on routed sends.
	 */
	int m_current_magic_no;
	/**
	 * Parent server's stream and name for a type 2 child. Messages go out through the stream and
	 * come back through the queue registered under the name.
	 */
	NetStream m_parent_netStream;
	String m_parent_name;
	VtServerSendMsgTag ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag servDev;
	
	/**
	 * Model flags derived from the serial string in the system-info reply. Once set, they stay set
	 * for this instance, and either one adds 400 ms to getPB_GoBack_Time.
	 */
	boolean isHI353X = false;
	boolean isS7xx = false;
	/**
	 * Charset for camera titles, chosen from the language byte of the system shared memory; empty
	 * until that block is read.
	 */
	String m_dvrCharset;
	boolean is_strm_pkt_head_valid;
	int ack_recv_data_count;
	long last_pkt_time;

	/***thread ctrl vars***/	
	//receive from ctrl port
	boolean m_CtrlRecv_Exit;
	/**
	 * Stop flags for the two loops. Each loop checks its flag between steps, so setting one ends
	 * the loop at its next check rather than at once. startRecvData and Create_CtrlRecv_Thread
	 * clear them before starting a thread.
	 */
	boolean m_DataRecv_Exit;
	
	/**
	 * Allocates every protocol structure once. The same instance and buffers are reused across
	 * connects, so cached shared-memory blocks and masks survive a reconnect unless something
	 * resets them.
	 */
	GraphCtrl() {
		super();
		System.out.println("GraphCtrl Init");
		netStream = new NetStream();
		m_dcmd = new _DCOMMAND_();
		VtGetLog2 = new VtGetLog2Tag();
		VtAckGetLogHead = new VtAckGetLogHeadTag();
		m_Log_List_Data  = new _LOG_LIST_DATA_();
		m_Log = new _Log_();
		m_VtDataAck = new VtDataAckTag();
		m_EventStatus2 = new EventStatusTag2();
		VtLogin = new VtLoginTag();
		m_ptz_model = new _VtPtzModel_();
		m_ptz_info = new _VtPtzInfo_();
		
		m_info_table = new VtInfoTable1Tag(); 
		spinfo = new VtGetSPInfoTag();
		m_GetStatus = new GetStatusTag();
		m_VtLiveChsParam = new VtLiveChsParamTag3();
		m_VtChangePlayingChs = new VtChangePlayingChsTag();
		m_VtAudioBroadcast = new VtAudioBroadcastTag();
		
		/* Playback*/
		m_VtSetPlaybackCmdEx = new VtSetPlaybackCmdTagEx();
		
		event_status = new EventStatusTag2();
		m_ctrl_recv_msg_ptr = new Message_Tag();
		my_tm_ClassSize = new my_tm();
		ack_log_ptr = new VtAckGetLogTag2();
		m_sysData = new SysData_Tag();
		m_authData = new Auth_Tag();
		m_alarmActs = new AlarmActs();
		m_cameras = new Cameras();
		m_networkEx = new NetworkEx_Tag();
		sys_info = new _SystemInfo2_();

		m_ctrlMessage = new Message_Tag();
		m_ctrlMsg = new Message_Small_Tag();
		m_dataMsg = new Message_Small_Tag();

		m_ctrlCmd = new _DCOMMAND_();
		m_notifyParam = new EVENT_NOTIFY_P_();
		m_event_notify = new EventNotify2tag();
		m_lastGps_live = new GpsData_Tag();
		m_lastGps_pb  = new GpsData_Tag();
		
		m_EventStatus2_01_Len = 68;
		m_EventStatus2_Len = 29;
		m_EventStatus_Len = Sizeof.sizeof(m_EventStatus);

		m_User = "";
		m_Password = "";
		m_cIp = "";

		// Values that mean "not reported yet": level -1 and alarm-notify status -1, which is 0xFF
		// as a byte.
		m_UserLevel = -1;
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;

		// Default remote ports, replaced through SetDevicePort.
		m_CtrlPortNo = 67;  /*Ctrl_Port*/
		m_DataPortNo = 68;  /*Data_Port*/
		m_LocalCtrlPortNo = 0;
		m_LocalDataPortNo = 0;
		m_QRCode = "";
		m_nat_mapping = 0;
		
		reConnectQRcode = true;
		
		is_connecting = false;
		
		m_live_chs = 0;
		m_live_auds = 0;
		m_pb_chs = 0;
		m_pb_auds = 0;
		m_live_data_filter = 0;
		m_pb_data_filter = 0;
		
		last_live_data_filter = 0;
		
		m_keep_running = false;
		m_is_playback = false;
		m_is_audio_on = false;

		m_is_graph_init = false;

		m_state = 0;
		m_is_rtsp = false;
		m_is_support_rtsp = false;
		m_is_rtsp_playback = false;	
		
		last_live_auds = 0;
		last_live_chs = 0;
		is_event_checked = false;
		m_is_get_sys_info = false;
		
		m_bSet_PKey = false;
		m_bSet_Serial = false;
		
		int i;
		for(i = 0; i<4; i++){
			int j = 0;
			for(j = 0; j<7; j++){
				m_serial[i][j] = 0;
			}
		}
		
		for(i = 0; i<4; i++){
			int j = 0;
			for(j = 0; j<5; j++){
				m_pkey[i][j] = 0;
			}
		}
		
		// Both loops start marked finished; Create_CtrlRecv_Thread and startRecvData check exactly
		// this before starting a thread.
		dataLoopIsFinish = true;
		ctrlLoopIsFinish = true;

		bSysData = false;	/* System data flag*/
		bAuth = false;		/* Authentication information flag*/
		bAlarmActs = false;	/* Alarm information flag*/
		bCameras = false;	/* Video input information flag*/
		bNetworkEx = false;	/* Network information flag*/
		
		/*
		 * 播放模式变量初始化
		 */
		m_is_status_after_sendpbcmd = false;
		can_play_remote_audio = false;
		
		m_is_pb_normal_play = false;
		
		m_clear_pb_time_queue = false;
		// Default gap of one second until enough playback samples exist.
		pb_avg_time = 1000;
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		
		// 81 characters, the width of the device-name field in the server's device list.
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		
		m_dev_type = 0;
		// No child is chosen yet; ServerLogin picks index 0 and SetChildDevice sets one
		// explicitly.
		m_current_magic_no = -1;
		m_parent_netStream = null;
		m_parent_name = "";
		ssm_ptr = new VtServerSendMsgTag();
		sNotifyPtr = new VtServerNotifyTag();
		servDev = new VtServerDevTag();
		
		// Fallback zone until the device's time settings are read.
		m_tz = TimeZone.getTimeZone("GMT");
		
		isHI353X = false;
		isS7xx = false;
		m_dvrCharset = "";
		is_strm_pkt_head_valid = false;
		ack_recv_data_count = 0;
		last_pkt_time = 0L;
	}

	/**
	 * Synchronous device login, run on the control thread before that thread starts dispatching.
	 * It sends VTC_LOGIN and reads messages itself until VTS_ACK_LOGIN arrives, dropping anything
	 * else. It gives up after repeated one-second timeouts, on a receive error, or when
	 * m_CtrlRecv_Exit is set. Returns 1 after storing level, video system and resolution; -1
	 * otherwise.
	 */
	private long Login() {
		Log.i("GraphCtrl", "Login");
		int retry = 0;
		boolean _bSet_Ok = false;
		VtLoginTag2 pLogin = new VtLoginTag2();
		m_Login_Err_Msg = (byte)0xff;
		pLogin.name = m_User.getBytes();
		pLogin.pwd = m_Password.getBytes();
		
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = Message_H.VTC_LOGIN;
		m_ctrlMessage.bAck = true;
		// The parameter length comes from the sizes of VtLogin's name, password and level fields,
		// not from the lengths of the strings being sent.
		int login_data_len = Sizeof.sizeof(VtLogin.name) +
		Sizeof.sizeof(VtLogin.pwd) +
		Sizeof.sizeof(VtLogin.level);
		m_ctrlMessage.param_len = login_data_len;
		// user name at offset 0, password at offset 15
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		// The password field starts at byte 15, so the name occupies bytes 0 to 14.
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);

		bAck_Login=false;
		if(SendMsg(m_ctrlMessage) == 1) {
			
			while(!m_CtrlRecv_Exit) {
				// retry is tested before it is incremented: timeouts seen with retry 0 to 20
				// continue, and the 22nd consecutive timeout ends the wait after about 22 seconds.
				if(IsReadyToRecv(1000) != 1) {
					Log.i("GraphCtrl", "Login isReadyToRecv ERROR retry="+(retry)+" dev_name="+m_device_name);
					if(retry++ > 20) {
						break;
					}
					continue;						
				}
				if(RecvMsg(m_ctrlMessage) != 1) {
					Log.i("GraphCtrl", "Login RecvMsg ERROR");
					break;
				}
				if(m_ctrlMessage.cmd == Message_H.VTS_ACK_LOGIN) {
					m_Login_Err_Msg = m_ctrlMessage.param[0];
					// Status byte 0 means accepted; a level byte of 0xFF still counts as a
					// refusal.
					if(m_ctrlMessage.param[0] == 0 && m_ctrlMessage.param[1] != (byte)0xFF) {
						_bSet_Ok = true;
					}else{
						_bSet_Ok = false;
					}
					bAck_Login=true;
					break;
				}
			}//while
			
		}//end if

		
		if(_bSet_Ok){
			Log.i("GraphCtrl", "Login OK");
			AckVtLoginTag ack_login_ptr = new AckVtLoginTag();
			ack_login_ptr.byLevel = m_ctrlMessage.param[1];
			// Byte 2 is read as a boolean that selects NTSC; false selects PAL.
			ack_login_ptr.bisNTSC = Converter.byteArray2Boolean(m_ctrlMessage.param,2);
			ack_login_ptr.byRes = m_ctrlMessage.param[3];
			
			/*处理各项login返回的参数*/
			m_UserLevel = ack_login_ptr.byLevel;
			m_VideoSystem = ((ack_login_ptr.bisNTSC)?Message_H.VideoFormat.NTSC:Message_H.VideoFormat.PAL);
			m_Resolution = ack_login_ptr.byRes;
			return 1;
			
		}else{
			Log.i("GraphCtrl", "Login E_FAIL");
			return -1;
		}
	}
	
	/**
	 * Selects the child this instance addresses. The magic number keys the parent queue, and the
	 * name bytes are decoded with the platform default charset.
	 */
	public void SetChildDevice(int current_magic_no, byte[] current_child_device)
	{
		this.m_current_magic_no = current_magic_no;
		String str = new String(current_child_device);
		this.m_current_child_device = str.toCharArray();
	}
	 /**
	  * Linear search that returns the position of the first child whose stored name equals
	  * child_name. It returns -1 when none matches or the list is empty. Stored names begin with
	  * the parent name and a dot, so child_name must too.
	  */
	 public int GetChildIndexByName(String child_name)
	 {
		 int index=-1;
		
		 
		 if (m_server_child_list.size()>0)
		 {
			 for(int i=0;i<m_server_child_list.size();i++)
			 {
				 String dev_name = new String(m_server_child_list.get(i).dev_name);
				 if(child_name.equals(dev_name))
				 {
					 index=i;
					 break;
				 }
			 }
		 }
		 return index;
	 }
	 /**
	  * Returns the bare child name at index, or an empty string when index is outside the list.
	  * The walk also leaves servDev on the entry at index, or on the last entry when index is out
	  * of range.
	  */
	 public String GetChildDeviceNameByIndex(int index)
	 {
		 String child_device_name = "";
		 
		 if (m_server_child_list.size() > 0)
			  {
			   for(int i=0;i < m_server_child_list.size();i++)
			   {
				    servDev = m_server_child_list.get(i);
				    if (i == index)
				    {
				    	child_device_name=m_child_name_list.get(i);
				    	break;
				    }
			   }
			  }
		 
		 return child_device_name;
	 }
	 
	 /**
	  * Login to a parent server (device type 1). The request layout and wait loop match Login, but
	  * this accepts VTS_ACK_SERVER_LOGIN, decides on the status byte alone and tolerates more
	  * timeouts. On success the reply also carries the child device list, which rebuilds both
	  * child lists and selects child 0. Returns 1 on success, -1 on refusal, timeout or an
	  * impossible device count.
	  */
	 private long ServerLogin()
	 {
		 Log.i("GraphCtrl", "ServerLogin");
		 VtLoginTag2 pLogin;
		 
		 int retry_cnt;
		 boolean bSet_Ok;
		 VtServerDevListTag pServerDevList;
		 
		 retry_cnt = 0;
		 bSet_Ok = false;
		 pServerDevList = new VtServerDevListTag();
		 pLogin = new VtLoginTag2();
		 m_Login_Err_Msg = -1;
		 pLogin.name=m_User.getBytes();
		 pLogin.pwd=m_Password.getBytes();
		 m_ctrlMessage.clear();
		  m_ctrlMessage.cmd = 0x16;
		  m_ctrlMessage.bAck = true;
		  int login_data_len=Sizeof.sizeof(VtLogin.name)+Sizeof.sizeof(VtLogin.pwd)+Sizeof.sizeof(VtLogin.level);
		  m_ctrlMessage.param_len = login_data_len;
		  System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		  System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);

		  bAck_Login = false;

		  if (SendMsg(m_ctrlMessage)==1) // synchronous sending
	  { 
			 while (!m_CtrlRecv_Exit)
			 {
				 if (IsReadyToRecv(1000)!=1) // wait for receiving ack from server
			  {
				 Log.i("GraphCtrl", "ServerLogin Login isReadyToRecv ERROR retry=" + retry_cnt);
				 // Tested before incrementing: 41 timeouts continue, and the 42nd ends the wait.
				 if (retry_cnt > 40)
				 break;
				 retry_cnt++;
			  } else
			  {
			   if (RecvMsg(m_ctrlMessage)!=1)
			   {
			    Log.i("GraphCtrl", "ServerLogin Login RecvMsg ERROR");
			    break;
			   }

			   if (m_ctrlMessage.cmd == Message_H.VTS_ACK_SERVER_LOGIN)
			   {
			    m_Login_Err_Msg = m_ctrlMessage.param[0];
			    if (m_ctrlMessage.param[0] == 0)
			     bSet_Ok = true;
			    else
			     bSet_Ok = false;
			    bAck_Login = true;
			    break;
			   }
			  }
				 
				 
			 }
	  }

		  //Login parent device ok
	  if (bSet_Ok)
	  {
	   	  Log.i("GraphCtrl", "ServerLogin OK");
	   	  
		  m_server_child_list.clear();
		  m_child_name_list.clear();
		  // Reply layout: status byte, a 4-byte device count at offset 1, then fixed 135-byte
		  // records from offset 5.
		  int offset=5;
		  pServerDevList.num=Converter.byteArray2Int(m_ctrlMessage.param,1);//array index = 1
		  // The count is rejected if its records would not fit in the receive buffer. For a
		  // 1355-byte buffer that is (1355-5)/135 = 10 devices at most; a negative count is
		  // rejected too.
		  int max_dev_num = (m_ctrlMessage.param.length - offset) / 135;
		  if (pServerDevList.num < 0 || pServerDevList.num > max_dev_num)
		  {
			  Log.i("GraphCtrl", "ServerLogin invalid device count " + pServerDevList.num);
			  return -1;
		  }
	   	  pServerDevList.sdev= new VtServerDevTag[pServerDevList.num];
	   	  for(int i=0; i<pServerDevList.num; i++)
	   	  {
	   		  	pServerDevList.sdev[i]=new VtServerDevTag();
	   		  	// Record i starts at 5 + 135*i, so the third record (i=2) starts at 275. Each
	   		  	// record holds a 4-byte IPv4 address, a 2-byte control port, a 2-byte data port,
	   		  	// an 81-byte name, a 15-byte user, a 15-byte password and 16 reserved bytes, 135
	   		  	// in all.
	   		  	int array_offset=i*135+offset;
	   		  	System.arraycopy(m_ctrlMessage.param, array_offset, pServerDevList.sdev[i].dev_ip_addr, 0, 4);
	   		  	pServerDevList.sdev[i].ctrl_port=Converter.byteArray2Short(m_ctrlMessage.param,array_offset+4);
	   		  	pServerDevList.sdev[i].data_port=Converter.byteArray2Short(m_ctrlMessage.param,array_offset+6);
	   		  	pServerDevList.sdev[i].dev_name=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8, 81);
	   		  	pServerDevList.sdev[i].name=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81, 15);
	   		  	pServerDevList.sdev[i].pwd=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81+15, 15);
	   		  	pServerDevList.sdev[i].resecved=Converter.convertByteArrayToCharArray(m_ctrlMessage.param,array_offset+8+81+30, 16);
	   	  }
	   	  //Save the child devices for later connection
	   	  for(int i=0; i<pServerDevList.num; i++)
	   	  {
	   		  	// A new object is stored per child. The address array is shared with the parsed
	   		  	// record, while user and password are copied into the new object's own arrays.
	   		  	VtServerDevTag pServDev=new VtServerDevTag();
				pServDev.ctrl_port=pServerDevList.sdev[i].ctrl_port;
				pServDev.data_port=pServerDevList.sdev[i].data_port;
				pServDev.dev_ip_addr=pServerDevList.sdev[i].dev_ip_addr;
				// The stored name is qualified as parent name, dot, child name; the bare name goes
				// into m_child_name_list at the same index.
				String dev_name = m_device_name+"."+new String(pServerDevList.sdev[i].dev_name);
				pServDev.dev_name= dev_name.toCharArray();
				System.arraycopy(pServerDevList.sdev[i].name, 0, pServDev.name, 0, new String(pServerDevList.sdev[i].name).length());
				System.arraycopy(pServerDevList.sdev[i].pwd, 0, pServDev.pwd, 0, new String(pServerDevList.sdev[i].pwd).length());
				m_server_child_list.add(pServDev);
				String child_name = new String((pServerDevList.sdev[i].dev_name));
				m_child_name_list.add(child_name);
				// The first child becomes the current one, with magic number 0 matching its list
				// index.
				if (i==0)
				{
					m_current_magic_no=i;
					String magic_name=new String(pServerDevList.sdev[i].dev_name);
					this.m_current_child_device=magic_name.toCharArray();
				}
	   	  }

	   return 1;
	  } else
	  {
		   Log.i("GraphCtrl", "ServerLogin E_FAIL");
		   return -1;
	  }
	 }

	/**
	 * Opens a parent server's data channel while holding DATAPORT_CONNECT_LOCK. It sends
	 * VTC_SERVER_STREAM_CONNECT and waits in 1 s steps, opening the data socket itself on the
	 * first timeout. Success releases the lock, starts the data thread and returns 1. A refused
	 * ack closes the port and resends; the third refusal posts command 17 (disconnect) and returns
	 * -1. The 26th timeout or a send failure also ends it.
	 */
	private long ServerConnectDataPort()
	{
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		long ret = -1;
		DATAPORT_CONNECT_LOCK.lock();
		retry:
		while (true)
		{
			msg.cmd = Message_H.VTC_SERVER_STREAM_CONNECT;
			msg.bAck = true;
			msg.param_len = 0;
			int wait_cnts = 0;
			if (SendMsg(msg) != 1)
				break;
			while (!m_CtrlRecv_Exit)
			{
				if (IsReadyToRecv(1000) != 1)
				{
					// Counts timeouts. A count of at least 1 also shows that the data socket was
					// opened, which an ack needs in order to count as success.
					wait_cnts++;
					// open the data port after the first timeout
					if (wait_cnts > 25 || (wait_cnts == 1 && netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo) == -1))
						break;
				} else
				{
					if (RecvMsg(msg) != 1)
						break;
					if (msg.cmd == Message_H.VTS_ACK_SERVER_STREAM_CONNECT)
					{
						// Status 0 after the socket was opened is success. The lock is released
						// before startRecvData so the data thread is not started while this method
						// holds it.
						if (msg.param[0] == 0 && wait_cnts >= 1)
						{
							DATAPORT_CONNECT_LOCK.unlock();
							startRecvData();
							return 1;
						}
						// Any other ack closes the data port, with a disconnect message to the
						// server, before the next attempt.
						ServerDisconnectDataPort(true);
						// The third refused ack gives up and posts command 17, so the control loop
						// tears the whole connection down.
						if (++retry_cnt >= 3)
						{
							COMMAND_LOCK.lock();
							m_dcmd.d_id = 17;
							m_dcmd.ptr = 0;
							COMMAND_LOCK.unlock();
							ret = -1;
							break;
						}
						// Restarts the outer loop, which resends the stream-connect request with a
						// fresh timeout count.
						continue retry;
					}
				}
			}
			break;
		}
		DATAPORT_CONNECT_LOCK.unlock();
		return ret;
	}

	/**
	 * Sets m_DataRecv_Exit first so the data loop stops at its next check, optionally tells the
	 * server, then closes the data socket. Returns 1 whatever the send result.
	 */
	private long ServerDisconnectDataPort(boolean bSendMsg)
	{
		m_DataRecv_Exit = true;
		if (bSendMsg)
		{
			m_ctrlMsg.cmd = Message_H.VTC_SERVER_STREAM_DISCONNECT;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1;
	}

	/**
	 * Sent once after login for non-server devices: a 32-byte parameter block whose first byte is
	 * m_vediostream_Type. No ack is requested and the send result is not checked.
	 */
	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = Message_H.VTC_SET_EXTRA_V_STREAM;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte) m_vediostream_Type;
		SendMsg(m_ctrlMsg);
	}

	/**
	 * Returns 1 when a control message can be read within about ms milliseconds, -1 otherwise. For
	 * a type 2 child, the parent's control loop queues messages under the parent name and this
	 * child's magic number. Readiness is then tested once per 1 ms sleep, up to ms times, so the
	 * real wait can be longer than ms. Other types ask NetStream.
	 */
	long IsReadyToRecv(int ms)
	{
		if (m_dev_type == 2)
		{
			// child device: poll the parent's message queue once per millisecond
			queueHelper = MessageQueueHelper.sharedInstance();
			boolean result = false;
			for (int delay = 0; delay < ms; delay++)
			{
				result = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (result)
					break;
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (result)
				return 1;
			return -1;
		}
		return netStream.Is_Ready_To_Recv(ms);
	}

	/**
	 * For a type 2 child this takes the queued message and returns 1 without checking anything, so
	 * call it only after IsReadyToRecv has returned 1.
	 */
	long RecvMsg(Message_Small_Tag msg)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	/**
	 * Same routing as the small-message overload, for the full-size message tag.
	 */
	long RecvMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, msg, m_current_magic_no);
			return 1;
		}
		return netStream.Recv_Msg(msg);
	}

	/**
	 * A type 2 child sends through the parent's stream, tagged with its magic number and child
	 * name; with no parent stream set it returns -1. Other types send on their own control socket.
	 */
	public long SendMsg(Message_Small_Tag msg)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
				return -1;
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	@Override
	public long SendMsg(Message_Tag msg)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
				return -1;
			return m_parent_netStream.Send_Server_Msg(msg, m_current_magic_no, m_current_child_device);
		}
		return netStream.Send_Msg(msg);
	}

	/**
	 * Tells the app that the server's device list changed by posting what 0 with this device's
	 * name.
	 */
	void serverDeviceChangeNotify()
	{
		if (serverDeviceChangeNotify_Handler != null)
		{
			serverDeviceChangeNotify_Handler.sendMessage(serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}

	void setServerDeviceChangeNotifyHandler(Handler serverDeviceChangeNotifyHandler)
	{
		serverDeviceChangeNotify_Handler = serverDeviceChangeNotifyHandler;
	}
	public void setM_dev_type(int dev_type)
	{
		this.m_dev_type=dev_type;
	}
	@Override
	public void SetDevice(String device_name, String cIp)
	 {
	  this.m_device_name = device_name;
	  this.m_cIp = cIp;
	 }
	/**
	 * Only the low 32 bits of each port survive the int cast.
	 */
	public void SetDevicePort(long ctrlport, long dataport)
	 {
	  this.m_CtrlPortNo = (int) ctrlport;
	  this.m_DataPortNo = (int) dataport;
	 }
	 public void setDeviceLocalPort(long local_port, boolean is_ctrl_port)
	 {
	  if (is_ctrl_port)
	  {
	   m_LocalCtrlPortNo = (int) local_port;
	  } else
	  {
	   m_LocalDataPortNo = (int) local_port;
	  }
	 }
	 public void SetDevicePort(long port, boolean is_ctrl_port)
	 {
	  if (is_ctrl_port)
	   m_CtrlPortNo = (int) port;
	  else
	   this.m_DataPortNo = (int) port;
	 }
	 public void setDeviceQrcode(String qr_code)
	 {
	  this.m_QRCode = qr_code;
	 }
	 /**
	  * Stored and pushed to the current NetStream. The connect-failure path also checks the stored
	  * value for mappings 2 to 4.
	  */
	 public void setNatMapping(int NatMapping)
	 {
	  m_nat_mapping = NatMapping;
	  if (this.netStream != null)
	  {
	   this.netStream.setNatMapping(m_nat_mapping);
	  }
	 }
	 /**
	  * Stored and pushed to NetStream. When a QR-code connect fails, the control loop reads the
	  * connect result back from NetStream.
	  */
	 public void setP2PConnectType(int ConnectResult)
	 {
	  m_connect_result = ConnectResult;
	  if (this.netStream != null)
	  {
	   this.netStream.setConnectResult(m_connect_result);
	  }
	 }
	public void SetUser(String User, String Password)
	{
		this.m_User = User;
		this.m_Password = Password;
	}
	/**
	 * Selects the live channels to stream. The requested mask and filter are stored first, even
	 * when not connected, which returns -1. A VTC_SET_LIVE_CHANNEL message is sent only if the
	 * mask or picture size differs from what was last sent; otherwise it returns 1 without
	 * sending. Synchronized on the instance, as are SetLiveAudio and SetPBChs, which also fill
	 * m_ctrlMsg.
	 */
	public synchronized long SetLiveChs(int ch_no, int data_filter)
	{
		
		int i, offset;
	
		 
		
		offset=0;
		long chs;
		
		m_ctrlMsg.clear();
		m_live_chs = ch_no;
		m_live_data_filter = data_filter;
		if (is_connecting == false)
			return -1;
		// The audio selection carries over from the last one sent; SetLiveAudio is the method that
		// changes it.
		m_live_auds=last_live_auds;	
		if (m_live_chs!=last_live_chs || m_channelWidth != m_last_channelWidth || m_channelHeight != m_last_channelHeight)
		{
						
			m_VtLiveChsParam.liveChs = m_live_chs;
			m_VtLiveChsParam.liveAuds = m_live_auds;
			m_VtLiveChsParam.dataFilter = m_live_data_filter;
			m_VtLiveChsParam.ext_length = 0;
			
			
			// treat the channel mask as unsigned 32-bit
			long max_chs=1;
			// A negative int mask has bit 31 set. Adding 2^32 gives its unsigned value, so -1
			// becomes 4294967295 and all 32 bits test as set below.
			max_chs=max_chs<<32;
			if (m_live_chs>0)
				chs=m_live_chs;
			else
				chs=m_live_chs + max_chs;
			// Channels 0 to 15: a selected channel gets the current picture size, an unselected
			// one 0 by 0.
			for (i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record[i]=false;
				if ((((1<<i) & chs) > 0))
				{
					m_VtLiveChsParam.ch_width[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height[i] = m_channelHeight;
				}else {
					m_VtLiveChsParam.ch_width[i] = 0;
					m_VtLiveChsParam.ch_height[i] = 0;
				}
			}
			// Extension length 144 is 16 channels times 9 bytes (1 record-flag byte, 4 width
			// bytes, 4 height bytes), covering channels 16 to 31.
			m_VtLiveChsParam.ext_length=16*9;
			for (i = 0; i < 16; i++)
			{
				m_VtLiveChsParam.is_record_hi[i] = false;
				if ((((1<<(i+16)) & chs) > 0))
				{
					m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
					m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
				}else{
					m_VtLiveChsParam.ch_width_hi[i] =0;
					m_VtLiveChsParam.ch_height_hi[i] =0;
				}
			}
			// Serialised little-endian in field order: three ints, 16 record flags, 16 widths, 16
			// heights, the extension length, then the same three arrays for the high channels.
			// That is 160 + 144 = 304 bytes of fields inside the fixed 672-byte length.
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.liveChs));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.liveChs);
			
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
			
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
			
			
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
			}
			
			System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ext_length));			
			offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ext_length);
				
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
			}
			
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
			}
			
			for(i=0;i<16;i++)
			{
				System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]),0,m_ctrlMsg.param,offset,Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
				offset=offset+Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
			}
						
			
			
			m_ctrlMsg.cmd = Message_H.VTC_SET_LIVE_CHANNEL;
			m_ctrlMsg.param_len = 672;
			m_ctrlMsg.bAck = false;
			
			// Only a successful send updates the last-sent values, so a failed send is attempted
			// again by the next call with the same mask.
			if (this.SendMsg(m_ctrlMsg)==1)
			{
				 last_live_chs = m_live_chs;
				 last_live_data_filter = m_live_data_filter;
				 // The pending filter is consumed by this send; last_live_data_filter keeps it for
				 // SetLiveAudio.
				 m_live_data_filter = 0;
				 m_last_channelWidth = m_channelWidth;
				 m_last_channelHeight = m_channelHeight;
				 return 1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			// Nothing changed, so success is reported without sending.
			return 1;
		}
	}
   /**
    * Values below 3 are raised to 3, so 1 becomes 3; larger values are kept as given.
    */
   public void setDisconnectionLatency(int seconds)
   {
	   m_disconnection_latency = (seconds < 3) ? 3 : seconds;
   }
   /**
    * Starts a connect with auto-reconnect enabled, and sets the disconnect and reconnect handlers
    * to null. When disconnected it posts command 16 (connect). When already connected it posts 20
    * (data connect), unless RTSP live streaming makes the data port unnecessary. It then waits up
    * to 5 s for the control thread to take the command and returns without reporting the outcome;
    * use is_ERROR and the connection checks.
    */
   public void Connect_Device()
    {
    	Log.i("Connect_Device", "GraphCtrl : Connect " + m_device_name + " " + m_cIp + " " + m_User + " is_connect_in_progress=" + is_connect_in_progress + " m_state=" + m_state);
    	reConnectQRcode = true;
    	m_need_reconnect = true;
    	m_reconnect_time_count = 1;
    	m_notifyDVR_disconnectedHandler = null;
        m_reconnectSuccessHandler = null;
        last_live_chs = 0;
        last_live_auds = 0;
            // Both strings must be non-null. With neither an address nor a QR code, only
            // error_code ERROR_ADDRESS is set, and no receive thread or command is started.
            if (m_cIp.equals("") && m_QRCode.equals(""))	//===== No Ip Error =====
            {
                error_code = Config_H.ERROR_ADDRESS;
            }
            else
            {
                // A newly created thread resets m_state and the mailbox, which is why the command
                // is posted after this call.
                Create_CtrlRecv_Thread();
                if (!is_connect_in_progress)
                {
                	Connect_Device_Lock.lock();
					// The connect is marked as running before anything is posted, so a second call
					// made meanwhile posts nothing.
					is_connect_in_progress = true;
					Connect_Device_Lock.unlock();
                    COMMAND_LOCK.lock();
                    if (m_state == 0)
                    {
                        m_dcmd.d_id = 16;
                    }
                    else
                    {
                        // RTSP live view needs no data port: no command is posted and the
                        // in-progress flag is dropped at once.
                        if (m_is_rtsp && m_is_support_rtsp && !m_is_rtsp_playback)
                        {
                            m_dcmd.d_id = 0;
                            is_connect_in_progress = false;
                        }
                        else m_dcmd.d_id = 20;
                    }
                    m_dcmd.ptr = null;
                    COMMAND_LOCK.unlock();
                    m_keep_running = true;
                    // wait up to 5 seconds for the receive thread to take the command
                    for (int i = 0; i < 5; i++)
                    {
                        // The control thread zeroes d_id when it takes the command, which ends
                        // this wait early. After five checks one second apart it stops waiting
                        // without reporting anything.
                        if (m_dcmd.d_id == 0) break;
                        try { sleep(1000); } catch (InterruptedException e) { System.out.printf("sleep(1000) in method of Connect_Device() \n"); }
                    }
                }
            }

    }
    /**
     * Posts command 19, which the disconnected state handles like command 16, but with
     * m_need_reconnect false so a later loss is not retried automatically. If a connect is already
     * in progress it only makes sure the thread exists. It also waits up to 5 s for the command to
     * be taken.
     */
    public void AutoConnect_Device()
    {
    	Log.i("GraphCtrl", "GraphCtrl : AutoConnect " + m_device_name + " " + m_cIp + " " + m_User);
        last_live_chs = 0;
        last_live_auds = 0;
		Create_CtrlRecv_Thread();
        if (!is_connect_in_progress)
        {
            reConnectQRcode = true;
            Connect_Device_Lock.lock();
            is_connect_in_progress = true;
            Connect_Device_Lock.unlock();
            COMMAND_LOCK.lock();
            m_dcmd.d_id = 19;
            m_dcmd.ptr = null;
            COMMAND_LOCK.unlock();
            m_keep_running = true;
		    m_need_reconnect = false;
		    m_reconnect_time_count = 1;
            m_notifyDVR_disconnectedHandler = null;
            m_reconnectSuccessHandler = null;
        	for (int i = 0; i < 5; i++)
	        {
	       		if (m_dcmd.d_id == 0) break;
	            try { sleep(1000); } catch (InterruptedException e) { System.out.printf("sleep(1000) in method of AutoConnect_Device() \n"); }
        	}
		}
    }
    /**
     * Requests a disconnect without waiting for it. destroy_thread selects command 17, which
     * closes both ports and ends the control loop, or 21, which closes only the data port and
     * keeps the control connection. m_DataRecv_Exit is set at once, so the data loop stops at its
     * next check even before the control thread acts. A full disconnect also clears the run and
     * connecting flags immediately.
     */
    @Override
	public void Disconnect_Device(boolean destroy_thread)
    {
    	Log.i("GraphCtrl", "Disconnect_Device Start>" + destroy_thread);
    	// Auto-reconnect is switched off first, so the teardown that follows does not schedule a
    	// new connect.
    	m_need_reconnect = false;
    	if(netStream!=null)
    		netStream.StopRetry();
		COMMAND_LOCK.lock();
		m_dcmd.d_id = (destroy_thread) ? 17 : 21;
		// A non-null ptr (a boxed 0) makes the connected-state disconnect handler return from the
		// loop at once.
		m_dcmd.ptr = 0;
		COMMAND_LOCK.unlock();
		Connect_Device_Lock.lock();
	   	m_DataRecv_Exit = true;
	   	Connect_Device_Lock.unlock();
		if (destroy_thread)
		{
			m_keep_running = false;
			is_connecting = false;
			is_connect_in_progress = false;
		}
		Log.i("GraphCtrl", "Disconnect_Device end");
    }
	
    /**
     * Changes the live audio mask by resending the full live-channel request with the last sent
     * video mask and filter. It returns 1 without sending when not connected or when the mask is
     * unchanged. The mask is still stored in m_live_auds, which the data thread checks before
     * decoding audio.
     */
    public synchronized long SetLiveAudio(int liveAud)
    {
        m_ctrlMsg.clear();
        // The video mask falls back to the last one sent, dropping any request that was not sent.
        m_live_chs = last_live_chs;
        m_live_auds = liveAud;
        if (!is_connecting) return 1;
        if (liveAud == last_live_auds) return 1;
        
        m_VtLiveChsParam.liveChs = last_live_chs;
        m_VtLiveChsParam.liveAuds = liveAud;
        m_VtLiveChsParam.dataFilter = last_live_data_filter;
        m_ctrlMsg.cmd = Message_H.VTC_SET_LIVE_CHANNEL;
        m_ctrlMsg.param_len = 672;
        m_ctrlMsg.bAck = false;
        
        m_VtLiveChsParam.ext_length = 0;
        for (int i = 0; i < 16; i++)
        {
            m_VtLiveChsParam.is_record[i] = false;
            // For channels 0 to 15, (1 << i) is positive, so a > 0 test works. For the high
            // channels, 1 << 31 is negative, which is why the test below uses != 0.
            if ((m_VtLiveChsParam.liveChs & (1 << i)) > 0)
            {
                m_VtLiveChsParam.ch_width[i] = m_channelWidth;
                m_VtLiveChsParam.ch_height[i] = m_channelHeight;
            }
            else
            {
                m_VtLiveChsParam.ch_width[i] = 0;
                m_VtLiveChsParam.ch_height[i] = 0;
            }
        }
        m_VtLiveChsParam.ext_length = 144;
        // channels 16..31 are carried in the extension part
        for (int i = 0; i < 16; i++)
        {
            m_VtLiveChsParam.is_record_hi[i] = false;
            if ((m_VtLiveChsParam.liveChs & (1 << (i + 16))) != 0)
            {
                m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
                m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
            }
            else
            {
                m_VtLiveChsParam.ch_width_hi[i] = 0;
                m_VtLiveChsParam.ch_height_hi[i] = 0;
            }
        }

        // serialize the parameters little-endian into the message
        int cnt = 0;
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.liveChs)); cnt += Sizeof.sizeof(m_VtLiveChsParam.liveChs);
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.liveAuds)); cnt += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.dataFilter)); cnt += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.is_record[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]); }
        System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ext_length)); cnt += Sizeof.sizeof(m_VtLiveChsParam.ext_length);
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]); }
        for (int i = 0; i < 16; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]); }
        // 92 reserved ints fill the block to the fixed 672 bytes: 304 bytes of fields plus 368
        // reserved bytes.
        for (int i = 0; i < 92; i++) { System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtLiveChsParam.reserved[i])); cnt += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]); }

        long result = SendMsg(m_ctrlMsg);
        if(result == 1)
        {
            // After a successful send, turning audio off also stops the local player;
            // last_live_auds then records the new mask.
            if (liveAud == 0) Audio_Struct.AudioThread_Player_Stop();
            last_live_auds = liveAud;
            return 1;
        }
        return -1;
    }

    /**
     * Starts the control thread if none is running. If the previous thread is alive or its loop
     * has not finished, nothing changes. Otherwise it resets the state to disconnected, drops any
     * pending command and clears the exit flag before starting the thread.
     */
    public void Create_CtrlRecv_Thread()
    {
    	Log.i("GraphCtrl", "Create_CtrlRecv_Thread ctrlLoopIsFinish="+ctrlLoopIsFinish+" CtrlRecv_Thread="+CtrlRecv_Thread+" this="+this);
    	
	   if(CtrlRecv_Thread != null && CtrlRecv_Thread.isAlive() == true)
		   return;
	   if(ctrlLoopIsFinish==false)
		   return;
	   is_connect_in_progress = false;
       m_state = 0;
       m_dcmd.d_id = 0;
       m_CtrlRecv_Exit = false;
       CtrlRecv_Thread = new  Java_CtrlRecv_Thread_Create(); 
       CtrlRecv_Thread.start();
   }

    boolean Is_Alarm_Ack_back()
    {
        return bAck_AlarmNotify;
    }
    
	/**
	 * Connected only when the socket reports a control connection and the control loop has
	 * recorded one. A type 2 child checks the parent's socket instead of its own.
	 */
	@Override
	public boolean Is_Connect_Ctrl() 
	{
		boolean isConnected = false;
		if (m_dev_type == 2)	// SW Sub channel refer to Main channel variables
		{
			if (m_parent_netStream != null && m_parent_netStream.Is_Connect_Ctrl() && ctrl_port_connected)
				isConnected = true;
		}
		else if (netStream.Is_Connect_Ctrl() && ctrl_port_connected)
		{
			isConnected = true;
		}
		return isConnected;
	}


	/**
	 * Also false while m_DataRecv_Exit is set, so the result turns false as soon as a disconnect
	 * is requested.
	 */
	@Override
	public boolean Is_Connect_Data() 
	{
		boolean isConnected = false;
		if (m_dev_type == 2)	// SW Sub channel refer to Main channel variables
		{
			if (m_parent_netStream != null && m_parent_netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected )
				isConnected = true;
		}
		else if (netStream.Is_Connect_Data() && !m_DataRecv_Exit && data_port_connected)
		{
			isConnected = true;
		}
		return isConnected;
	}

	/**
	 * True while the state machine is in the logged-in state.
	 */
	@Override
	public boolean Is_Connect_State() {
		return (m_state == 1) ? true : false;
	}
	
    ////
    // Check whether the device's custom code group may be accessed by this app
    //
   private boolean checkCustomCode(_SystemInfo2_ si)
    {
		// Compares customer groups. The device's custCode and the app's own code, the literal 10,
		// are each mapped to a group by check_CustomCode, with -1 meaning no list holds the code.
		// Equal groups, including both -1, are accepted, as are the specific cross-group pairs and
		// the one device code tested below. Any other pair returns false, which makes the connect
		// fail with ERROR_CONNECT_FAIL.
		int dvr_custom_group = 0;
		int mobile_custom_group = 0;
		boolean bVaild = false;
	   
    	dvr_custom_group = check_CustomCode(si.custCode);
    	mobile_custom_group = check_CustomCode(10);
    	
    	if(dvr_custom_group == -1 && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value()){
    		bVaild = true;
    	}
		
    	if (dvr_custom_group == mobile_custom_group)
    	{
    		bVaild = true;
    	}
    	
    	if(dvr_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value() && mobile_custom_group == -1){
    		bVaild = true;
    	}
    	
    	// The device code is compared with the second entry of one group's code list; that code is
    	// also accepted for two further app groups.
    	if (si.custCode == Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[1]){
    		if( mobile_custom_group == Message_H.CUSTOM_NUM.GKB.get_value()){
        		bVaild = true;
        	}else if( mobile_custom_group == Message_H.CUSTOM_NUM.TWG.get_value()){
        		bVaild = true;
        	}
    	}
    	
    	if(dvr_custom_group ==  Message_H.CUSTOM_NUM.TWG.get_value() && mobile_custom_group == Message_H.CUSTOM_NUM.DEEPLET.get_value() ){
    		bVaild = true;
    	}
    	
    	return bVaild;
    }
    
    /**
     * Scans each group's code list in a fixed order and returns the first group containing custom,
     * or -1. A code listed in two groups resolves to the group checked first.
     */
    int check_CustomCode(int custom){
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_KCA.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.KCA.get_list(Message_H.CUSTOM_NUM.KCA.get_value())[i]){
    			return Message_H.CUSTOM_NUM.KCA.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_GKB.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.GKB.get_list(Message_H.CUSTOM_NUM.GKB.get_value())[i]){
    			return Message_H.CUSTOM_NUM.GKB.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_SNAPAV.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.SNAPAV.get_list(Message_H.CUSTOM_NUM.SNAPAV.get_value())[i]){
    			return Message_H.CUSTOM_NUM.SNAPAV.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_DEEPLET.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.DEEPLET.get_list(Message_H.CUSTOM_NUM.DEEPLET.get_value())[i]){
    			return Message_H.CUSTOM_NUM.DEEPLET.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_AUVISS.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.AUVISS.get_list(Message_H.CUSTOM_NUM.AUVISS.get_value())[i]){
    			return Message_H.CUSTOM_NUM.AUVISS.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_CHANNELVISION.length;i++){
    		if(custom ==  Message_H.CUSTOM_NUM.CHANNELVISION.get_list(Message_H.CUSTOM_NUM.CHANNELVISION.get_value())[i]){
    			return Message_H.CUSTOM_NUM.CHANNELVISION.get_value();
    		}
    	}
		for(int i=0;i<Message_H.CUSTOM_NUM.APP_CODE_TWG.length;i++){
    		if(custom == Message_H.CUSTOM_NUM.TWG.get_list(Message_H.CUSTOM_NUM.TWG.get_value())[i]){
    			return Message_H.CUSTOM_NUM.TWG.get_value();
    		}
    	}
    	return -1;
    }

	/**
	 * Changes the playback channel mask. A message is sent only when the mask differs from the
	 * stored one, carrying just the low 16 bits of the filter. The send result is ignored: the
	 * method stores the new mask and full filter and returns 1 either way. It does not check
	 * is_connecting.
	 */
	public synchronized long SetPBChs(int chs, int data_filter) 
	{
        m_ctrlMsg.clear();
        if (m_pb_chs != chs)
        {
            m_VtChangePlayingChs.chs = chs;
            m_VtChangePlayingChs.dataFilter = data_filter & 0x0000FFFF;
            m_ctrlMsg.cmd = Message_H.VTC_CHANGE_PLAYING_CHANNEL;
            m_ctrlMsg.param_len = 24;
            m_ctrlMsg.bAck = false;
            int cnt = 0;
            System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.chs), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtChangePlayingChs.chs)); cnt += Sizeof.sizeof(m_VtChangePlayingChs.chs);
            System.arraycopy(Converter.Int2ByteLH(m_VtChangePlayingChs.dataFilter), 0, m_ctrlMsg.param, cnt, Sizeof.sizeof(m_VtChangePlayingChs.dataFilter));
            SendMsg(m_ctrlMsg);
        }
        m_pb_chs = chs;
        m_pb_data_filter = data_filter;
		return 1;
	}


	/**
	 * Outside playback this is false. During playback it reports whether the last playback command
	 * had been acknowledged when the last poll reply arrived.
	 */
	public boolean IsStatusAfterSendPBCmd() {
		if(!m_is_playback) return false;
		return m_is_status_after_sendpbcmd;
	}
	/**
	 * Playback state from the latest poll reply (low 16 bits of the int at byte 25); no request is
	 * sent.
	 */
	public int PB_State() {
		return event_status.pb_state;
	}

	/**
	 * Only local: stores the playback audio mask that the data thread checks before decoding
	 * audio, and stops the player on 0. Nothing is sent to the device.
	 */
	public long SetPBAudio(int pb_aud)
	{
    	if (!is_connecting) return -1;
    	if(pb_aud==0)	Audio_Struct.AudioThread_Player_Stop();
    	m_pb_auds = pb_aud;
    	return 1;
	}

    //control port loop: runs the connect state machine, receives acks and polls the device status
    long CtrlRecv_Proc()
    {
        // Each pass takes at most one pending command and lets the current state act on it. It
        // then waits up to 333 ms for a message and dispatches it; after three empty waits it runs
        // a poll cycle. Teardowns close the data port before the control port. ctrlLoopIsFinish is
        // false while this runs, so Create_CtrlRecv_Thread starts no second loop.
        ctrlLoopIsFinish = false;
        // Local countdown of poll cycles tolerated while m_keep_running is false; it is reloaded
        // from the field on each cycle while m_keep_running is true.
        int latency = m_disconnection_latency;
        if (netStream == null) {
            netStream = new NetStream();
        }
        ctrl_port_connected = false;
        data_port_connected = false;
        error_code = 0;
        // Poll cycles since the last received message. Any message resets it, and more than 60
        // (about a minute of silence) drops the connection.
        int no_response_cnts = 0;
        // Empty 333 ms waits; every third one triggers a poll cycle.
        int wait_cnts = 0;
        // Seconds between automatic reconnect attempts while disconnected, and the longest wait
        // for the data loop to finish before reconnecting.
        short RetryTimeOut = 10;
        short waitTimeOut = 10;
        if (m_ctrl_recv_msg_ptr != null) {
            Message_Tag msgPtr = m_ctrl_recv_msg_ptr;
            while (!m_CtrlRecv_Exit) {
                //take the pending command, if any
                m_ctrlCmd.init();
                // The pending command is copied and cleared under both locks, so each command
                // taken is handled once. With nothing pending, d_id stays 0 and the default
                // branches run.
                CtrlRecv_Lock.lock();
                COMMAND_LOCK.lock();
                if (m_dcmd.d_id > 0) {
                    m_ctrlCmd.d_id = m_dcmd.d_id;
                    m_ctrlCmd.ptr = m_dcmd.ptr;
                    m_dcmd.d_id = 0;
                }
                COMMAND_LOCK.unlock();
                CtrlRecv_Lock.unlock();
                switch (m_state) {
                    case 0:
                        switch (m_ctrlCmd.d_id) {
                            // Commands 16 and 19 (connect) run the whole sequence in one pass:
                            // control port, login, stream setup, then the system-info check.
                            case 16:
                            case 19: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_CONNECT ===");
                                if (ConnectCtrlPort() != 1L) {
                                    boolean isQRCodeConnect = false;
                                    if (!m_QRCode.equals("")) {
                                        isQRCodeConnect = true;
                                    }
                                    // A QR-code connection may retry its first failure. When
                                    // NetStream reports connect result 5 or 6, the control socket
                                    // is closed and a new connect is posted; otherwise the retry
                                    // is dropped. NAT mappings 2 to 4 also record connect type 256
                                    // for this device in StunClientP2PList.
                                    if (isQRCodeConnect && reConnectQRcode) {
                                        int connectType = netStream.getConnectResult();
                                        Log.i("ConnectFail", "connectType=" + connectType);
                                        if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
                                            StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
                                        }
                                        if (connectType != 6 && connectType != 5) {
                                            reConnectQRcode = false;
                                        } else {
                                            if (netStream != null) {
                                                netStream.DisconnectCtrlPort();
                                            }
                                            setConnectCommand();
                                        }
                                    }
                                    // With no retry pending the failure is final:
                                    // ERROR_CONTROL_PORT is recorded, and unless auto-reconnect is
                                    // on the loop is told to exit, ending the control thread.
                                    if (!isQRCodeConnect || isQRCodeConnect && !reConnectQRcode) {
                                        error_code = Config_H.ERROR_CONTROL_PORT;
                                        if (!m_need_reconnect) {
                                            is_connect_in_progress = false;
                                            m_CtrlRecv_Exit = true;
                                        }
                                    }
                                    // Whatever happened, the single QR-code retry is used up now.
                                    if (reConnectQRcode) {
                                        reConnectQRcode = false;
                                    }
                                    // Back to the loop top; a re-posted connect is taken on the
                                    // next pass.
                                    continue;
                                }
                                ctrl_port_connected = true;
                                // A server logs in with ServerLogin. On failure error_code becomes
                                // ERROR_LOGIN with the reply's status byte in its low byte, so 255
                                // when no reply came. m_state is set to 1 so the command 17 posted
                                // by Disconnect_Device is handled by the connected-state branch,
                                // which closes the ports and ends the loop.
                                if (m_dev_type == 1) {
                                    if (ServerLogin() != 1L) {
                                        error_code = Config_H.ERROR_LOGIN | (m_Login_Err_Msg & 0xff);
                                        m_state = 1;
                                        is_connect_in_progress = false;
                                        Disconnect_Device(true);
                                        continue;
                                    }
                                } else if (Login() != 1L) {
                                    boolean isQRCodeConnect = false;
                                    if (!m_QRCode.equals("")) {
                                        isQRCodeConnect = true;
                                    }
                                    if (isQRCodeConnect && reConnectQRcode) {
                                        int connectType = netStream.getConnectResult();
                                        Log.i("LoginFail", "connectType=" + connectType);
                                        if (m_nat_mapping == 2 || m_nat_mapping == 3 || m_nat_mapping == 4) {
                                            StunClientP2PList.setStunClientP2PConnectType(m_device_name, 256);
                                        }
                                        if (connectType != 6 && connectType != 5) {
                                            reConnectQRcode = false;
                                        } else {
                                            if (netStream != null) {
                                                netStream.DisconnectCtrlPort();
                                            }
                                            setConnectCommand();
                                        }
                                    }
                                    if (!isQRCodeConnect || isQRCodeConnect && !reConnectQRcode) {
                                        error_code = Config_H.ERROR_LOGIN | (m_Login_Err_Msg & 0xff);
                                        is_connect_in_progress = false;
                                        Log.i("GraphCtrl", "Login ERROR CODE>" + error_code);
                                        m_state = 1;
                                        Disconnect_Device(true);
                                    }
                                    if (reConnectQRcode) {
                                        reConnectQRcode = false;
                                    }
                                    continue;
                                }
                                // Logged in. Request methods and WaitFlag depend on is_connecting
                                // from here on.
                                is_connecting = true;
                                if (m_dev_type != 1) {
                                    ConfigLiveStream();
                                }
                                // bRecvMsgAtOnce is true because this thread is the receiver:
                                // waiting on bAck_GetSysInfo here would never see it set, since
                                // the dispatching code below is blocked in this call.
                                if (m_dev_type != 1 && error_code == 0) {
                                    sys_info = GetSysInfoPtr(true);
                                    // A missing reply, or a device outside the app's customer
                                    // groups, aborts the connect with ERROR_CONNECT_FAIL.
                                    if (sys_info == null || !checkCustomCode(sys_info)) {
                                        error_code = Config_H.ERROR_CONNECT_FAIL;
                                        m_state = 1;
                                        is_connecting = false;
                                        is_connect_in_progress = false;
                                        Disconnect_Device(true);
                                        continue;
                                    }
                                }
                                // Lets the first poll go out on the next poll cycle.
                                bAck_PollStatus = true;
                                m_state = 1;
                                no_response_cnts = 0;
                                is_connect_in_progress = false;
                                // RTSP support is bit 0x80 of dwAddFields in the system info.
                                m_is_support_rtsp = IsDVRSupportRTSP(sys_info);
                                // When m_need_reconnect is set (Connect_Device sets it,
                                // AutoConnect_Device does not), command 20 is posted next to open
                                // the data port, unless RTSP live streaming is in use. In the RTSP
                                // case the connection is complete now, so the reconnect handler,
                                // if set, is told at once.
                                if (m_need_reconnect) {
                                    if (!m_is_rtsp || !m_is_support_rtsp) {
                                        COMMAND_LOCK.lock();
                                        m_dcmd.d_id = 20;
                                        COMMAND_LOCK.unlock();
                                    }
                                    if (m_is_rtsp && m_is_support_rtsp && m_reconnectSuccessHandler != null) {
                                        m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                }
                                Log.i("GraphCtrl", "=== STATE_CONNECTED ===");
                                continue;
                            }
                            // Command 17 while disconnected closes whichever ports are still open
                            // and ends the loop.
                            case 17: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DISCONNECT === name=" + m_device_name
                                        + " data_port_connected=" + data_port_connected);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(data_port_connected);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                m_CtrlRecv_Exit = true;
                                bAck_PollStatus = true;
                                is_connecting = false;
                                break;
                            }
                            // Command 21 while disconnected closes the data port only; the loop
                            // keeps running.
                            case 21: {
                                Log.i("GraphCtrl", "=== STATE_DISCONNECTED CMD_DATA_DISCONNECT ===name=" + m_device_name
                                        + " data_port_connected=" + data_port_connected);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(data_port_connected);
                                    }
                                    data_port_connected = false;
                                }
                                bAck_PollStatus = true;
                                break;
                            }
                            // m_reconnect_time_count advances once per idle second, and only with
                            // auto-reconnect on and a disconnect handler set. Starting from 1, the
                            // tenth idle second posts the connect. The continue skips the receive
                            // step, so nothing is read while disconnected.
                            default:
                                //idle while disconnected; retry the connection every RetryTimeOut seconds
                                try {
                                    sleep(1000L);
                                    if (m_state == 0 && m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                        if (m_reconnect_time_count == RetryTimeOut) {
                                            setConnectCommand();
                                            m_reconnect_time_count = 1;
                                            continue;
                                        }
                                        m_reconnect_time_count++;
                                    }
                                    continue;
                                } catch (InterruptedException e) {
                                    System.out.printf("sleep(1000) in method of CtrlRecv_Proc() \n");
                                    continue;
                                }
                        }
                        break;
                    // Connected state: only commands 17, 20 and 21 are handled here; anything else
                    // falls through to the receive step.
                    case 1:
                        switch (m_ctrlCmd.d_id) {
                            // Full disconnect: data port, then control port, then the loop exit
                            // flag. Disconnect_Device and the failed data connects pass a non-null
                            // ptr, which returns at once; otherwise the loop ends on its exit
                            // flag.
                            case 17: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DISCONNECT ===");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                m_CtrlRecv_Exit = true;
                                is_connecting = false;
                                m_state = 0;
                                bAck_PollStatus = true;
                                if (m_ctrlCmd.ptr != null) {
                                    ctrlLoopIsFinish = true;
                                    return 1L;
                                }
                                continue;
                            }
                            // Command 20 opens the data port unless it is already open. On failure
                            // ERROR_DATA_PORT is recorded and the port closed, but the control
                            // connection stays up.
                            case 20: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_CONNECTDATA ===");
                                if (!data_port_connected) {
                                    if (m_dev_type == 1) {
                                        if (ServerConnectDataPort() != 1L) {
                                            error_code = Config_H.ERROR_DATA_PORT;
                                            ServerDisconnectDataPort(true);
                                            is_connect_in_progress = false;
                                            continue;
                                        }
                                    } else if (ConnectDataPort() != 1L) {
                                        error_code = Config_H.ERROR_DATA_PORT;
                                        DisconnectDataPort(true);
                                        data_port_connected = false;
                                        is_connect_in_progress = false;
                                        Log.i("GraphCtrl", "ConnectDataPort ERROR CODE>" + error_code);
                                        continue;
                                    }
                                    data_port_connected = true;
                                    // After a successful data connect with auto-reconnect on and a
                                    // reconnect handler set, the app is told the device is back.
                                    if (m_need_reconnect && m_reconnectSuccessHandler != null) {
                                        m_reconnectSuccessHandler.sendMessage(m_reconnectSuccessHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                    Log.i("GraphCtrl", "data_port_connected");
                                }
                                is_connect_in_progress = false;
                                bAck_PollStatus = true;
                                continue;
                            }
                            // Command 21 closes only the data port; the control connection and
                            // polling continue.
                            case 21: {
                                Log.i("GraphCtrl", "=== STATE_CONNECTED CMD_DATA_DISCONNECT ===");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                bAck_PollStatus = true;
                                continue;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Set to -1 below when a poll send reports -3, which forces the teardown in the
                // same pass.
                long nStatusOfIsReadyToRecv = 1L;
                // Waits up to 333 ms for a control message; the else branch handles the silence.
                if (IsReadyToRecv(333) == 1L) {
                    // A receive error tears the connection down completely. With auto-reconnect,
                    // the loop waits up to 10 s for the data loop to finish, notifies the app and
                    // calls setConnectCommand. That call clears m_CtrlRecv_Exit again, so this
                    // loop goes on to reconnect instead of ending.
                    if (RecvMsg(msgPtr) != 1L) {
                        Log.i("GraphCtrl", "CtrlRecv Error recv msg name=" + m_device_name
                                + " data_port_connected=" + data_port_connected);
                        m_DataRecv_Exit = true;
                        if (data_port_connected) {
                            if (m_dev_type == 1) {
                                ServerDisconnectDataPort(data_port_connected);
                            } else {
                                DisconnectDataPort(true);
                            }
                            data_port_connected = false;
                        }
                        if (ctrl_port_connected) {
                            DisconnectCtrlPort();
                            ctrl_port_connected = false;
                        }
                        is_connecting = false;
                        m_CtrlRecv_Exit = true;
                        m_state = 0;
                        if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                            //give the data loop time to finish before reconnecting
                            for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                try {
                                    sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                    m_device_name));
                            setConnectCommand();
                        }
                        continue;
                    }
                    // Any message counts as a sign of life.
                    no_response_cnts = 0;
                    //server devices only forward messages and notifications
                    if (m_dev_type == 1) {
                        // Command 29 carries a message for one child and command 30 a notice about
                        // the device list; every other message is dropped here.
                        switch (msgPtr.cmd) {
                            case 29: {
                                // Wrapped child message: magic number in the low 16 bits of the
                                // int at 0, an 81-byte child name at 4, the ack flag in bit 0 of
                                // byte 85, the message id at 86, the length in the low 16 bits of
                                // the int at 88, and the payload from 92.
                                ssm_ptr.sd.magic_no = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
                                ssm_ptr.sd.name = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 81);
                                ssm_ptr.sd_msg.bAck = (msgPtr.param[85] & 1) > 0;
                                ssm_ptr.sd_msg.wMsgID = (short) (Converter.byteArray2Short(msgPtr.param, 86) & 0xffff);
                                ssm_ptr.sd_msg.wLength = Converter.byteArray2Int(msgPtr.param, 88) & 0xffff;
                                // The payload copy is clamped by boundedLength to the received
                                // length and to both buffers' sizes.
                                System.arraycopy(msgPtr.param, 92, ssm_ptr.sd_msg.byData, 0,
                                        boundedLength(msgPtr.param_len, msgPtr.param, 92, ssm_ptr.sd_msg.byData, 0));
                                int magic_no = ssm_ptr.sd.magic_no;
                                // msgPtr is rewritten in place as the inner message and queued for
                                // the child whose magic number it carries; that child's
                                // IsReadyToRecv and RecvMsg take it from the queue.
                                msgPtr.cmd = ssm_ptr.sd_msg.wMsgID;
                                msgPtr.bAck = ssm_ptr.sd_msg.bAck;
                                int msgLen = boundedLength(ssm_ptr.sd_msg.wLength, ssm_ptr.sd_msg.byData, 0, msgPtr.param, 0);
                                msgPtr.param_len = msgLen;
                                System.arraycopy(ssm_ptr.sd_msg.byData, 0, msgPtr.param, 0, msgLen);
                                if (magic_no >= 0) {
                                    queueHelper = MessageQueueHelper.sharedInstance();
                                    MessageQueueHelper.putRecvMessage(m_device_name, msgPtr, magic_no);
                                }
                                continue;
                            }
                            // Device-list notice: type at 0, a 4-byte address at 4, an 81-byte
                            // name at 8, then 32 reserved values from 89. Type 0 tells the app and
                            // disconnects this server. Type 1 updates the stored address of each
                            // child whose name array matches exactly, length included.
                            case 30:
                                if (sNotifyPtr != null) {
                                    sNotifyPtr.type = Converter.byteArray2Int(msgPtr.param, 0) & 0xffff;
                                    sNotifyPtr.dev_ip_addr = Converter.convertByteArrayToCharArray(msgPtr.param, 4, 4);
                                    sNotifyPtr.dev_name = Converter.convertByteArrayToCharArray(msgPtr.param, 8, 81);
                                    int i;
                                    for (i = 0; i < 32; i++) {
                                        sNotifyPtr.reserved[i] = Converter.byteArray2Int(msgPtr.param, i * 4 + 89) & 0xffff;
                                    }
                                    switch (sNotifyPtr.type) {
                                        case 0:
                                            serverDeviceChangeNotify();
                                            Disconnect_Device(true);
                                            continue;
                                        case 1:
                                            for (i = 0; i < m_server_child_list.size(); i++) {
                                                servDev = m_server_child_list.get(i);
                                                if (Arrays.equals(servDev.dev_name, sNotifyPtr.dev_name)) {
                                                    System.arraycopy(sNotifyPtr.dev_ip_addr, 0, servDev.dev_ip_addr, 0, 4);
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    // Replies for a directly connected device. Each case records the outcome and
                    // sets the flag that the waiting requester polls.
                    switch (msgPtr.cmd) {
                        case Message_H.VTS_ACK_SET_ADDITIONAL_SHARE_MEMS:
                            bSet_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            bAck_AddShareMemsAccess = true;
                            break;
                        // A login reply seen here, outside Login, updates ack_login and
                        // bAck_Login; RebootThread waits on bAck_Login.
                        case Message_H.VTS_ACK_LOGIN: {
                            System.out.printf("VTS_ACK_LOGIN - [%x, %x, %x, %x]\n", msgPtr.param[0], msgPtr.param[1],
                                    msgPtr.param[2], msgPtr.param[3]);
                            m_Login_Err_Msg = msgPtr.param[0];
                            bSet_Ok = msgPtr.param[0] == 0 && msgPtr.param[1] != -1;
                            ack_login.byLevel = msgPtr.param[1];
                            ack_login.bisNTSC = Converter.byteArray2Boolean(msgPtr.param, 2);
                            ack_login.byRes = msgPtr.param[3];
                            bAck_Login = true;
                            break;
                        }
                        case Message_H.VTS_ACK_SET_SHARE_MEM:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_ShareMemAccess = true;
                            break;
                        case Message_H.VTS_ACK_GET_SHARE_MEM:
                            bGet_Ok = msgPtr.param[0] == 0;
                            // The block after the status byte goes into share_mem_data, clamped to
                            // the reply length minus one and to the 16384-byte buffer. The
                            // ShareMemAccess overloads decode it from there.
                            System.arraycopy(msgPtr.param, 1, share_mem_data, 0,
                                    boundedLength(msgPtr.param_len - 1, msgPtr.param, 1, share_mem_data, 0));
                            bAck_ShareMemAccess = true;
                            break;
                        // A refused broadcast ends it; the eject handler is told only if broadcast
                        // had been on.
                        case Message_H.VTS_ACK_AUDIO_BROADCAST:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_AudioBroadCast = true;
                            if (!bSet_Ok) {
                                if (can_play_remote_audio && m_audioBroadcastEjectHandler != null) {
                                    m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0,
                                            m_device_name));
                                }
                                can_play_remote_audio = false;
                            }
                            break;
                        // The device ended the broadcast itself; the app is told whenever a
                        // handler is set.
                        case Message_H.VTS_AUDIO_BROADCAST_EJECT:
                            if (can_play_remote_audio) {
                                can_play_remote_audio = false;
                            }
                            if (m_audioBroadcastEjectHandler != null) {
                                m_audioBroadcastEjectHandler.sendMessage(m_audioBroadcastEjectHandler.obtainMessage(0,
                                        m_device_name));
                            }
                            break;
                        case Message_H.VTS_ACK_GET_INFO_TABLE:
                            bGet_Ok = msgPtr.param[0] == 0;
                            // Decoded little-endian from byte 1, after the status byte, over the
                            // size of the table.
                            m_info_table.read(ByteBuffer.wrap(msgPtr.param, 1, Sizeof.sizeof(m_info_table)).order(ByteOrder.LITTLE_ENDIAN));
                            bAck_GetInfoTable = true;
                            break;
                        case Message_H.VTS_ACK_SEND_PTZ_KEY:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SendPtzKey = true;
                            break;
                        case Message_H.VTS_ACK_GET_SPINFO:
                            bGet_Ok = msgPtr.param[0] == 0;
                            spinfo.read(ByteBuffer.wrap(msgPtr.param, 1, Sizeof.sizeof(spinfo)).order(ByteOrder.LITTLE_ENDIAN));
                            bAck_GetSPInfo = true;
                            break;
                        // On success the data after the status byte is kept in add_share_mem_data
                        // with its clamped length; on refusal the length is set to 0.
                        case Message_H.VTS_ACK_GET_ADDITIONAL_SHARE_MEMS:
                            bGet_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            if (bGet_Additional_Cfg_Ok) {
                                add_share_mem_len = boundedLength(msgPtr.param_len - 1, msgPtr.param, 1,
                                        add_share_mem_data, 0);
                                System.arraycopy(msgPtr.param, 1, add_share_mem_data, 0, add_share_mem_len);
                            } else {
                                add_share_mem_len = 0;
                            }
                            bAck_AddShareMemsAccess = true;
                            break;
                        case Message_H.VTS_ACK_UPDATE_ADDITIONAL_SHARE_MEMS:
                            bUpdate_Additional_Cfg_Ok = msgPtr.param[0] == 0;
                            bAck_UpdateAddShareMem = true;
                            break;
                        case Message_H.VTS_ACK_SERVER_STREAM_DISCONNECT:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamDisconnect = true;
                            break;
                        case Message_H.VTS_ACK_TRIGGER_ALARM_O:
                            System.out.print("VTS_ACK_GET_ALARM_O_STATE");
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_TriggerAlarmO = true;
                            break;
                        case Message_H.VTS_ACK_GET_ALARM_O_STATE: {
                            System.out.printf("VTS_ACK_GET_ALARM_O_STATE\n");
                            bGet_Ok = msgPtr.param[0] == 0;
                            alarm_o = Converter.byteArray2Short(msgPtr.param, 1);
                            bAck_GetAlarmOState = true;
                            break;
                        }
                        // Poll reply. Only status byte 0 updates event_status. Either way the
                        // reply time is recorded and bAck_PollStatus set, so the next poll may go
                        // out.
                        case Message_H.VTS_ACK_POLL_STATUS: {
                            //status poll ack
                            boolean is_get_ok = msgPtr.param[0] == 0;
                            if (is_get_ok) {
                                int size_1 = 0;
                                int size_2 = 0;
                                // event_status updates happen under CtrlRecv_Lock, the same lock
                                // taken when event notices are applied.
                                CtrlRecv_Lock.lock();
                                // A 69-byte reply (68 bytes plus status) reads the sub-version 1
                                // fields. 30 to 68 bytes read the 29-byte layout. Anything shorter
                                // fills only the first five words.
                                try {
                                    //the payload length tells which status version the device sent
                                    if (msgPtr.param_len >= m_EventStatus2_01_Len + 1) {
                                        size_1 = m_EventStatus2_01_Len;
                                        event_status.sub_version = 1;
                                    } else if (msgPtr.param_len >= m_EventStatus2_Len + 1
                                            && msgPtr.param_len < m_EventStatus2_01_Len + 1) {
                                        size_1 = m_EventStatus2_Len;
                                        event_status.sub_version = 0;
                                    } else {
                                        size_2 = m_EventStatus_Len;
                                        event_status.version = 0;
                                    }
                                    if (is_event_checked) {
                                        // last is the same object as event_status, which still
                                        // holds the previous reply because it is only overwritten
                                        // further down.
                                        EventStatusTag2 last = event_status;
                                        m_EventStatus2.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        m_EventStatus2.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        m_EventStatus2.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        if (event_status.sub_version > 0) {
                                            m_EventStatus2.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 67) & 0xffff);
                                        }
                                        //mark the channels whose state changed
                                        for (int index = 0; index < 16; index++) {
                                            // For channels 0 to 15, each bit that differs from the
                                            // previous reply is OR-ed into a change mask. The
                                            // masks in m_notifyParam are not cleared here, so bits
                                            // accumulate across polls.
                                            if ((m_EventStatus2.wVLoss & 1 << index) != (last.wVLoss & 1 << index)) {
                                                m_notifyParam.vloss_changed_mask |= 1 << index;
                                            }
                                            if ((m_EventStatus2.wMotion & 1 << index) != (last.wMotion & 1 << index)) {
                                                m_notifyParam.motion_changed_mask |= 1 << index;
                                            }
                                            if ((m_EventStatus2.wAI & 1 << index) != (last.wAI & 1 << index)) {
                                                m_notifyParam.alarm_changed_mask |= 1 << index;
                                            }
                                            if (event_status.sub_version > 0
                                                    && (m_EventStatus2.wAIEx & 1 << index) != (last.wAIEx & 1 << index)) {
                                                m_notifyParam.alarmEx_changed_mask |= 1 << index;
                                            }
                                        }
                                        // When anything changed, the current values are copied
                                        // into m_notifyParam next to the masks; the
                                        // alarm-extension value is copied only for sub-version 1
                                        // replies.
                                        if (event_status.sub_version > 0) {
                                            if (m_notifyParam.alarm_changed_mask > 0
                                                    || m_notifyParam.vloss_changed_mask > 0
                                                    || m_notifyParam.motion_changed_mask > 0
                                                    || m_notifyParam.alarmEx_changed_mask > 0) {
                                                m_notifyParam.alarm = m_EventStatus2.wAI;
                                                m_notifyParam.vloss = m_EventStatus2.wVLoss;
                                                m_notifyParam.motion = m_EventStatus2.wMotion;
                                                m_notifyParam.alarmEx = m_EventStatus2.wAIEx;
                                                m_notifyParam.gc_ptr = getClass();
                                            }
                                        } else if (m_notifyParam.alarm_changed_mask > 0
                                                || m_notifyParam.vloss_changed_mask > 0
                                                || m_notifyParam.motion_changed_mask > 0) {
                                            m_notifyParam.alarm = m_EventStatus2.wAI;
                                            m_notifyParam.vloss = m_EventStatus2.wVLoss;
                                            m_notifyParam.motion = m_EventStatus2.wMotion;
                                            m_notifyParam.gc_ptr = getClass();
                                        }
                                    }
                                    is_event_checked = true;
                                    // Newer layouts hold words at bytes 1 to 13: video loss,
                                    // motion, alarm in, alarm out, HDD, version and PTZ cameras.
                                    // Pan and tilt speed limits sit at 15 to 20, capacity at 21,
                                    // playback state at 25, playback flag at 29 and high-channel
                                    // words at 31 to 35. Sub-version 1 adds the alarm-extension
                                    // byte at 66 and word at 67.
                                    if (size_1 != 0) {
                                        event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
                                        event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
                                        event_status.version = (short) (Converter.byteArray2Short(msgPtr.param, 11) & 0xffff);
                                        event_status.ptzCam = (short) (Converter.byteArray2Short(msgPtr.param, 13) & 0xffff);
                                        event_status.PanSpeedMin = msgPtr.param[15];
                                        event_status.PanSpeedMax = msgPtr.param[16];
                                        event_status.TiltSpeedMin = msgPtr.param[17];
                                        event_status.TiltSpeedMax = msgPtr.param[18];
                                        event_status.ApanSpeedMin = msgPtr.param[19];
                                        event_status.ApanSpeedMax = msgPtr.param[20];
                                        event_status.Capacity = (short) (Converter.byteArray2Short(msgPtr.param, 21) & 0xffff);
                                        event_status.pb_state = Converter.byteArray2Int(msgPtr.param, 25) & 0xffff;
                                        event_status.pb_flag = msgPtr.param[29];
                                        event_status.wVLossHi = (short) (Converter.byteArray2Short(msgPtr.param, 31) & 0xffff);
                                        event_status.wMotionHi = (short) (Converter.byteArray2Short(msgPtr.param, 33) & 0xffff);
                                        event_status.ptzCamHi = (short) (Converter.byteArray2Short(msgPtr.param, 35) & 0xffff);
                                        if (event_status.sub_version > 0) {
                                            event_status.is_alarmEx_support = msgPtr.param[66];
                                            event_status.wAIEx = (short) (Converter.byteArray2Short(msgPtr.param, 67) & 0xffff);
                                        }
                                        // During playback, records whether the last playback
                                        // command had been acknowledged when this poll reply
                                        // arrived.
                                        if (m_is_playback) {
                                            m_is_status_after_sendpbcmd = bAck_SetPlaybackCmd;
                                        }
                                    }
                                    // Oldest layout: only the first five words are read.
                                    if (size_2 != 0) {
                                        event_status.wVLoss = (short) (Converter.byteArray2Short(msgPtr.param, 1) & 0xffff);
                                        event_status.wMotion = (short) (Converter.byteArray2Short(msgPtr.param, 3) & 0xffff);
                                        event_status.wAI = (short) (Converter.byteArray2Short(msgPtr.param, 5) & 0xffff);
                                        event_status.wAO = (short) (Converter.byteArray2Short(msgPtr.param, 7) & 0xffff);
                                        event_status.wHDDStatus = (short) (Converter.byteArray2Short(msgPtr.param, 9) & 0xffff);
                                    }
                                } finally {
                                    CtrlRecv_Lock.unlock();
                                }
                            }
                            // Timestamp in seconds for the 10-second resend rule in the poll
                            // cycle.
                            lastGetPollAckTime = System.currentTimeMillis() / 1000L;
                            bAck_PollStatus = true;
                            break;
                        }
                        case Message_H.VTS_ACK_LOGOUT:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_Logout = true;
                            break;
                        case Message_H.VTS_ACK_REBOOT:
                            System.out.println("Message_H.VTS_ACK_REBOOT");
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_Reboot = true;
                            break;
                        // System-info reply handled by the loop, which serves the WaitFlag path of
                        // GetSysInfoPtr. The decode matches GetSysInfoPtr: a 20-byte model at 1, a
                        // 30-byte serial at 21, versions and counts at 51 to 62, and the extended
                        // fields when at least 140 bytes arrived.
                        case Message_H.VTS_ACK_GET_SYS_INFO: {
                            System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: ==");
                            bGet_Ok = msgPtr.param[0] == 0;
                            System.arraycopy(msgPtr.param, 1, sys_info.cModel, 0, 20);
                            System.arraycopy(msgPtr.param, 21, sys_info.cSerial, 0, 30);
                            // Two bytes little-endian: bytes 0x34, 0x12 give 0x1234.
                            sys_info.nHWVersion = (short) ((msgPtr.param[51] & 0xff) | msgPtr.param[52] << 8);
                            sys_info.nSWVersion = (short) ((msgPtr.param[53] & 0xff) | msgPtr.param[54] << 8);
                            sys_info.byNumOfCameras = msgPtr.param[55];
                            sys_info.byNumOfAudios = msgPtr.param[56];
                            sys_info.byNumOfAIs = msgPtr.param[57];
                            sys_info.byNumOfAOs = msgPtr.param[58];
                            sys_info.byNumOfEncoders = msgPtr.param[59];
                            sys_info.byNumOfDecoders = msgPtr.param[60];
                            sys_info.nTVSystem = msgPtr.param[61];
                            sys_info.custCode = msgPtr.param[62];
                            //extended system info
                            if (msgPtr.param_len >= 140) {
                                sys_info.nCustCode2 = (msgPtr.param[63] & 0xff) | (msgPtr.param[64] & 0xff) << 8
                                        | (msgPtr.param[65] & 0xff) << 16 | msgPtr.param[66] << 24;
                                sys_info.nHWVersion2 = (msgPtr.param[67] & 0xff) | (msgPtr.param[68] & 0xff) << 8
                                        | (msgPtr.param[69] & 0xff) << 16 | msgPtr.param[70] << 24;
                                sys_info.nSWVersion2 = (msgPtr.param[71] & 0xff) | (msgPtr.param[72] & 0xff) << 8
                                        | (msgPtr.param[73] & 0xff) << 16 | msgPtr.param[74] << 24;
                                sys_info.dwAddFields = (msgPtr.param[75] & 0xff) | (msgPtr.param[76] & 0xff) << 8
                                        | (msgPtr.param[77] & 0xff) << 16 | msgPtr.param[78] << 24;
                                sys_info.wAIExsEnable = (short) ((msgPtr.param[79] & 0xff) | msgPtr.param[80] << 8);
                                System.arraycopy(msgPtr.param, 81, sys_info.reserved2, 0, 60);
                            }
                            String cSerial = new String(sys_info.cSerial);
                            // Serial substrings set the model flags that lengthen the playback
                            // go-back time.
                            if (cSerial.contains("S7xx")) {
                                isS7xx = true;
                            }
                            if (cSerial.contains("HIxx")) {
                                isHI353X = true;
                            }
                            CheckSysInfoMsg(msgPtr);
                            bAck_GetSysInfo = true;
                            System.out.println("== case Message_H.VTS_ACK_GET_SYS_INFO: OVER==");
                            break;
                        }
                        case Message_H.VTS_ACK_GET_PTZ_INFO: {
                            System.out.print("VTS_ACK_GET_PTZ_INFO");
                            bGet_Ok = msgPtr.param[0] == 0;
                            // Decoded after the status byte; the entries of all 20 PTZ models are
                            // then printed.
                            m_ptz_info.read(ByteBuffer.wrap(msgPtr.param, 1, Sizeof.sizeof(m_ptz_info)).order(ByteOrder.LITTLE_ENDIAN));
                            bAck_GetPtzInfo = true;
                            System.out.printf("================================================================\n\n\n\n\n");
                            System.out.printf("ptz_models_info.NumOfPtz = %x ", m_ptz_info.NumOfPtz);
                            for (int i = 0; i < 20; i++) {
                                System.out.printf("\ni= %d", i);
                                System.out.printf("Capacity %x", m_ptz_info.PtzModel[i].Capacity);
                                System.out.printf("NumOfPreset %x", m_ptz_info.PtzModel[i].NumOfPreset);
                                System.out.printf("Parity %x", m_ptz_info.PtzModel[i].Parity);
                                System.out.printf("IdLen %x", m_ptz_info.PtzModel[i].IdLen);
                                System.out.printf("IdMax %x", m_ptz_info.PtzModel[i].IdMax);
                                System.out.printf("IdMin %x\n", m_ptz_info.PtzModel[i].IdMin);
                            }
                            break;
                        }
                        case Message_H.VTS_ACK_OPEN_PTZ_CTRL:
                            bSet_Ok = msgPtr.param[0] == 0;
                            m_ptz_model.read(ByteBuffer.wrap(msgPtr.param, 1, Sizeof.sizeof(m_ptz_model)).order(ByteOrder.LITTLE_ENDIAN));
                            bAck_OpenPtzCtrl = true;
                            break;
                        case Message_H.VTS_ACK_SET_PTZ_CMD:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetPtzCmd = true;
                            break;
                        // Log reply: status at 0, event flag at 1, entry count at 2 to 5, entries
                        // from 6. Each entry is decoded both as an event entry and as a system
                        // entry; isEvent only chooses the stride.
                        case Message_H.VTS_ACK_GET_LOG: {
                            System.out.println("== case Message_H.VTS_ACK_GET_LOG: ==");
                            bGet_Ok = msgPtr.param[0] == 0;
                            ack_log_ptr.isEvent = msgPtr.param[1] > 0;
                            ack_log_ptr.readNumber = msgPtr.param[2] | msgPtr.param[3] << 8 | msgPtr.param[4] << 16
                                    | msgPtr.param[5] << 24;
                            System.out.printf("length %d\n", msgPtr.param_len);
                            int ptr_index_2 = 6;
                            //event log entries are 16 bytes, system log entries 8
                            int size;
                            if (ack_log_ptr.isEvent) {
                                size = 16;
                            } else {
                                size = 8;
                            }
                            if (bGet_Ok) {
                                // Stops at the reported count, at the end of the smaller array, or
                                // when fewer than 16 bytes remain. Three event entries are read at
                                // offsets 6, 22 and 38; three system entries at 6, 14 and 22.
                                for (int i = 0; i < ack_log_ptr.readNumber
                                        && i < ack_log_ptr.data.logListData.length
                                        && i < ack_log_ptr.data.sysLog.length
                                        && ptr_index_2 + 16 <= msgPtr.param.length; i++) {
                                    System.out.println("== case Message_H.VTS_ACK_GET_LOG: == " + i + " ptr_index_2 "
                                            + ptr_index_2);
                                    ack_log_ptr.data.logListData[i].time = Converter.byteArray2Int(msgPtr.param, ptr_index_2);
                                    ack_log_ptr.data.logListData[i].node_id = Converter.byteArray2Int(msgPtr.param,
                                            ptr_index_2 + 4);
                                    ack_log_ptr.data.logListData[i].ch = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 8);
                                    ack_log_ptr.data.logListData[i].event_type = msgPtr.param[ptr_index_2 + 10];
                                    ack_log_ptr.data.logListData[i].source_id = msgPtr.param[ptr_index_2 + 11];
                                    ack_log_ptr.data.logListData[i].hdd_id = msgPtr.param[ptr_index_2 + 12];
                                    ack_log_ptr.data.logListData[i].prealarm_time = msgPtr.param[ptr_index_2 + 13];
                                    ack_log_ptr.data.logListData[i].with_log = msgPtr.param[ptr_index_2 + 14] > 0;
                                    ack_log_ptr.data.logListData[i].reserved = msgPtr.param[ptr_index_2 + 15];
                                    ack_log_ptr.data.sysLog[i].Time = Converter.byteArray2Int(msgPtr.param, ptr_index_2);
                                    ack_log_ptr.data.sysLog[i].Type = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 4);
                                    ack_log_ptr.data.sysLog[i].reserved = Converter.byteArray2Short(msgPtr.param,
                                            ptr_index_2 + 6);
                                    ptr_index_2 += size;
                                }
                            } else {
                                // A refused request is reported as a count of -1.
                                ack_log_ptr.readNumber = -1;
                            }
                            bAck_GetLog = true;
                            System.out.println("== bAck_GetLog = true; ==");
                            break;
                        }
                        case Message_H.VTS_ACK_OPEN_PLAYBACK:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_OpenPlayback = true;
                            break;
                        case Message_H.VTS_ACK_CLOSE_PLAYBACK:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_ClosePlayback = true;
                            break;
                        case Message_H.VTS_ACK_SET_PLAYBACK_CHANNEL:
                            bSet_Ok = msgPtr.param[0] == 0;
                            break;
                        case Message_H.VTS_ACK_SET_PLAYBACK_CMD:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetPlaybackCmd = true;
                            break;
                        case Message_H.VTS_ACK_STREAM_CONNECT:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamConnect = true;
                            break;
                        case Message_H.VTS_ACK_STREAM_DISCONNECT:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_StreamDisconnect = true;
                            break;
                        case Message_H.VTS_ACK_SET_LIVE_CHANNEL:
                            bSet_Ok = msgPtr.param[0] == 0;
                            bAck_SetLiveChannel = true;
                            break;
                        // Pushed event: mask and value word pairs for alarm at 0, video loss at 4
                        // and motion at 8; HDD masks at 12 and 16; the timestamp at 20 to 26;
                        // alarm-extension support at 27; and its mask and value at 28 and 30.
                        case Message_H.VTS_EVENT_NOTIFY: {
                            //event notification pushed by the device
                            m_event_notify.alarm_changed_mask = (short) (msgPtr.param[0] & 0xff
                                    | msgPtr.param[1] << 8 & 0xffff);
                            m_event_notify.alarm_value = (short) (msgPtr.param[2] & 0xff
                                    | msgPtr.param[3] << 8 & 0xffff);
                            m_event_notify.vloss_changed_mask = (short) (msgPtr.param[4] & 0xff
                                    | msgPtr.param[5] << 8 & 0xffff);
                            m_event_notify.vloss_value = (short) (msgPtr.param[6] & 0xff
                                    | msgPtr.param[7] << 8 & 0xffff);
                            m_event_notify.motion_changed_mask = (short) (msgPtr.param[8] & 0xff
                                    | msgPtr.param[9] << 8 & 0xffff);
                            m_event_notify.motion_value = (short) (msgPtr.param[10] & 0xff | msgPtr.param[11] << 8);
                            m_event_notify.hdds_fail_changed_mask = Converter.byteArray2Int(msgPtr.param, 12) & 0xffff;
                            m_event_notify.hdds_failed = Converter.byteArray2Int(msgPtr.param, 16) & 0xffff;
                            m_event_notify.year = (short) (msgPtr.param[20] & 0xff | msgPtr.param[21] << 8 & 0xffff);
                            m_event_notify.mon = msgPtr.param[22];
                            m_event_notify.day = msgPtr.param[23];
                            m_event_notify.hour = msgPtr.param[24];
                            m_event_notify.min = msgPtr.param[25];
                            m_event_notify.sec = msgPtr.param[26];
                            m_event_notify.is_alarmEx_support = msgPtr.param[27];
                            m_event_notify.alarmEx_change_mask = (short) (msgPtr.param[28] & 0xff
                                    | msgPtr.param[29] << 8 & 0xffff);
                            m_event_notify.alarmEx_value = (short) (msgPtr.param[30] & 0xff
                                    | msgPtr.param[31] << 8 & 0xffff);
                            // Each value whose change mask is positive is copied into
                            // event_status, under the lock used for poll processing.
                            CtrlRecv_Lock.lock();
                            try {
                                if (m_event_notify.alarm_changed_mask > 0) {
                                    event_status.wAI = m_event_notify.alarm_value;
                                }
                                if (m_event_notify.vloss_changed_mask > 0) {
                                    event_status.wVLoss = m_event_notify.vloss_value;
                                }
                                if (m_event_notify.motion_changed_mask > 0) {
                                    event_status.wMotion = m_event_notify.motion_value;
                                }
                                if (m_event_notify.alarmEx_change_mask > 0) {
                                    event_status.wAIEx = m_event_notify.alarmEx_value;
                                }
                            } finally {
                                CtrlRecv_Lock.unlock();
                            }
                            EVENT_NOTIFY_P_ param = new EVENT_NOTIFY_P_();
                            param.alarm_changed_mask = m_event_notify.alarm_changed_mask;
                            param.alarm = m_event_notify.alarm_value;
                            param.vloss_changed_mask = m_event_notify.vloss_changed_mask;
                            param.vloss = m_event_notify.vloss_value;
                            param.motion_changed_mask = m_event_notify.motion_changed_mask;
                            param.motion = m_event_notify.motion_value;
                            param.hdds_fail_changed_mask = m_event_notify.hdds_fail_changed_mask;
                            param.hdds_failed = m_event_notify.hdds_failed;
                            param.alarmEx_changed_mask = m_event_notify.alarmEx_change_mask;
                            param.alarmEx = m_event_notify.alarmEx_value;
                            param.gc_ptr = getClass();
                            break;
                        }
                        // Register and unregister replies share one flag; RegisterAlarmNotify
                        // reads bRegister_Ok after it.
                        case Message_H.VTS_ACK_REGISTER_ALARM_NOTIFY:
                            bRegister_Ok = msgPtr.param[0] == 0;
                            bAck_AlarmNotify = true;
                            break;
                        case Message_H.VTS_ACK_UNREGISTER_ALARM_NOTIFY:
                            bRegister_Ok = msgPtr.param[0] == 0;
                            bAck_AlarmNotify = true;
                            break;
                        case Message_H.VTS_ACK_GET_ALARM_NOTIFY_STATUS:
                            // The raw status byte is kept for GetAlarmNotifyStatus;
                            // SendGetAlarmNotifyStatusMsg set it to 0xFF before asking.
                            m_Register_status = msgPtr.param[0];
                            bAck_AlarmNotify = true;
                            break;
                        default:
                            System.out.print("OutputDebugString : Other Ack by Ctrl Port !!!" + (int) msgPtr.cmd);
                            break;
                    }
                } else {
                    //nothing received: every third wait, check the latency and poll the device status
                    wait_cnts++;
                    // Three 333 ms waits make about one second; the counter folds back to 0 for
                    // the next cycle.
                    if (wait_cnts % 3 == 0) {
                        wait_cnts %= 3;
                        boolean bPoll = false;
                        // With m_keep_running the latency is reloaded and a poll is due on every
                        // cycle.
                        if (m_keep_running) {
                            bPoll = true;
                        }
                        if (bPoll) {
                            latency = m_disconnection_latency;
                        } else {
                            // Latency used up while not kept running: the connection is dropped as
                            // for a receive error, and a reconnect follows when enabled. If
                            // setDisconnectionLatency was never called the latency starts at 0, so
                            // this happens on the first cycle without m_keep_running.
                            if (latency == 0) {
                                Log.i("GraphCtrl", "OutputDebugString : !latency\n");
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                is_connecting = false;
                                m_state = 0;
                                if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                    for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                        try {
                                            sleep(1000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                            m_device_name));
                                    setConnectCommand();
                                }
                                continue;
                            }
                            // Each cycle without m_keep_running counts down once, and a latency of
                            // 16383 or more is never counted down. A latency of 3 gives three
                            // polling cycles; the fourth, about four seconds in, drops the
                            // connection.
                            if (latency < 16383) {
                                latency--;
                                bPoll = true;
                            } else if (latency >= 16383) {
                                bPoll = true;
                            }
                        }
                        if (bPoll) {
                            no_response_cnts++;
                            // A poll is sent when the previous one was answered or failed to send,
                            // or when the last answer is more than 10 s old; otherwise only
                            // no_response_cnts grows.
                            if (bAck_PollStatus || lastGetPollAckTime != 0L
                                    && Math.abs(System.currentTimeMillis() / 1000L - lastGetPollAckTime) > 10L) {
                                // Request payload: version 2 as an int, then sub-version 1 and a
                                // reserved byte, with the length of GetStatusTag.
                                m_GetStatus.version = 2;
                                m_GetStatus.sub_version = 1;
                                int length = Sizeof.sizeof(m_GetStatus.version);
                                System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version), 0, msgPtr.param, 0, length);
                                msgPtr.param[length] = m_GetStatus.sub_version;
                                length += Sizeof.sizeof(m_GetStatus.sub_version);
                                msgPtr.param[length] = m_GetStatus.reserved;
                                msgPtr.bAck = true;
                                msgPtr.cmd = Message_H.VTC_POLL_STATUS;
                                msgPtr.param_len = Sizeof.sizeof(m_GetStatus);
                                bAck_PollStatus = false;
                                long result = SendMsg(msgPtr);
                                // A send result of -3 means a dead socket and triggers the
                                // teardown below in this same cycle.
                                if (result == -3L) {
                                    nStatusOfIsReadyToRecv = -1L;
                                }
                                // A failed send sets the flag again so the next cycle tries once
                                // more.
                                if (result != 1L) {
                                    bAck_PollStatus = true;
                                }
                            }
                            // More than 60 cycles without any message, or a dead socket, means
                            // full teardown, then a reconnect when enabled.
                            if (no_response_cnts > 60 || nStatusOfIsReadyToRecv == -1L) {
                                Log.i("noAck", "dev_name=" + m_device_name
                                        + " no ack 1 min OR socket fail! m_need_reconnect=" + m_need_reconnect
                                        + " bAck_PollStatus=" + bAck_PollStatus
                                        + " nStatusOfIsReadyToRecv=" + nStatusOfIsReadyToRecv);
                                m_DataRecv_Exit = true;
                                if (data_port_connected) {
                                    if (m_dev_type == 1) {
                                        ServerDisconnectDataPort(data_port_connected);
                                    } else {
                                        DisconnectDataPort(true);
                                    }
                                    data_port_connected = false;
                                }
                                if (ctrl_port_connected) {
                                    DisconnectCtrlPort();
                                    ctrl_port_connected = false;
                                }
                                is_connecting = false;
                                m_CtrlRecv_Exit = true;
                                m_state = 0;
                                if (m_need_reconnect && m_notifyDVR_disconnectedHandler != null) {
                                    for (int count = 0; !dataLoopIsFinish && count < waitTimeOut; count++) {
                                        try {
                                            sleep(1000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.i("noAck", "dev_name=" + m_device_name + " waitTimeOut=" + waitTimeOut
                                            + " dataLoopIsFinish=" + dataLoopIsFinish);
                                    if (m_notifyDVR_disconnectedHandler != null) {
                                        m_notifyDVR_disconnectedHandler.sendMessage(m_notifyDVR_disconnectedHandler.obtainMessage(0,
                                                m_device_name));
                                    }
                                    setConnectCommand();
                                }
                                continue;
                            }
                        }
                    }
                }
                try {
                    sleep(0L);
                } catch (InterruptedException e) {
                    System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n");
                }
            }
            ctrlLoopIsFinish = true;
            return 1L;
        }
        ctrlLoopIsFinish = true;
        return 0L;
    }

    /**
     * Largest copy length that stays inside both arrays: len cut to what remains in src after
     * srcPos and in dst after dstPos, and never below 0. len 100 from a 50-byte source at position
     * 1 into a large buffer gives 49; a negative len gives 0.
     */
    private static int boundedLength(int len, byte[] src, int srcPos, byte[] dst, int dstPos) {
        return Math.max(0, Math.min(len, Math.min(src.length - srcPos, dst.length - dstPos)));
    }

	/**
	 * A type 2 child has no socket of its own and reports success at once. Otherwise a QR-code
	 * connection first runs the P2P query in its control-port form and returns -1 if the query
	 * fails; then NetStream opens the control socket and its result is returned.
	 */
	@Override
	public long ConnectCtrlPort()
	{
		Log.i("GraphCtrl", "ConnectCtrlPort");
		long boo = -1;
		if(m_dev_type == 2)
		{
			boo = 1;
		}
		else
		{
			String device_type = getDeviceType();


			if (m_QRCode != null && !m_QRCode.equals("")) {
				boolean querySuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, device_type, m_QRCode, true);
				if(!querySuccess)
					return -1;
			}
			boo = netStream.ConnectCtrlPort(m_cIp,m_CtrlPortNo,m_LocalCtrlPortNo);
		}
		return boo;
	}

	/**
	 * Returns the device's system information, or null when not logged in; after a fetch the
	 * cached object is returned without asking again. With bRecvMsgAtOnce the caller reads replies
	 * itself, dropping other messages, until 22 one-second timeouts pass. Otherwise the control
	 * loop must be receiving, and this waits up to 10 s on bAck_GetSysInfo.
	 */
	@Override
	public _SystemInfo2_ GetSysInfoPtr(boolean bRecvMsgAtOnce)
	{
		Log.i("GraphCtrl", "=============== GetSysInfoPtr() =============");
		if(!is_connecting)
			return null;

		System.out.println("----- is_connecting");
		if(m_is_get_sys_info)
		{
			System.out.println("----- m_is_get_sys_info");
			return sys_info;
		}
		System.out.println("---inverse of -- m_is_get_sys_info");

		Message_Tag msg = new Message_Tag();
		msg.cmd = Message_H.VTC_GET_SYS_INFO;
		msg.bAck = true;
		msg.param_len = 0;

		if(bRecvMsgAtOnce)
		{
			System.out.println("------- bRecvMsgAtOnce");
			if(SendMsg(msg) != 1)
				return null;

			int retry = 0;
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000) != 1)
				{
					System.out.println("retry " + retry);
					if(retry > 20)
						break;
					retry++;
				}
				else
				{
					if(RecvMsg(msg) != 1)
						break;
					// Only a reply with status 0 is decoded; a refused reply is skipped and the
					// wait continues.
					if(msg.cmd == Message_H.VTS_ACK_GET_SYS_INFO && msg.param[0] == 0)
					{
						Log.i("GraphCtrl", "= Message_H.VTS_ACK_GET_SYS_INFO =");
						// the reply fields are packed little-endian
						System.arraycopy(msg.param, 1, sys_info.cModel, 0, 20);
						System.arraycopy(msg.param, 21, sys_info.cSerial, 0, 30);
						sys_info.nHWVersion = (short) ((msg.param[51] & 0xff) | msg.param[52] << 8);
						sys_info.nSWVersion = (short) ((msg.param[53] & 0xff) | msg.param[54] << 8);
						sys_info.byNumOfCameras = msg.param[55];
						sys_info.byNumOfAudios = msg.param[56];
						sys_info.byNumOfAIs = msg.param[57];
						sys_info.byNumOfAOs = msg.param[58];
						sys_info.byNumOfEncoders = msg.param[59];
						sys_info.byNumOfDecoders = msg.param[60];
						sys_info.nTVSystem = msg.param[61];
						sys_info.custCode = msg.param[62];
						if(msg.param_len >= 140)
						{
							// extended system info
							sys_info.nCustCode2 = (msg.param[63] & 0xff) | (msg.param[64] & 0xff) << 8 | (msg.param[65] & 0xff) << 16 | msg.param[66] << 24;
							sys_info.nHWVersion2 = (msg.param[67] & 0xff) | (msg.param[68] & 0xff) << 8 | (msg.param[69] & 0xff) << 16 | msg.param[70] << 24;
							sys_info.nSWVersion2 = (msg.param[71] & 0xff) | (msg.param[72] & 0xff) << 8 | (msg.param[73] & 0xff) << 16 | msg.param[74] << 24;
							sys_info.dwAddFields = (msg.param[75] & 0xff) | (msg.param[76] & 0xff) << 8 | (msg.param[77] & 0xff) << 16 | msg.param[78] << 24;
							sys_info.wAIExsEnable = (short) ((msg.param[79] & 0xff) | msg.param[80] << 8);
							System.arraycopy(msg.param, 81, sys_info.reserved2, 0, 60);
						}
						String cSerial = new String(sys_info.cSerial);
						if(cSerial.contains("S7xx"))
							isS7xx = true;
						if(cSerial.contains("HIxx"))
							isHI353X = true;
						CheckSysInfoMsg(msg);
						m_is_get_sys_info = true;
						return sys_info;
					}
				}
			}
			// loop ended without a valid reply
			m_is_get_sys_info = true;
			// The cache flag was set just above even without a reply, so later calls return this
			// object, whatever it holds, without asking again.
			return sys_info;
		}

		bAck_GetSysInfo = false;
		if(SendMsg(msg) == 1 && WaitFlag(2, 10))
		{
			m_is_get_sys_info = true;
			return sys_info;
		}
		return null;
	}

	@Override
	public boolean WaitFlag(int index, int secs)
	{
		boolean flag = false;
		int sleep_time = 25;
		System.out.printf("=============== WaitFlag( %d , %d) ===============\n", index, secs);
		// polls every 25 ms, 40 times per second
		for(int i = 0; is_connecting && i < secs * 40; i++)
		{
			switch(index)
			{
				case 0:
					flag = bAck_ClosePlayback;
					break;
				case 1:
					flag = bAck_GetLog;
					break;
				case 2:
					flag = bAck_GetSysInfo;
					break;
				case 3:
					flag = bAck_OpenPlayback;
					break;
				case 4:
					flag = bAck_SetPlaybackCmd;
					break;
				case 5:
					flag = bAck_ShareMemAccess;
					break;
				case 6:
					flag = bAck_GetAlarmOState;
					break;
				case 7:
					flag = bAck_Reboot;
					break;
				case 8:
					flag = bAck_AudioBroadCast;
					break;
				case 9:
					flag = bAck_AlarmNotify;
					break;
				case 10:
					flag = bAck_AddShareMemsAccess;
					break;
				default:
					break;
			}
			if(flag)
				return true;
			try {
				sleep(sleep_time);
			} catch (InterruptedException e) {
				System.out.printf("sleep(1) in method of WaitFlag() \n");
			}
		}
		return false;
	}

	@Override
	public long DisconnectCtrlPort()
	{
		Log.i("DisconnectCtrlPort" , "DisconnectCtrlPort in");
		m_CtrlRecv_Exit = true;

		netStream.DisconnectCtrlPort();
		Log.i("DisconnectCtrlPort" , " DisconnectCtrlPort OVER");

		m_is_get_sys_info = false;

		ctrl_port_connected = false;
		return 0;
	}

	@Override
	public long ConnectDataPort()
	{
		Log.i("GraphCtrl", "ConnectDataPort dev_name="+m_device_name+" type="+m_dev_type);
		String device_type = getDeviceType();

		if (m_QRCode != null && !m_QRCode.equals("")) {
			boolean querySuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, device_type, m_QRCode, false);
			if(!querySuccess)
				return -1;
		}
		DATAPORT_CONNECT_LOCK.lock();
		long boo = -1;
		Message_Small_Tag msg = new Message_Small_Tag();
		int retry_cnt = 0;
		retry_loop:
		while(true)
		{
			msg.cmd = Message_H.VTC_STREAM_CONNECT;
			msg.bAck = true;
			msg.param_len = 0;
			if(SendMsg(msg) !=1)
				break;

			if(m_dev_type == 2)
			{
				boo = 1;
			}

			Log.i("GraphCtrl", "Connect to Data Port");

			int n = 0;
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000)!=1)
				{
					if(n >= 25)
					{
						break;
					}
					n++;

					// the data port itself is opened on the first wait
					if(n==1 && (m_dev_type != 2))
					{
						if(netStream.ConnectDataPort(m_cIp,m_DataPortNo,m_LocalDataPortNo) == -1)
							break;
					}
				}
				else{
					if(RecvMsg(msg)==1)
					{
						if(msg.cmd == Message_H.VTS_ACK_STREAM_CONNECT)
						{
							Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT");
							if(msg.param[0] == 0 && n >= 1)
							{
								DATAPORT_CONNECT_LOCK.unlock();

								if (m_dev_type == 2)
									m_DataRecv_Exit = false;
								else
									startRecvData();

								boo = 1;
								return boo;
							}
							else
							{
								Log.i("GraphCtrl", "VTS_ACK_STREAM_CONNECT fail");

								this.DisconnectDataPort(true);

								retry_cnt++;
								if(retry_cnt >= 3){
									COMMAND_LOCK.lock();
									m_dcmd.d_id = 17;
									m_dcmd.ptr =0;
									COMMAND_LOCK.unlock();

									boo = -1;
									break;
								}
								else
									continue retry_loop;

							}
						}
					}
					else
						break;
				}
			}

			break;
		}

		DATAPORT_CONNECT_LOCK.unlock();

		return boo;
	}


	@Override
	public long DisconnectDataPort(boolean msg_cmd)
	{

		Log.i("DisconnectDataPort" , "DisconnectDataPort>" + msg_cmd);
		m_DataRecv_Exit = true;
		Message_Small_Tag msg = new Message_Small_Tag();

		SetLiveAudio(0);
		SetLiveChs(0, 0);
		SetPBChs(0, 0);

		if(msg_cmd)
		{
			msg.cmd = Message_H.VTC_STREAM_DISCONNECT;
			msg.bAck = true;
			msg.param_len =0;
			SendMsg(msg);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				System.out.printf("sleep(1000) in method of DisconnectDataPort() \n");
			}
			netStream.DisconnectDataPort();
			data_port_connected = false;
		}

		return 1;

	}

	void CheckSysInfoMsg(Message_Small_Tag msg)
	{
		System.out.println("=============== CheckSysInfoMsg(Message_Small_Tag) =============");
		Arrays.fill(sys_info.cModel,0,20,(byte)0);
		Arrays.fill(sys_info.cSerial,0,30,(byte)0);
		sys_info.nSWVersion = sys_info.nHWVersion =0;
		return;
	}
	void CheckSysInfoMsg(Message_Tag msg)
	{
		System.out.println("=============== CheckSysInfoMsg(Message_Tag) =============");
		if(msg.param_len >=140)
			sys_info.nSWVersion += sys_info.custCode%100;
		else if(msg.param_len >= 63 )
		{
			int custom_code;
			custom_code = msg.param[62]&0xFF;
			sys_info.nCustCode2 = custom_code;
			sys_info.nHWVersion2 = sys_info.nHWVersion;
			sys_info.nSWVersion2 = sys_info.nSWVersion;
		}
		else
		{
			Arrays.fill(sys_info.cModel,0,20,(byte)0);
			Arrays.fill(sys_info.cSerial,0,30,(byte)0);
			sys_info.nSWVersion= sys_info.nHWVersion =0;
		}
		return;
	}

	/*************************
	 * port connection usage.
	 **********************************/
	@Override
	public void startRecvData(){
		Log.i("GraphCtrl","=== startRecvData ===");
		if(dataLoopIsFinish) {
			m_DataRecv_Exit = false;
			DATAConnect_Thread = new Java_DATAConnect_Thread_Create();
			DATAConnect_Thread.start();
			Log.i("GraphCtrl","=== DATAConnect_Thread.start() ===");
		}
	}

	public void setReconnectSuccess_handler(Handler reconnectSuccess_handler) {
		m_reconnectSuccessHandler = reconnectSuccess_handler;
	}
	public void setNotifyDisconnectDVR_handler(Handler notifyDVR_disconnectedHandler) {
		m_notifyDVR_disconnectedHandler = notifyDVR_disconnectedHandler;
	}

	public void setAudioBroadcastEject_handler(Handler audioBroadcastEject_handler) {
		m_audioBroadcastEjectHandler = audioBroadcastEject_handler;
	}
	
	
	void DATAConnect_LOOP() throws IOException
	{	
		
		dataLoopIsFinish = false;		
				
		StrmPktHead_Tag pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag tmp_pktHead = new StrmPktHead_Tag();
		StrmPktHead_Tag last_pktHead = new StrmPktHead_Tag();
		byte[] bCamTitleEX = new byte[8];
		byte[] AdpcmRawData = new byte[4096];
        short[] pDstData = new short[4096];
		
        
        int i = 0;     
        int ptr;
        
		FrameData_Tag fhead = new FrameData_Tag();		
		
		
		int StrmPktHead_len = 28;
		int len = StrmPktHead_len;
		byte[] pBuf = new byte[StrmPktHead_len];		
		byte[] pBuf_2 = new byte[StrmPktHead_len];		
        boolean bFound = false;
        boolean is_complete = false;
        boolean header_found = false;
	
		
		int FrameData_Tag_len = 573440;				
		byte[] byte_fhead = new byte[FrameData_Tag_len];
		
		
		int magic_no_for_go_back = -1;
		boolean last_pb_state = false;
        
        
		while (m_DataRecv_Exit == false) {
            
            // one attempt to read a packet head and its payload; is_complete tells whether it succeeded
            while (m_DataRecv_Exit == false) 
            {
            	is_complete = false;
            	bFound = false;

    			int read_len = netStream.read_data(pBuf, i, len);
    			if (m_DataRecv_Exit == true) break;
    			if (len != read_len)
    			{
    				try { Thread.sleep(10); } catch (InterruptedException e) { System.out.printf("sleep(10) in method of DATAConnect_LOOP() \n"); }
    				continue;
    			}

    			// scan for the packet start code
    			for (i = 0; i <= (StrmPktHead_len - 8); i++)
    			{
    				int tmp = 0;
    				tmp = Converter.byteArray2Int(pBuf, i);

    				if (tmp == 0xFF5656FF) 
    				{
    					bFound = true;
    					len = StrmPktHead_len - i;
    					break;
    				}
    			}


    			if (bFound == false)
    			{
    				// keep the unscanned tail and read the rest behind it
    				System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
    				System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
    				len = i;
    				i = StrmPktHead_len - len;
    				continue;
    			}

    			if (i != 0)
    			{
    				if (m_DataRecv_Exit == true) break;
    				System.arraycopy(pBuf, i, pBuf_2, 0, StrmPktHead_len - i);
    				System.arraycopy(pBuf_2, 0, pBuf, 0, StrmPktHead_len);
    				int hh = i;
    				int ll = len;
    				if (hh != netStream.read_data(pBuf, ll, hh)) break;  
    				if (m_DataRecv_Exit == true) break;
    				
    			}
    			        			
    			header_found = true;
    			i = 0;
    			len = StrmPktHead_len;
    			
    			pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
    			pktHead.dwLength = Converter.byteArray2Int(pBuf, 4);
    			pktHead.dwToken = Converter.byteArray2Int(pBuf, 8);
    			pktHead.dwSendNo = Converter.byteArray2Int(pBuf, 12);    			
    			System.arraycopy(pBuf, 16, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));   			
    			
    			if (pktHead.dwLength <= 573440 && m_DataRecv_Exit == false
    					&& netStream.read_data(byte_fhead, 0, pktHead.dwLength) >= pktHead.dwLength)
    			{
    				if (m_dev_type == 1) 
    				{
    					
    					tmp_pktHead.dwStartCode = Converter.byteArray2Int(pBuf, 0);
    					pktHead.dwStartCode = Converter.byteArray2Int(byte_fhead, 0);
    							
    					tmp_pktHead.dwLength = Converter.byteArray2Int(pBuf, 4);
    					pktHead.dwLength = Converter.byteArray2Int(byte_fhead, 4);
    							
    					tmp_pktHead.dwToken = Converter.byteArray2Int(pBuf, 8);
    					pktHead.dwToken = Converter.byteArray2Int(byte_fhead, 8);
    							
    					tmp_pktHead.dwSendNo = Converter.byteArray2Int(pBuf, 12);
    					pktHead.dwSendNo = Converter.byteArray2Int(byte_fhead, 12);
    							
    					System.arraycopy(pBuf, 16, tmp_pktHead.tp, 0, Sizeof.sizeof(tmp_pktHead.tp));
    					System.arraycopy(byte_fhead, 16, pktHead.tp, 0, Sizeof.sizeof(pktHead.tp));
    				}

    				if (m_DataRecv_Exit == false) {
    					try { Thread.sleep(0); } catch (InterruptedException e) { System.out.printf("sleep(0) in method of DATAConnect_LOOP() \n"); }
    					is_complete = true;
    				}
    			}
    			
    			break;
            } // while
            
            
            if (m_DataRecv_Exit == true) break; //out of while
            
            ptr = (m_dev_type == 1) ? 28 : 0;
 			
			System.arraycopy(byte_fhead, ptr, fhead.byID, 0, Sizeof.sizeof(fhead.byID));
			ptr += 8;			
			fhead.byVersion = byte_fhead[ptr];
			ptr += 1;			
			fhead.byCh = byte_fhead[ptr];
			ptr += 1;			
			fhead.byAudioCh = byte_fhead[ptr];
			ptr += 1;
						
			System.arraycopy(byte_fhead, ptr, fhead.cTag, 0, Sizeof.sizeof(fhead.cTag));
			ptr += 9;			
			System.arraycopy(byte_fhead, ptr, fhead.cTagReserved, 0, Sizeof.sizeof(fhead.cTagReserved));
			ptr += 2;			
			fhead.byStreamType = byte_fhead[ptr];
			ptr += 1;			
			fhead.byFrameType = byte_fhead[ptr];
			ptr += 1;			
			fhead.byEncStandard = byte_fhead[ptr];
			ptr += 1;			
			fhead.byEncSize = byte_fhead[ptr];
			ptr += 1;			
			fhead.byiIPS = byte_fhead[ptr];
			ptr += 1;			
			fhead.byoIPS = byte_fhead[ptr];
			ptr += 1;			
			fhead.dwLength = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.wTimeCode = byte_fhead[ptr];
			ptr += 2;			
			fhead.byStatus = byte_fhead[ptr];
			ptr += 1;			
			System.arraycopy(byte_fhead, ptr, fhead.byReserved1, 0, Sizeof.sizeof(fhead.byReserved1));
			ptr += 5;			
			fhead.dwSec = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwMs = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwHiPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwLoPTS = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwOffPrevGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwOffNextGop = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwChSeq = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			fhead.dwSequence = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;			
			System.arraycopy(byte_fhead, ptr, fhead.byReserved2, 0, Sizeof.sizeof(fhead.byReserved2));
			ptr += 16;			
			fhead.dwCheckSum = Converter.byteArray2Int(byte_fhead, ptr);
			ptr += 4;
            
                        		
            String camTitleEX="";
            String child_name = "";
            String childCharset="";
            int byData_len;

            if (fhead.dwLength == 100) {
            	byData_len = fhead.dwLength;
            } else {
        		childCharset = MapCtrl.getDVRCharset(m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken));
                int pes_ext_title_len = 0;
                // high bit marks an extended camera title, low 7 bits give its length
                byte pes_ext_title_len_tmp = byte_fhead[ptr+27];
                if ((pes_ext_title_len_tmp & 0x80) > 0) {
                	pes_ext_title_len = pes_ext_title_len_tmp & 0x7F;
                }            
                if (pes_ext_title_len > 0 && pes_ext_title_len <= 8) {            	
                    System.arraycopy(byte_fhead, ptr+19, bCamTitleEX, 0, pes_ext_title_len);
                    if (this.m_dev_type == 1) {   
                    	
                    	camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, pes_ext_title_len, childCharset);                                
                    } else {					
                    	camTitleEX = Converter.convertByteArrayToString(bCamTitleEX, pes_ext_title_len, m_dvrCharset);
                    }
                } else {
                    camTitleEX = "";
                }  
                ptr += 32;
                byData_len = fhead.dwLength - 32;
            }
            

            try {
            	System.arraycopy(byte_fhead, ptr, fhead.byData, 0, byData_len);
			} catch (Exception e) {
				try { sleep(100); } catch (InterruptedException ie) {ie.printStackTrace();} 
				continue;
			}
			            
			if (m_DataRecv_Exit == true) break;
			
			if (is_complete) {
				
				if (m_dev_type == 1) {
			        child_name = m_device_name + "." + GetChildDeviceNameByIndex(tmp_pktHead.dwToken);
			    } else {
			        child_name = "";
			    }
			        
			    boolean isPlayback = ((pktHead.dwToken & 0x80000000) == 0x80000000);
			    
			    if (m_is_playback == isPlayback) {
			    	
				    String fhead_byID = Converter.convertByteArrayToString(fhead.byID, Sizeof.sizeof(fhead.byID));
			        if (fhead_byID.equals("pteeeld") && ((fhead.dwLength != 100) && (fhead.dwLength < 573440))) { 
			            if (fhead.byStreamType == 2) {             	
			       		    if (!((m_VideoSystem == Message_H.VideoFormat.PAL) && (fhead.byEncSize == 1) && (fhead.byFrameType == 3))) {
			                                    		
			                	if (m_DataRecv_Exit) break;
			                  
			                    if (m_dev_type != 1) {
			                        int channel_bit = 1 << fhead.byCh;                        
			                        if (isPlayback == false) {
			                            if ((this.m_live_chs & channel_bit) != channel_bit) {
			                            	FrameReceiveQueue.m_videoQueue.clear();
			                            	if (header_found && (m_dev_type == 0)) this.SendDataRecvAck(last_pktHead, pktHead);
			                                continue;                               
			                            }
			                        } else {
			                            if ((this.m_pb_chs & channel_bit) != channel_bit) {
			                            	FrameReceiveQueue.m_videoQueue.clear();
			                            	if (header_found && (m_dev_type == 0)) this.SendDataRecvAck(last_pktHead, pktHead);
			                                continue;                                
			                            }                            
			                        }                        
			                    }
				                        
				                Frame recv_frame = new Frame(byData_len); 		
				                recv_frame.m_bytesRead = byData_len;
				                recv_frame.m_byEncSize = fhead.byEncSize;
				                recv_frame.m_ch = fhead.byCh;
				                recv_frame.m_nowTime = fhead.dwSec;
				                
				                if (m_dev_type == 1) {
				                    recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, childCharset) + camTitleEX;
				                } else {
				                    recv_frame.m_camName = Converter.convertByteArrayToString(fhead.cTag, 9, m_dvrCharset) + camTitleEX;
				                }
				                
				                
				                if (m_dev_type == 1)  {
				                    recv_frame.m_devName = child_name;
				                } else {
				                    recv_frame.m_devName = m_device_name;
				                }
				                         		                
				                
				                recv_frame.m_videoFormat = m_VideoSystem;
				                
				                
				                recv_frame.m_byFrameType = fhead.byFrameType;		                
				                if (m_dev_type == 1) {
				                    recv_frame.m_is_sdevice = true;
				                    recv_frame.m_magic_no = tmp_pktHead.dwToken;
				                } else {
				                    recv_frame.m_is_sdevice = false;
				                    recv_frame.m_magic_no = -1;
				                }
				                
				                
				                System.arraycopy(fhead.byData, 0, recv_frame.m_ch_buffer, 0, byData_len);		                		              
				                
				                
				                try {		                								
				                	
				                	if (isPlayback != last_pb_state) {
				                		FrameReceiveQueue.m_videoQueue.clear();		                		
				                	}
				                	last_pb_state = isPlayback;
				                	
				                	FrameReceiveQueue.m_videoQueue.put(recv_frame);
				                    H264Decoder.H264Thread_Wakeup();
				                    
				                } catch (InterruptedException e) {
				                	
				                    Log.i("frame_DATAConnect_LOOP", e.getStackTrace() + " - " + e.getMessage());
				                }
				        		
				                if (isPlayback && this.m_is_pb_normal_play) {		                	
				                	current_sys_time = System.currentTimeMillis() / 1000;		                	
				                    if (magic_no_for_go_back < 0 && 1 == this.m_dev_type) {
				                    	magic_no_for_go_back = tmp_pktHead.dwToken;
				                    }

				                    if (m_pbTimeQueue.size() == 6)
				                    {
				                    	try {
											m_pbTimeQueue.take();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
				                    }		                    
					                
					                if (((m_pbTimeQueue.size() == 0 || ((current_sys_time - last_sys_time) == 1)) && (m_dev_type == 0)) ||
					                        (((m_pbTimeQueue.size() == 0 || ((current_sys_time - last_sys_time) == 1)) && magic_no_for_go_back == tmp_pktHead.dwToken && (1 == this.m_dev_type)))) {
					                	
					                    try {			                		
					                    	PB_Time pbTime = new PB_Time();
						                    pbTime.msec = fhead.dwMs;
						                    pbTime.sec = fhead.dwSec;
		                				    
						                    // playback went back in time: restart the time queue
						                    if (m_pbTimeQueue.size() != 0) {			                        	
					                        	int i_q = m_pbTimeQueue.size();
					                        	Object[] arr = m_pbTimeQueue.toArray();	
					                        	
					                        	if ((((PB_Time) arr[i_q-1]).sec > fhead.dwSec) || 
					                        			(((PB_Time) arr[i_q-1]).sec == fhead.dwSec && ((PB_Time) arr[i_q-1]).msec >= fhead.dwMs)) {
					                        		m_pbTimeQueue.clear();
					                        		magic_no_for_go_back = -1;
					                        	}		               
						                    }

						                    m_pbTimeQueue.put(pbTime);
						                    
					                    } catch (InterruptedException e) {
					                        e.printStackTrace();
					                        
					                    }
					                    last_sys_time = current_sys_time;		                    			                    
					                }
					                calcPB_AvgTime();
				                }
				                
				                if (m_clear_pb_time_queue) {
				                	m_pbTimeQueue.clear();
				                	m_clear_pb_time_queue = false;
				                	magic_no_for_go_back = -1;
				                }
				              		                
				    		}		    		    	
			            } 
			        }
			            
			        
		        	if (fhead.byStreamType == 1) {	        		
		                int newSampleRate = 0;
		                if (fhead.byEncSize == 0x10) {
		                    newSampleRate = 16000;
		                } else {
		                    newSampleRate = 8000;
		                }	                
		                
		                if (Audio_Struct.m_player == null) {
		                	Audio_Struct.AudioThread_Player_Init(newSampleRate);
		                	Audio_Struct.AudioThread_Player_Start();
		                } else if (Audio_Struct.m_player.getSampleRate() != newSampleRate) {
		                	Audio_Struct.AudioThread_Player_Stop();	                	
		                	Audio_Struct.AudioThread_Player_Init(newSampleRate);
		                	Audio_Struct.AudioThread_Player_Start();
		                }
		                
		            }

		            if ((Audio_Struct.m_player != null) && (fhead.byStreamType == 1) && ((m_live_auds != 0) || (m_pb_auds != 0))) {
	                    if ((fhead.byVersion & 0x08) > 0 && byData_len >= 32
	                    		&& (byData_len - 32) <= AdpcmRawData.length
	                    		&& (byData_len - 32) * 2 <= pDstData.length)
	                    {
	                    	                    	
	                    	int ptr_new = 28;
							adpcm_state.valprev[0] = Converter.byteArray2Short(fhead.byData, ptr_new);
	                        adpcm_state.index[0] = Converter.byteArray2Short(fhead.byData, ptr_new+2);
	                        ptr_new += 4;

	                        int len_new = byData_len - 32;                        
	                                               
	                        System.arraycopy(fhead.byData, ptr_new, AdpcmRawData, 0, len_new);
	                        Adpcm2PcmDecoder(AdpcmRawData, pDstData, len_new, adpcm_state.valprev, adpcm_state.index);
	                        
	                        // 16-bit PCM samples, little endian
	                        AudioFrame audio_frame = new AudioFrame(len_new * 4);
	                        for (int c = 0; c < len_new * 2; c++) {
	                        	audio_frame.m_buffer[c*2] = (byte)(pDstData[c] & 0x00FF);
	                    		audio_frame.m_buffer[c*2+1] = (byte)(pDstData[c] >> 8 & 0x00FF);
	                    		
	                        }
	                           
	                        try {
								FrameReceiveQueue.m_audioQueue.put(audio_frame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audio_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
							} 
	                    }
	                  
	                }
	                

	                
	                if (fhead_byID.equals("pteeeld") && (fhead.dwLength < 573440)) {
	                    if (!((m_VideoSystem == Message_H.VideoFormat.PAL) && ((fhead.byEncSize == 1) && (fhead.byFrameType == 3)))) {
	                    	if (fhead.byStreamType == 3 && fhead.byFrameType == 0x10) {
	                    		try {
	                    			GpsCoordinate gps = new GpsCoordinate();
	                    			                    			
	                    			
	                    			byte[] gps_data;
	                    			if (isPlayback) {
	                    				gps_data = m_lastGps_pb.data;
	                    			} else {
	                    				gps_data = m_lastGps_live.data;
	                    			}
	                    				
	                        		System.arraycopy(fhead.byData, 0, gps_data, 0, 100);            		
	                        		
	                        		byte c = 0;
	                        		gps_data[99] = c;
	                        		if (GPS_Str2Deg(gps_data, gps)) {
	                        			GPS_Str2Speedx10(gps_data, gps);
	                        			gps.m_ch = fhead.byCh;
	                        			
	                        			if (m_dev_type == 1) {
	                        				
	                        				gps.m_dev_name = child_name;                            
	                        			} else {         				
	                        				gps.m_dev_name = m_device_name;
	                        			}

	                        			GPSReceiveQueue.m_gpsQueue.put(gps);                        			
	                        			GPSReciver.GPSThread_Wakeup();                        			
	                        		}
	                    		} catch (InterruptedException e) {
									Log.i("gps_DATAConnect_LOOP", e.getMessage()+e.getStackTrace());
								}
	                    	}
			            }

	                }
			    }
			}
            
			try { sleep(0); } catch (InterruptedException e) { System.out.printf("sleep(0) in method of CtrlRecv_Proc() \n"); }
			
			if (m_DataRecv_Exit == true) break;  
			
            if (header_found && (m_dev_type == 0))  
            	this.SendDataRecvAck(last_pktHead, pktHead);            
			
		    if (m_DataRecv_Exit == true) break;  
		    
        }

		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+ m_device_name);
		
		dataLoopIsFinish = true;		
	}

    public enum PB_FLAG_ID_ENUM
    {
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1) ;

        private int PbIdValue ;
        private PB_FLAG_ID_ENUM(int value) {
            PbIdValue = value;
        }
        public int get_value() {
            return PbIdValue ;
        }

    }

    public void setPlaybackFlags(int flagId, boolean flag) {
        if (flagId == PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value())
            m_is_pb_normal_play = flag;
        if (flagId == PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value())
            m_clear_pb_time_queue = flag ;
    }

    public void calcPB_AvgTime()
    {
        Object[] pbT = m_pbTimeQueue.toArray();
        int time_count = m_pbTimeQueue.size();
        if (time_count < 3) {
            if (pb_avg_time <= 0)
                pb_avg_time = 1000;
            return;
        }

        // average interval in ms between consecutive queued playback times
        pb_avg_time = 0;
        for (int i = 1 ; i < time_count ; i ++) {
            pb_avg_time += ((((PB_Time)pbT[i]).sec*1000 + ((PB_Time)pbT[i]).msec) -
                                (((PB_Time)pbT[i-1]).sec*1000 + ((PB_Time)pbT[i-1]).msec));
        }
        pb_avg_time /= (time_count-1) ;

        if (pb_avg_time <= 0)
            pb_avg_time = 1000;

        if (pb_avg_time < 200)
            pb_avg_time = 200;
    }

    public long getPB_GoBack_Time() {
        long back = pb_avg_time ;
        if (back <= 0)
            back = 1000 ;
        if (isHI353X || isS7xx)
            back += 400 ;
        return back ;
    }

    public boolean isHI353X_S7xx() {
        return isHI353X || isS7xx ;
    }

    public boolean getIsPollStatus(){
        return is_event_checked ;
    }
    @Override
    public int getPtz_Cam(){
        int ptz_cam = 0;
        if(is_event_checked){
            ptz_cam= (int) event_status.ptzCam ;
        }
        return ptz_cam ;
    }
    public void sendPollStatus() {
        Message_Tag msgPtr2 = new Message_Tag();
        m_GetStatus.version     = 2 ;
        m_GetStatus.sub_version = 1 ;
        int ptrLen = 0;
        System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version), 0, msgPtr2.param, ptrLen, Sizeof.sizeof(m_GetStatus.version));
        ptrLen += Sizeof.sizeof(m_GetStatus.version);

        msgPtr2.param[ptrLen] = m_GetStatus.sub_version;
        ptrLen += Sizeof.sizeof(m_GetStatus.sub_version);

        msgPtr2.param[ptrLen] = m_GetStatus.reserved;
        msgPtr2.bAck = true ;
        msgPtr2.cmd = Message_H.VTC_POLL_STATUS ;

        msgPtr2.param_len = Sizeof.sizeof(m_GetStatus) ;
        SendMsg(msgPtr2);
    }

    @Override
    public long is_ERROR() {
        return error_code;
    }

    void SendDataRecvAck(StrmPktHead_Tag ptr,StrmPktHead_Tag ptp3)
    {
        is_strm_pkt_head_valid = true;
        ack_recv_data_count = 0;
        ptr.dwLength  = ptp3.dwLength;
        ptr.dwSendNo  = ptp3.dwSendNo;
        ptr.dwStartCode = ptp3.dwStartCode;
        ptr.dwToken   = ptp3.dwToken;
        System.arraycopy(ptp3.tp, 0, ptr.tp, 0, Sizeof.sizeof(ptr.tp));
        DataRecvAck((long)ptp3.dwSendNo,ptp3.tp);
        last_pkt_time = System.currentTimeMillis()/ 1000 ;

    }

    boolean DataRecvAck( long dwSendNo, byte[] tp ) {
        boolean ret;
        m_VtDataAck.dwSendNo = dwSendNo ;
        System.arraycopy(tp, 0, m_VtDataAck.tp, 0, 12);

        m_dataMsg.clear();
        m_dataMsg.cmd = Message_H.VTC_DATA_RECV_ACK ;
        m_dataMsg.bAck = false ;
        m_dataMsg.param_len = 16 ;
        // send number as 4 little-endian bytes, followed by the 12-byte tp block
        m_dataMsg.param[0] = (byte)(m_VtDataAck.dwSendNo & 0xff) ;
        m_dataMsg.param[1] = (byte)((m_VtDataAck.dwSendNo >> 8) & 0xff) ;
        m_dataMsg.param[2] = (byte)((m_VtDataAck.dwSendNo >> 16) & 0xff) ;
        m_dataMsg.param[3] = (byte)((m_VtDataAck.dwSendNo >> 24) & 0xff) ;
        System.arraycopy(tp, 0, m_dataMsg.param, 4, 12);
        if (SendMsg(m_dataMsg) == 1L)
            ret = true ;
        else
            ret = false ;
        return ret;
    }

    @Override
    public long OpenPlayback( _VtOpenPlaybackTag open_param )
    {
        long ret;
        Log.i("GraphCtrl", "======== OpenPlayback ========");

        if (open_param == null)
        {
            ret = -1L;
            return ret;
        }

        m_ctrlMsg.clear();
        m_ctrlMsg.cmd = Message_H.VTC_OPEN_PLAYBACK;
        m_ctrlMsg.bAck = true;
        m_ctrlMsg.param_len = 0;
        int ptrLen = 0;

        // local manual playback (event type bit 0x10) carries an extra period and 32 reserved bytes
        if ((open_param.lld.event_type & 0x10) > 0)
        {
            VtOpenPlayback1Tag ptr = new VtOpenPlayback1Tag();

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.time));
            ptrLen += Sizeof.sizeof(open_param.lld.time);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.node_id));
            ptrLen += Sizeof.sizeof(open_param.lld.node_id);

            System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.ch));
            ptrLen += Sizeof.sizeof(open_param.lld.ch);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.event_type & ~0x10);
            ptrLen += Sizeof.sizeof(open_param.lld.event_type);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.source_id;
            ptrLen += Sizeof.sizeof(open_param.lld.source_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.hdd_id;
            ptrLen += Sizeof.sizeof(open_param.lld.hdd_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.prealarm_time;
            ptrLen += Sizeof.sizeof(open_param.lld.prealarm_time);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.with_log ? (byte) 1 : (byte) 0);
            ptrLen += Sizeof.sizeof(open_param.lld.with_log);

            m_ctrlMsg.param[ptrLen] = open_param.lld.reserved;
            ptrLen += Sizeof.sizeof(open_param.lld.reserved);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_sec));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_sec);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_min));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_min);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_hour));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_hour);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mon));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mon);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_year));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_year);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_wday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_wday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_yday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_yday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_isdst));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_isdst);

            ptr.pb_period = open_param.lld.time;
            System.arraycopy(Converter.Int2ByteLH(ptr.pb_period), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(ptr.pb_period));
            ptrLen += Sizeof.sizeof(ptr.pb_period);

            for (int k = 0; k < 32; k++) {
                m_ctrlMsg.param[ptrLen] = 0;
                ptrLen++;
            }
            m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data) + Sizeof.sizeof(my_tm_ClassSize) + 4 + 32;
        }
        else
        {
            m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data) + Sizeof.sizeof(my_tm_ClassSize);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.time));
            ptrLen += Sizeof.sizeof(open_param.lld.time);

            System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.node_id));
            ptrLen += Sizeof.sizeof(open_param.lld.node_id);

            System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.lld.ch));
            ptrLen += Sizeof.sizeof(open_param.lld.ch);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.event_type;
            ptrLen += Sizeof.sizeof(open_param.lld.event_type);

            m_ctrlMsg.param[ptrLen] = (byte) open_param.lld.source_id;
            ptrLen += Sizeof.sizeof(open_param.lld.source_id);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.hdd_id);
            ptrLen += Sizeof.sizeof(open_param.lld.hdd_id);

            m_ctrlMsg.param[ptrLen] = open_param.lld.prealarm_time;
            ptrLen += Sizeof.sizeof(open_param.lld.prealarm_time);

            m_ctrlMsg.param[ptrLen] = (byte) (open_param.lld.with_log ? (byte) 1 : (byte) 0);
            ptrLen += Sizeof.sizeof(open_param.lld.with_log);

            m_ctrlMsg.param[ptrLen] = open_param.lld.reserved;
            ptrLen += Sizeof.sizeof(open_param.lld.reserved);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_sec));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_sec);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_min));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_min);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_hour));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_hour);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_mon));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_mon);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_year));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_year);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_wday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_wday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_yday));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_yday);

            System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, ptrLen, Sizeof.sizeof(open_param.tm_play.tm_isdst));
            ptrLen += Sizeof.sizeof(open_param.tm_play.tm_isdst);

        }

        bAck_OpenPlayback = false;

        long result = SendMsg(m_ctrlMsg);
        m_is_playback = true;
        if (result == 1L ) {
            if(WaitFlag(3,10)){ // timeout 10 sec
                if(bSet_Ok==true){
                    Log.i("GraphCtrl", "OpenPlayback No Error");
                    ret = 1L ;
                }else {//bSet_Ok==false
                    ret = -1L ;
                }
            }else{//Time out
                ret = -1L ;
            }
        }
        else{//SendMsg failed
            ret = -1L ;
        }

        return ret;
    }

	@Override
	public long OpenPlaybackTs(_VtOpenPlaybackTsTag open_param)
	{
		Log.i( "GraphCtrl", "======== OpenPlaybackTs ========" );
		long ret = -1;
		int Len_VtOpenPlaybackTs_num ;
		int PosIndex = 0 ;
		if ( open_param != null )
		{
			m_ctrlMsg.clear();
			m_ctrlMsg.cmd = Message_H.VTC_OPEN_PLAYBACK;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0 ;
			
			/* parameter block: log list entry followed by the playback time */
			Len_VtOpenPlaybackTs_num = Sizeof.sizeof(my_tm_ClassSize) + Sizeof.sizeof(m_Log_List_Data);
			m_ctrlMsg.param_len = Len_VtOpenPlaybackTs_num ;
			
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.time), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.time));
			PosIndex += Sizeof.sizeof(open_param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(open_param.lld.node_id), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.node_id));
			PosIndex += Sizeof.sizeof(open_param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.ch), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.ch));
			PosIndex += Sizeof.sizeof(open_param.lld.ch);
			m_ctrlMsg.param[PosIndex] = open_param.lld.event_type;
			PosIndex += Sizeof.sizeof(open_param.lld.event_type);
			m_ctrlMsg.param[PosIndex] = open_param.lld.source_id;
			PosIndex += Sizeof.sizeof(open_param.lld.source_id);
			m_ctrlMsg.param[PosIndex] = open_param.lld.hdd_id;
			PosIndex += Sizeof.sizeof(open_param.lld.hdd_id);
			m_ctrlMsg.param[PosIndex] = open_param.lld.prealarm_time;
			PosIndex += Sizeof.sizeof(open_param.lld.prealarm_time);
			System.arraycopy(Converter.Short2ByteLH(open_param.lld.chs_hi), 0, m_ctrlMsg.param, PosIndex, Sizeof.sizeof(open_param.lld.chs_hi));
			PosIndex += Sizeof.sizeof(open_param.lld.chs_hi);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_sec), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_sec));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_sec);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_min), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_min));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_min);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_hour), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_hour));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_hour);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_mon), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_mon));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_mon);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_year), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_year));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_year);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_wday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_wday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_wday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_yday), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_yday));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_yday);
			
			System.arraycopy(Converter.Int2ByteLH(open_param.tm_play.tm_isdst), 0, m_ctrlMsg.param, PosIndex,
					Sizeof.sizeof(open_param.tm_play.tm_isdst));
			PosIndex += Sizeof.sizeof(open_param.tm_play.tm_isdst);
			
			bAck_OpenPlayback = false;
			
			ret = SendMsg(m_ctrlMsg); // send command to server
			
			m_is_playback = true;
			if ( ret == 1 )
			{
			    if ( WaitFlag(3, 10) && bSet_Ok)
			    {
			    	Log.i("GraphCtrl", "OpenPlaybackTs No Error");
			    	
			    	ret = 1;
			    }
			    else
			    	ret = -1;
			}
			else
				ret = -1;
		}
		else
			ret = -1;	
		
		return ret;
	}
	
	@Override
	public long ClosePlayback()
	{
		long ret = -1;
		
		Log.i( "GraphCtrl", "======== ClosePlayback ========" );
		
		if ( is_connecting )
		{
			m_ctrlMsg.clear();
			m_ctrlMsg.cmd = Message_H.VTC_CLOSE_PLAYBACK;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0 ;
			
			bAck_ClosePlayback = false;
			m_is_playback = false;
			m_is_status_after_sendpbcmd = false;
			ret = SendMsg(m_ctrlMsg);	// send command to server
			if ( ret == 1 )
			{
			    if ( WaitFlag(0, 10) && bSet_Ok)
			    	ret = 1;
			    else
			    	ret = -1;
			}
			else
				ret = -1;
		}
		
		return ret;
	}

	@Override
	public long SetPlaybackCmd(int cmd, short unit, short value)
	{
		long ret = -1;
		
		int pos_index = 0;
		 
		Log.i( "GraphCtrl", "======== SetPlaybackCmd cmd="+cmd+" unit="+unit+" value="+value );
		
		m_VtSetPlaybackCmdEx.clear();
		
		int cmd_org = (cmd >> 16) & 0x0000ffff ;  /* upper 16 bits: speed level */
		int cmd_index = cmd & 0x0000ffff ;        /* lower 16 bits: playback command */
		
		m_VtSetPlaybackCmdEx.cmd = cmd_index;
		pb_enum_var = Message_H.PB_ENUM.PB_PLAY;
		m_VtSetPlaybackCmdEx.nMedia = (pb_enum_var.get_value() == cmd_index) ? 3 : 1;
		
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = Message_H.VTC_SET_PLAYBACK_CMD;
		m_ctrlMsg.bAck = true;
		
		m_VtSetPlaybackCmdEx.speed = -1;
		if (( cmd_org >= 1 ) && ( cmd_org <= 6) )
			m_VtSetPlaybackCmdEx.speed = cmd_org - 1;
		
		/* cmd, nMedia, speed, unit, value and 28 reserved bytes */
		m_ctrlMsg.param_len =
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit) +
		Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue) + 28;
		
		m_VtSetPlaybackCmdEx.wUnit = unit;
		m_VtSetPlaybackCmdEx.wValue = value;
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.cmd), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd);
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.nMedia), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia);
		
		System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.speed), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed));
		pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed);
		
		/* unit and value are only written for go-back when the device reports field flag 0x20 */
		if ( ((sys_info.dwAddFields & 0x20) > 0) && (cmd_index == Message_H.PB_ENUM.PB_GO_BACK.get_value()) )
		{
			System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
			
			System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0, m_ctrlMsg.param, pos_index, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
		}
		else
		{
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
			pos_index += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
		}
		for (int k = 0; k < 28; k++)
		{
			m_ctrlMsg.param[pos_index] = 0;
			pos_index += 1;
		}
		
		bAck_SetPlaybackCmd = false;
		
		ret = SendMsg(m_ctrlMsg);	// send command to server
		
		if ( ret == 1 )
		{   
			if ( WaitFlag(4, 10) && bSet_Ok)
			{
				Log.i("GraphCtrl", "SetPlaybackCmd No Error");
				ret = 1;
			}
			else
				ret = -1;
		}
		else
			ret = -1;
		
		return ret;
	}

	@Override
	public long GetLog( VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log )
	{
		long ret = -1;
		int ptr_index = 0;

		System.out.println( "============== GraphCtrl GetLog(2) ================" );
		
		m_ctrlMsg.clear();
		
		if ( !is_connecting || ( ack_get_log == null ) || ( get_log == null) )
		{
			System.out.println( "============== GraphCtrl GetLog(2) C ================" );
			return ret;
		}
		
		m_ctrlMsg.cmd = Message_H.VTC_GET_LOG;
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2)+ Sizeof.sizeof(VtGetLog2.reserved) - 4 ;
		
		System.out.printf( "set bAck_GetLog = false\n" );
		bAck_GetLog = false;
		m_ctrlMsg.param[ptr_index] = (byte) (get_log.isEvent ? 1 : 0);
		ptr_index += 1;
		m_ctrlMsg.param[ptr_index] = (byte) (get_log.isReset ? 1 : 0);
		ptr_index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.actType), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.actType));
		ptr_index = ptr_index + Sizeof.sizeof(get_log.actType);
		System.arraycopy(Converter.Int2ByteLH(get_log.readNumber), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.readNumber));
		ptr_index += Sizeof.sizeof(get_log.readNumber);
		System.arraycopy(Converter.Int2ByteLH(get_log.srcId), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.srcId));
		ptr_index += Sizeof.sizeof(get_log.srcId);
		m_ctrlMsg.param[ptr_index] = get_log.eventType;
		ptr_index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.alarm_srcId), 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.alarm_srcId));
		ptr_index += Sizeof.sizeof(get_log.alarm_srcId);
		
		System.arraycopy(get_log.reserved, 0, m_ctrlMsg.param, ptr_index, Sizeof.sizeof(get_log.reserved));
		ptr_index = ptr_index + Sizeof.sizeof(get_log.reserved) ;
		
		ack_log_ptr  = ack_get_log ;
		boolean ret_tmp_2 = false;
		
		long ret_tmp = SendMsg(m_ctrlMsg);
		if (ret_tmp == 1)
		{
			ret_tmp_2 = WaitFlag(1, 20);
			if ( (ret_tmp_2) && (bGet_Ok) )
			{
				int size;
					
				ack_get_log.isEvent = ack_log_ptr.isEvent ;
				ack_get_log.readNumber = ack_log_ptr.readNumber ;
		
				if (ack_log_ptr.isEvent)
				{
					size = Sizeof.sizeof(m_Log_List_Data);
				}
				else
				{
					size = Sizeof.sizeof(m_Log);
				}
				System.out.printf("size =  %d\n", size);
				
				int log_count = Math.min(ack_log_ptr.readNumber,
						Math.min(ack_log_ptr.data.logListData.length, ack_get_log.data.logListData.length));
				for (int ack_log_ptr_index = 0; ack_log_ptr_index < log_count; ack_log_ptr_index++)
				{	
					ack_get_log.data.logListData[ack_log_ptr_index].ch = ack_log_ptr.data.logListData[ack_log_ptr_index].ch ;
					ack_get_log.data.logListData[ack_log_ptr_index].event_type = ack_log_ptr.data.logListData[ack_log_ptr_index].event_type ;
					ack_get_log.data.logListData[ack_log_ptr_index].hdd_id = ack_log_ptr.data.logListData[ack_log_ptr_index].hdd_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].node_id = ack_log_ptr.data.logListData[ack_log_ptr_index].node_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].prealarm_time = ack_log_ptr.data.logListData[ack_log_ptr_index].prealarm_time ;
					ack_get_log.data.logListData[ack_log_ptr_index].reserved = ack_log_ptr.data.logListData[ack_log_ptr_index].reserved ;
					ack_get_log.data.logListData[ack_log_ptr_index].source_id = ack_log_ptr.data.logListData[ack_log_ptr_index].source_id ;
					ack_get_log.data.logListData[ack_log_ptr_index].time = ack_log_ptr.data.logListData[ack_log_ptr_index].time ;
					ack_get_log.data.logListData[ack_log_ptr_index].with_log = ack_log_ptr.data.logListData[ack_log_ptr_index].with_log ;
				}
				System.out.println( "============== GraphCtrl GetLog(2) Finished! ================" );
				return 1 ;
			}
		}
		
		System.out.println( "GraphCtrl GetLog(2)   return Config_H.E_FAIL;" );
		System.out.printf( "ret_tmp: %d \t ret_tmp_2: %s \t bGet_Ok: %s\n", ret_tmp, ret_tmp_2 ? "true":"false", bGet_Ok ? "true":"false" );
		System.out.println( "============== GraphCtrl GetLog(2) B ================" );
		ret = -1;
		
		return ret;	
	}
	
	@Override
	public long GetLog(String dev_name, VtGetLog2Tag get_log, VtAckGetLogTag2 ack_get_log )
	{
		long ret = -1;
		int Index = 0 ;
		
		System.out.println( "============== GraphCtrl GetLog(3) ================" );
		
		m_ctrlMsg.clear();
		
		if ( !is_connecting || ( ack_get_log == null ) || ( get_log == null) )
			return ret;
		
		m_ctrlMsg.cmd = Message_H.VTC_GET_LOG;
		m_ctrlMsg.bAck = true;
		m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2)+ Sizeof.sizeof(VtGetLog2.reserved) - 4 ;
		
		System.out.printf( "set bAck_GetLog = false\n" );
		bAck_GetLog = false;
		m_ctrlMsg.param[Index] = (byte) (get_log.isEvent ? 1 : 0);
		Index += 1;
		m_ctrlMsg.param[Index] = (byte) (get_log.isReset ? 1 : 0);
		Index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.actType), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.actType));
		Index = Index + Sizeof.sizeof(get_log.actType);
		System.arraycopy(Converter.Int2ByteLH(get_log.readNumber), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.readNumber));
		Index += Sizeof.sizeof(get_log.readNumber);
		System.arraycopy(Converter.Int2ByteLH(get_log.srcId), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.srcId));
		Index += Sizeof.sizeof(get_log.srcId);
		m_ctrlMsg.param[Index] = get_log.eventType;
		Index += 1;
		System.arraycopy(Converter.Int2ByteLH(get_log.alarm_srcId), 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.alarm_srcId));
		Index += Sizeof.sizeof(get_log.alarm_srcId);
		
		System.arraycopy(get_log.reserved, 0, m_ctrlMsg.param, Index, Sizeof.sizeof(get_log.reserved));
		Index = Index + Sizeof.sizeof(get_log.reserved) ;
		
		ack_log_ptr = ack_get_log ;
		long ret_tmp = SendMsg(m_ctrlMsg);
		
		if ( ret_tmp == 1 )
		{
			if ( ( WaitFlag(1, 10) ) && ( bGet_Ok ) )
		 	{
				int size;
				
				ack_get_log.isEvent = ack_log_ptr.isEvent ;
				ack_get_log.readNumber = ack_log_ptr.readNumber ;
		
				if (ack_log_ptr.isEvent)
				{
					size = Sizeof.sizeof(m_Log_List_Data);
				}
				else
				{
					size = Sizeof.sizeof(m_Log);
				}	
				
				int ack_log_ptr_len = ack_log_ptr.readNumber * size ;
				ack_log_ptr_len = Math.max(0, Math.min(ack_log_ptr_len,
						Math.min(ack_log_ptr.data.logListData.length, ack_get_log.data.logListData.length)));
	   
				System.arraycopy(ack_log_ptr.data.logListData, 0, ack_get_log.data.logListData, 0,  ack_log_ptr_len);
				System.out.printf("ack_log_ptr.readNumber %d" , ack_log_ptr.readNumber);
				
				ret = 1 ;
			 } 			
			else
				ret = -1;
		}
		else
			ret = -1;
		
		return ret;
	}
	
	

	
	public int getCameraSaveToFileSecond(final int ch){
		int delay_tab[][];
		delay_tab=null;
		int saveToFileSecond=0;
		if(bCameras){
			if(m_cameras.chs[ch].bHD){
				if(m_cameras.chs[ch].nHDSize==1){
					delay_tab=Message_H.FHD_delay_tab;
				}else{
					delay_tab=Message_H.HD_delay_tab;
				}
			}else{
				final byte full_d1=1;
				final byte half_d1=2;
				final byte cif=3;
				final byte full_960h=9;
				final byte half_960h=10;
				final byte cif_960h=11;
				if(m_cameras.chs[ch].nSize ==full_d1){			
					delay_tab=Message_H.FD1_delay_tab;
				}else if(m_cameras.chs[ch].nSize==half_d1){
					delay_tab=Message_H.HD1_delay_tab;
				}else if(m_cameras.chs[ch].nSize==cif){
					delay_tab=Message_H.CIF_delay_tab;
				}else if(m_cameras.chs[ch].nSize==full_960h){
					delay_tab=Message_H.FD1_960H_delay_tab;
				}else if(m_cameras.chs[ch].nSize==half_960h){
					delay_tab=Message_H.HD1_960H_delay_tab;
				}else if(m_cameras.chs[ch].nSize==cif_960h){
					delay_tab=Message_H.CIF_960H_delay_tab;
				}else{
					delay_tab=Message_H.FD1_delay_tab;
				}
			}		
			if(delay_tab!=null){
				try{	
					if(m_cameras.chs[ch].nPreIPS-1<0){
						saveToFileSecond=delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS];
					}else{
						saveToFileSecond=delay_tab[m_cameras.chs[ch].nQuality][m_cameras.chs[ch].nPreIPS-1];
					}
					Log.i("DeviceView", "saveToFileSecond="+saveToFileSecond);
				}catch(Exception e){
					Log.i("DeviceView", "exception="+e.getMessage());
					saveToFileSecond=delay_tab[4][15];
				}
			}
		}	
		return saveToFileSecond;
	}
	
	
	
	
	
	
	public void	getCameras(){
		if(m_dev_type==1)return;
		if(bCameras)return;
		if(ShareMemAccess(13,m_cameras,m_cameras.Cameras_Size)==1){
			bCameras=true;	
		}
	}
	public void	getAlarmInputActs(){
		if(bAlarmActs)return;
		if(ShareMemAccess(2,m_alarmActs,m_alarmActs.AlarmActs_Size)==1){
			bAlarmActs=true;
		}
	}
	public void	getNetWorkEx(){
		if(m_dev_type==1)return;
		if(bNetworkEx)return;
		if(ShareMemAccess(66,m_networkEx,m_networkEx.NetworkEx_Size)==1){
			bNetworkEx=true;
		}
	}
	@Override
	public void	getSystem(){
		if(m_dev_type==1)return;
		long result=ShareMemAccess(10,m_sysData,m_sysData.SysData_Tag_Size,false);
		if(bSysData==false && result==1){
			bSysData=true;
		}
	}
	@Override
	public void	getAuth(){
		if(m_dev_type==1)return;
		long result =ShareMemAccess(5,m_authData,559,false);
		if(bAuth==false&&result==1){
			bAuth=true;
		}
	}
	
	
	@Override
	public long ShareMemAccess(int d_id, Auth_Tag data, int size, boolean bSet) {
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		int ptr = 0;
        Message_Tag msg  =new Message_Tag();
        if (d_id >= 19)
            return -1;
        
        int cmd = 5;
        if(bSet == true)
            cmd = 4;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        if(bSet == true){

            VtShareMemSetTag shMem  = new VtShareMemSetTag();
            shMem.auth_data = data;
            shMem.share_mem_id = d_id;
            
            msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;              

            System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));                
            ptr += Sizeof.sizeof(shMem.share_mem_id);
            
            for (int i = 0; i < 18; i++)
            {
                System.arraycopy(shMem.auth_data.data[i].username, 0, msg.param, ptr, 15);
                ptr += 15;
                
                System.arraycopy(shMem.auth_data.data[i].password, 0, msg.param, ptr, 15);
                ptr += 15;
                
                msg.param[ptr] = shMem.auth_data.data[i].level;
                ptr++;
            }
            msg.param[ptr] = shMem.auth_data.defaultLogin;
            ptr++;
        }
        else{
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        bAck_ShareMemAccess = false;
        
        // A result is decoded only when the send succeeds, WaitFlag returns true and bGet_Ok, or
        // bSet_Ok for a set, is set; anything else returns -1.
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            if (bSet ? bSet_Ok : bGet_Ok){
                if (bSet == false){
                    ptr = 0;
                    for (int i = 0; i < 18; i++){
                        System.arraycopy(share_mem_data, ptr, data.data[i].username,0, 15);
                        ptr += 15;

                        System.arraycopy(share_mem_data, ptr, data.data[i].password, 0, 15);
                        ptr += 15;
                        
                        data.data[i].level = share_mem_data[ptr];
                        ptr++;
                    }                    
                    data.defaultLogin = share_mem_data[ptr];
                    ptr++;
                }
              
                return 1;
            }            
        }
       
        return -1;
    }
    
    @Override
    public long ShareMemAccess(int d_id, SysData_Tag data, int size, boolean bSet ) {
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        if (d_id >= 19)
            return -1;
        
        int cmd = 5;
        if(bSet == true)
            cmd = 4;
            
        if(is_connecting  == false || size > 16384)
            return -1;
            
        
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        if(bSet == true){

            VtShareMemSetTag shMem  = new VtShareMemSetTag();
            shMem.sysdata_data = data;
            shMem.share_mem_id = d_id;
            
            msg.param_len = Sizeof.sizeof(shMem.share_mem_id) + size;              

            System.arraycopy(Converter.Int2ByteLH(shMem.share_mem_id), 0, msg.param, 0, Sizeof.sizeof(shMem.share_mem_id));                
            ptr += Sizeof.sizeof(shMem.share_mem_id);
            
            msg.param[ptr] = (byte) (shMem.sysdata_data.tsync.isEnable ? 0x01:0x00);
            ptr++;
            
            for (int i = 0; i < 65; i++){
                msg.param[ptr] = shMem.sysdata_data.tsync.TSP[i];
                ptr++;
            }

            msg.param[ptr] = shMem.sysdata_data.tzone.index;
            ptr++;                
            System.arraycopy(Converter.Short2ByteLH(shMem.sysdata_data.tzone.offset_hour), 0, msg.param, ptr, Sizeof.sizeof(shMem.sysdata_data.tzone.offset_hour));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.offset_hour);
            
            System.arraycopy(Converter.Short2ByteLH(shMem.sysdata_data.tzone.offset_min), 0, msg.param, ptr, Sizeof.sizeof(shMem.sysdata_data.tzone.offset_min));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.offset_min);
            
            msg.param[ptr] = (byte) (shMem.sysdata_data.tzone.isDSTEnable ? 0x01:0x00);
            ptr++;                
            
            System.arraycopy(shMem.sysdata_data.tzone.dst, 0, msg.param,ptr,Sizeof.sizeof(shMem.sysdata_data.tzone.dst));
            ptr += Sizeof.sizeof(shMem.sysdata_data.tzone.dst);

            msg.param[ptr] = shMem.sysdata_data.tzone.dateTimeFormat;
            ptr++;
            
            msg.param[ptr] = shMem.sysdata_data.language;
            ptr++;
            
            //reserve
            for(int i=0 ; i< 20 ;i++){
                msg.param[ptr] = 0;
                ptr++;
            }
            
        }
        else{

            msg.param_len = Sizeof.sizeof(d_id);
            
            msg.param = Converter.Int2ByteLH(d_id);
            
        }
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            if (bSet ? bSet_Ok : bGet_Ok){
                if (bSet == false){
                    
					data.tsync.isEnable = (int)share_mem_data[ptr] > 0;  ptr++;
                            
					for (int i = 0;i < 65; i++){
						data.tsync.TSP[i] = share_mem_data[ptr];	ptr++;
					}

					data.tzone.index = share_mem_data[ptr]; ptr ++;

					data.tzone.offset_hour = (byte)(share_mem_data[ptr] | (share_mem_data[ ptr+1 ]<<8)); ptr += 2;

					data.tzone.offset_min = (byte)(share_mem_data[ptr] | (share_mem_data[ ptr+1 ]<<8)); ptr += 2;

					data.tzone.isDSTEnable = share_mem_data[ptr] > 0; ptr++;

					data.tzone.dst.s_month = share_mem_data[ptr];	ptr++;
					data.tzone.dst.s_day = share_mem_data[ptr];	ptr++;
					data.tzone.dst.s_hour = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_month = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_day = share_mem_data[ptr];	ptr++;
					data.tzone.dst.e_hour = share_mem_data[ptr];	ptr++;
					data.tzone.dateTimeFormat = share_mem_data[ptr];	ptr++;
					data.language = share_mem_data[ptr];
					m_dvrCharset=getDVRCharSet(data.language);
					ptr++;
					for ( int i = 0 ; i<4; i++){
						for (int j = 0; j<5; j++ ){
							data.protectionKey[i][j] = share_mem_data[ptr];
							ptr++;
						}
					}
                }
              
                return 1;
            }
        }
        
        //not get <language>
        if(bSet == false && bAck_ShareMemAccess){
			m_dvrCharset=getDVRCharSet(share_mem_data[79]);
        }
        
        return -1;
    }


   
      
    public long ShareMemAccess(int d_id, AlarmActs act_data, int size) {
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        
        if (d_id >= 19)
            return -1;
            
        int cmd = 5;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        {
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            
            if (bGet_Ok){
            	for (int i = 0; i < 16; i++){
                    act_data.data[i].nDuration = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;
                    act_data.data[i].bLog = (share_mem_data[ptr] & 0x01 ) > 0 ? true : false;
                    act_data.data[i].bBuzzer = (share_mem_data[ptr] & 0x02 ) > 0 ? true : false;
                    act_data.data[i].bMail = (share_mem_data[ptr] & 0x04 ) > 0 ? true : false;
                    act_data.data[i].bFtpOut = (share_mem_data[ptr] & 0x08 ) > 0 ? true : false;
                    act_data.data[i].bSMS = (share_mem_data[ptr] & 0x10 ) > 0 ? true : false;
                    act_data.data[i].bScrnMsg = (share_mem_data[ptr] & 0x20 ) > 0 ? true : false;
                    act_data.data[i].bResolved = (byte) (share_mem_data[ptr] & 0xc0 );
                    ptr++;
                        
                    act_data.data[i].nAlarmOut = share_mem_data[ptr]; ptr++;
                    act_data.data[i].nFocusCh = share_mem_data[ptr]; ptr++;
                    act_data.data[i].nGoToPreset = share_mem_data[ptr]; ptr++;
                    
                    act_data.data[i].nPreRecord = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;
                    act_data.data[i].nPostRecord = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8)); ptr += 2;                        

                }
                return 1;
            }
            return -1;
            
        }
        
        return -1;
    }
    
    public long ShareMemAccess(int d_id, Cameras camera_data, int size){
    	
    	int ptr = 0;		
        Message_Tag msg  =new Message_Tag();
        
        if (d_id >= 19)
            return -1;
            
        int cmd = 5;
            
        if(is_connecting == false || size > 16384)
            return -1;
            
        msg.cmd = (short)cmd;
        msg.bAck = true;	

        {
            msg.param_len = Sizeof.sizeof(d_id);
            msg.param = Converter.Int2ByteLH(d_id);
        }
			
        bAck_ShareMemAccess = false;
        
        if (SendMsg(msg) == 1 && WaitFlag(0x05, 10)){
            
        	
            if (bGet_Ok){
            	
            	camera_data.byBestRes = share_mem_data[ptr];	
            	ptr ++;                
            	camera_data.bWatermark = share_mem_data[ptr] > 0; 
            	ptr ++;
            	camera_data.byCompression = share_mem_data[ptr];	
            	ptr ++;
            	camera_data.reserved = share_mem_data[ptr];	
            	ptr ++;

            	for (int i = 0 ; i < 32; i++){                    

					camera_data.chs[i].nId = share_mem_data[ptr];	ptr++;
					for (int j = 0; j< 9; j++){
						camera_data.chs[i].strTitle[j] = (char)share_mem_data[ptr];	ptr++;
					}
					camera_data.chs[i].nSize = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nGroupId = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nStandard = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nQuality = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nPreIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nNormalIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nAlarmIPS = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nAudioCh = share_mem_data[ptr];	ptr++;
					
					camera_data.chs[i].nPtzId = (short)((share_mem_data[ptr] & 0xff) | (share_mem_data[ptr+1]<<8));
	                ptr += 2;
	                
					camera_data.chs[i].nCallDispEvent0 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispDwell0 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispEvent1 = share_mem_data[ptr];	ptr++;
					camera_data.chs[i].nCallDispDwell1 = share_mem_data[ptr];	ptr++;
					
					camera_data.chs[i].bInstalled = (share_mem_data[ptr] & 0x01) > 0;
					camera_data.chs[i].bCovered = (share_mem_data[ptr] & 0x02) > 0;
					camera_data.chs[i].bMotionAct = (share_mem_data[ptr] & 0x04) > 0;
					camera_data.chs[i].bVLossAct = (share_mem_data[ptr] & 0x08) > 0;

					camera_data.chs[i].nHDSize = (byte) ((share_mem_data[ptr] & 0x30) >> 4);
					camera_data.chs[i].bResolved = (share_mem_data[ptr] & 0x40) > 0;
					camera_data.chs[i].bHD = (share_mem_data[ptr] & 0x80) > 0;
					ptr++;
					System.arraycopy(share_mem_data, ptr, camera_data.chs[i].reserved, 0 ,camera_data.chs[i].reserved.length);
					ptr+=camera_data.chs[i].reserved.length;
				}
                return 1;
            }
            return -1;
            
        }
        
        return -1;
    }

	public long ShareMemAccess(int d_id, NetworkEx_Tag network_ex_data, int size)
	{
		Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
		int ptr_index = 0;

		Message_Tag msg = new Message_Tag();
		if ((d_id > 19) && is_connecting && (size <= 0x1000))
		{
			VtGetAddShareMemsTag get_mem = new VtGetAddShareMemsTag();
			get_mem.counts = 1;
			get_mem.share_mem_id[0] = 0x11;
			msg.cmd = (short) 0x00000011;
			msg.bAck = true;
			msg.param_len = Sizeof.sizeof(get_mem.counts) + Sizeof.sizeof(d_id);
			System.arraycopy(Converter.Int2ByteLH(get_mem.counts), 0, msg.param, 0, Sizeof.sizeof(get_mem.counts));
			System.arraycopy(Converter.Int2ByteLH(d_id), 0, msg.param, Sizeof.sizeof(get_mem.counts), Sizeof.sizeof(d_id));


			bAck_AddShareMemsAccess = false;
			if ((SendMsg(msg) == 1L) && WaitFlag(10, 10))
			{
				if (bGet_Additional_Cfg_Ok)
				{
					VtAddShareMemsAccessTag get_addmem_ptr = new VtAddShareMemsAccessTag();
					// decode...
					get_addmem_ptr.counts = 0x000000ff & add_share_mem_data[0];
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[1]) << 8);
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[2]) << 16);
					get_addmem_ptr.counts |= ((0x000000ff & add_share_mem_data[3]) << 24);
					get_addmem_ptr.mem.share_mem_id = 0x000000ff & add_share_mem_data[4];
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[5]) << 8);
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[6]) << 16);
					get_addmem_ptr.mem.share_mem_id |= ((0x000000ff & add_share_mem_data[7]) << 24);
					get_addmem_ptr.mem.length = 0x000000ff & add_share_mem_data[8];
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[9]) << 8);
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[10]) << 16);
					get_addmem_ptr.mem.length |= ((0x000000ff & add_share_mem_data[11]) << 24);

					ptr_index += 12;

					network_ex_data.dvr_name = Converter.convertByteArrayToCharArray(add_share_mem_data, ptr_index, 17);
					ptr_index += 17;
					for (int i1 = 0; i1 < 5; i1++)
						for (int j = 0; j < 81; j++)
						{
							network_ex_data.cms_url[i1][j] = add_share_mem_data[ptr_index];
							ptr_index++;
						}

					network_ex_data.ftp_port = (short) (0x00FF & add_share_mem_data[ptr_index]);
					network_ex_data.ftp_port |= ((0x00FF & add_share_mem_data[ptr_index + 1]) << 8);
					ptr_index += 2;
					network_ex_data.smtp_port = (short) (0x00FF & add_share_mem_data[ptr_index]);
					network_ex_data.smtp_port = (short) (network_ex_data.smtp_port | ((0x00FF & add_share_mem_data[ptr_index + 1]) << 8));
					ptr_index += 2;

					for (int i1 = 0; i1 < 4; i1++)
						for (int j = 0; j < 6; j++)
						{
							network_ex_data.filter_ip_bcd[i1][j] = add_share_mem_data[ptr_index];
							ptr_index++;
						}

					network_ex_data.misc = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.push_alarm = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.dynamic_type = add_share_mem_data[ptr_index];
					ptr_index++;
					network_ex_data.reserved = add_share_mem_data[ptr_index];
					ptr_index++;

					return 1L;
				}

			}
		}

		return -1L;
	}

	public void sendObjImage(Obj_UIImageView objArrayView_tmp)
	{
	}

	public long SendPtzKey(VtSendPtzKeyTag ptzKey)
	{
		m_ctrlMsg.clear();
		System.out.println("SendPtzKey ...");
		if (this.is_connecting && (ptzKey != null))
		{
			m_ctrlMsg.cmd = Message_H.VTC_SEND_PTZ_KEY;
			m_ctrlMsg.bAck = false;
			int ptr = 0;
			m_ctrlMsg.param[0] = ptzKey.keyState;

			ptr += Sizeof.sizeof(ptzKey.keyState);
			System.arraycopy(Converter.Short2ByteLH(ptzKey.keyCode), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.keyCode));

			ptr += Sizeof.sizeof(ptzKey.keyCode);
			System.arraycopy(Converter.Short2ByteLH(ptzKey.ch), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.ch));

			ptr += Sizeof.sizeof(ptzKey.ch);
			System.arraycopy(Converter.Int2ByteLH(ptzKey.param), 0, m_ctrlMsg.param, ptr, Sizeof.sizeof(ptzKey.param));

			ptr += Sizeof.sizeof(ptzKey.param);
			for (int i = 0; i < ptr; i++)
			{
				System.out.println("" + " " + m_ctrlMsg.param[i]);
			}

			m_ctrlMsg.param_len = Sizeof.sizeof(ptzKey);

			long iError = SendMsg(m_ctrlMsg);
			if (iError == 1L)
			{
				System.out.printf("SendPtzKey msg.cmd : %d msg.bAck : %b msg.param_len : %d", m_ctrlMsg.cmd, m_ctrlMsg.bAck, m_ctrlMsg.param_len);
				return 1L;
			}
			else
			{
				return -1L;
			}

		}
		return -1L;
	}

	// get current device time
	public long getTime()
	{
		return 0;
	}

	public boolean GetAlarmExtensionIsSupport()
	{
		if (event_status.is_alarmEx_support > 0)
			return true;
		else
			return false;
	}

	public long GetAlarmExtension(Alarm_state aiex)
	{
		aiex.alarmEx_State = event_status.wAIEx;
		return 1L;
	}

	// get current alarm inputs
	public long GetAlarmIn(Alarm_state ao)
	{
		ao.alarmIn_State = event_status.wAI;
		return 1L;
	}

	// get current alarm outputs
	public long GetAlarmOut(Alarm_state ao)
	{

		ao.alarmOut_State = 0x0000;

		m_ctrlMsg.clear();
		if (is_connecting)
		{
			m_ctrlMsg.cmd = Message_H.VTC_GET_ALARM_O_STATE;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_GetAlarmOState = false;
			long iError = SendMsg(m_ctrlMsg);
			if ((iError == 1L) && WaitFlag(6, 10))
			{
				if (bGet_Ok)
				{
					System.out.println("bAck_GetAlarmOState OK");
					ao.alarmOut_State = alarm_o;
					return 1L;
				}
				else
				{
					return -1L;
				}

			}
			else
			{
				return -1L;
			}
		}
		else
		{
			return -1L;
		}
	}

	// trigger alarm outputs
	public long TriggerAlarmOut(long ao)
	{
		long ioError = 0;

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = Message_H.VTC_TRIGGER_ALARM_O;
		m_ctrlMsg.bAck = false;
		m_ctrlMsg.param_len = Sizeof.sizeof(ao);
		System.arraycopy(Converter.Long2ByteLH(ao), 0, m_ctrlMsg.param, 0, m_ctrlMsg.param_len);
		System.out.println("VTC_TRIGGER_ALARM_O send");
		if (SendMsg(m_ctrlMsg) == 1L)
		{
			System.out.println("VTC_TRIGGER_ALARM_O send OK");
			ioError = 1L;
		}
		else
			ioError = -1L;
		return ioError;
	}

	public long Reboot()
	{
		System.out.println("Reboot");
		System.out.println("Reboot ===   m_state :" + m_state);
		return RebootThread();
	}

	public long RebootThread()
	{
		int retry = 60;
		long ret = -1L;

		// wait up to 60 seconds for the connection and login
		while ((!is_connecting) || (bAck_Login == false))
		{
			System.out.println("TRY " + retry);
			retry--;
			try
			{
				this.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (retry == 0)
				return ret;
		}

		System.out.println("Connect");

		m_ctrlMsg.clear();

		if (is_connecting)
		{
			System.out.println("Send Reboot");
			m_ctrlMsg.cmd = Message_H.VTC_REBOOT;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_Reboot = false;

			if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(7, 20))
			{
				if (bSet_Ok)
					ret = 1L;
				else
					ret = -1L;
			}
			else
				ret = -1L;
		}
		return ret;
	}

	@Override
	public long AudioBroadcast(boolean bOn)
	{
		long ret = -1L;
		System.out.println("=============== AudioBroadcast() ================\n");
		m_ctrlMsg.clear();
		if (m_dev_type != 1)
		{
			if (bOn)
			{
				can_play_remote_audio = true;
				if (!is_connecting)
				{
					System.out.println("=====  !is_connecting ======");
					ret = -1L;
				}
				else
				{
					System.out.println("===== is_connecting() =====");
					m_ctrlMsg.cmd = Message_H.VTC_AUDIO_BROADCAST;
					m_ctrlMsg.bAck = true;
					m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
					m_VtAudioBroadcast.icmd = 0;
					bAck_AudioBroadCast = false;
					System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
					System.out.println("===== SendMsg() WaitFlag(8, 20) bSet_Ok=" + bSet_Ok + "=====");
					if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(8, 20))
					{
						if (bSet_Ok)
						{
							System.out.println("=== " + "Config_H.NOERROR" + " === ( bOn )");
							ret = 1L;
						}
						else
						{
							System.out.println("=== " + "ERR" + " === ( bOn  )");
							ret = -1L;
						}
					}
					else
					{
						System.out.println("=== " + "ERR" + " === ( bOn  )");
						ret = -1L;
					}
				}
			}
			else
			{
				can_play_remote_audio = false;
				m_ctrlMsg.cmd = Message_H.VTC_AUDIO_BROADCAST;
				m_ctrlMsg.bAck = true;
				m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
				m_VtAudioBroadcast.icmd = 1;
				bAck_AudioBroadCast = false;
				System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
				if ((SendMsg(m_ctrlMsg) == 1L) && WaitFlag(8, 20))
				{
					System.out.println("=== " + "Config_H.NOERROR" + " === ( !bOn )");
					ret = 1L;
				}
				else
				{
					System.out.println("=== " + "ERR" + " === ( !bOn )");
					ret = -1L;
				}
			}
		}
		return ret;
	}

	public boolean RegisterAlarmNotify(boolean bRegister, Reg_AlarmNotify_Param param)
	{

		Log.i("GCM", "=== RegisterAlarmNotify() === dvr_name=" + param.dvr_name);
		m_ctrlMessage.clear();

		int Reg_AlarmNotify_Paramlen = Sizeof.sizeof(param.version) + Sizeof.sizeof(param.m_mobile_id) + 33 + 17 + 81 + Sizeof.sizeof(param.is_first_send)
				+ Sizeof.sizeof(param.control_port) + Sizeof.sizeof(param.reserved) + Sizeof.sizeof(param.token_length) + 1024;
		if (bRegister)
			m_ctrlMessage.cmd = Message_H.VTC_REGISTER_ALARM_NOTIFY;
		else
			m_ctrlMessage.cmd = Message_H.VTC_UNREGISTER_ALARM_NOTIFY;
		m_ctrlMessage.param_len = Reg_AlarmNotify_Paramlen;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		bRegister_Ok = false;
		int ptr = 0;
		System.arraycopy(Converter.Short2ByteLH(param.version), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.version));
		ptr += Sizeof.sizeof(param.version);
		System.arraycopy(Converter.Int2ByteLH(param.m_mobile_id), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.m_mobile_id));
		ptr += Sizeof.sizeof(param.m_mobile_id);
		System.arraycopy(param.app_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.app_name.getBytes().length);
		ptr += 33;
		if (param.dvr_name.getBytes().length > 17)
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, 17);
		else
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_name.getBytes().length);
		ptr += 17;
		if (param.dvr_url.getBytes().length > 81)
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, 81);
		else
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_url.getBytes().length);
		ptr += 81;

		System.arraycopy(Converter.Bool2ByteLH(param.is_first_send), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.is_first_send));
		ptr += Sizeof.sizeof(param.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(param.control_port), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.control_port));
		ptr += Sizeof.sizeof(param.control_port);
		System.arraycopy(param.reserved, 0, m_ctrlMessage.param, ptr, param.reserved.length);
		ptr += param.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(param.token_length), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.token_length));
		ptr += Sizeof.sizeof(param.token_length);
		System.arraycopy(param.token.getBytes(), 0, m_ctrlMessage.param, ptr, param.token.getBytes().length);

		ptr += 1024;

		if ((SendMsg(m_ctrlMessage) == 1L) && WaitFlag(9, 10) && bRegister_Ok)
		{
			// An accepted registration sets bit 0x02. An accepted unregistration keeps only bit
			// 0x01, so every other bit is cleared.
			if (bRegister)
				m_Register_status |= 0x02;
			else
				m_Register_status &= 0x01;
		}

		return bRegister_Ok;
	}

	public long SendGetAlarmNotifyStatusMsg(Reg_AlarmNotify_Param param)
	{
		Log.i("SendGetAlarmNotifyStatusMsg", "=== GetAlarmNotifyStatus() === dev_name=" + m_device_name);
		m_ctrlMessage.clear();

		int Reg_AlarmNotify_Paramlen = Sizeof.sizeof(param.version) + Sizeof.sizeof(param.m_mobile_id) + 33 + 17 + 81 + Sizeof.sizeof(param.is_first_send)
				+ Sizeof.sizeof(param.control_port) + Sizeof.sizeof(param.reserved) + Sizeof.sizeof(param.token_length) + 1024;
		m_ctrlMessage.cmd = Message_H.VTC_GET_ALARM_NOTIFY_STATUS;

		m_ctrlMessage.param_len = Reg_AlarmNotify_Paramlen;
		m_ctrlMessage.bAck = true;
		bAck_AlarmNotify = false;
		m_Register_status = (byte) 0xFF;
		int ptr = 0;
		System.arraycopy(Converter.Short2ByteLH(param.version), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.version));
		ptr += Sizeof.sizeof(param.version);
		System.arraycopy(Converter.Int2ByteLH(param.m_mobile_id), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.m_mobile_id));
		ptr += Sizeof.sizeof(param.m_mobile_id);
		System.arraycopy(param.app_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.app_name.getBytes().length);
		ptr += 33;
		if (param.dvr_name.getBytes().length > 17)
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, 17);
		else
			System.arraycopy(param.dvr_name.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_name.getBytes().length);
		ptr += 17;
		if (param.dvr_url.getBytes().length > 81)
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, 81);
		else
			System.arraycopy(param.dvr_url.getBytes(), 0, m_ctrlMessage.param, ptr, param.dvr_url.getBytes().length);
		ptr += 81;

		System.arraycopy(Converter.Bool2ByteLH(param.is_first_send), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.is_first_send));
		ptr += Sizeof.sizeof(param.is_first_send);
		System.arraycopy(Converter.Short2ByteLH(param.control_port), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.control_port));
		ptr += Sizeof.sizeof(param.control_port);
		System.arraycopy(param.reserved, 0, m_ctrlMessage.param, ptr, param.reserved.length);
		ptr += param.reserved.length;
		System.arraycopy(Converter.Short2ByteLH(param.token_length), 0, m_ctrlMessage.param, ptr, Sizeof.sizeof(param.token_length));
		ptr += Sizeof.sizeof(param.token_length);
		System.arraycopy(param.token.getBytes(), 0, m_ctrlMessage.param, ptr, param.token.getBytes().length);

		ptr += 1024;
		if (SendMsg(m_ctrlMessage) != 1L)
			return -1L;
		else
			return 1L;
	}

	public byte GetAlarmNotifyStatus()
	{
		if (m_dev_type == 2)
		{
			return (byte) -1;
		}
		else
		{
			return m_Register_status;
		}
	}

	@Override
	public int SendData(byte[] byData, int length)
	{
		if (m_dev_type == 2)
		{
			if (m_parent_netStream == null)
			{
				return -1;
			}
			else
			{
				return m_parent_netStream.Send_Server_Data(byData, length, m_current_magic_no);
			}
		}
		else
		{
			return netStream.Send_Data(byData, length);
		}
	}

	public void setVedioStream(int videoStream)
	{
		this.m_vediostream_Type = videoStream;
	}

	public GpsCoordinate GetGpsCoordinate(boolean is_playback)
	{
		GpsCoordinate gpsCoordinate = new GpsCoordinate();
		GPS_Str2Deg(is_playback ? m_lastGps_pb.data : m_lastGps_live.data, gpsCoordinate);
		return gpsCoordinate;
	}
    public native void Adpcm2PcmDecoder(byte[] src, short[] dst, int len, short[] prevsample, short[] previndex);

	
    private void	GPS_Str2Speedx10(byte [] des, GpsCoordinate gps_data)
	{        
        byte [] buf = new byte[32];
        double speed = 0;
		try{			
           String tmp = new String(des);
			
            if (tmp.substring(0, 6).equals("$GPRMC"))
            {
				int i;
                gps_field(7, des,buf);
                for (i = 0; i < buf.length; i++)
                        if (buf[i] == 0) break;
		String s = new String(buf, 0, i);
		speed = Double.parseDouble(s);	                   
                speed = speed*1.852*10;
            
            }
            else if (tmp.substring(0, 6).equals("$GPVTG"))
			{				
				int i;
				// Speed in km/h
                gps_field(7, des,buf);
					
				for (i = 0; i < buf.length; i++)
					if (buf[i] == 0) 
						break;
					
				String s = new String(buf, 0, i);
				speed = Double.parseDouble(s);	
			   	speed *= 10;
            
            }
	 }
	 catch (Exception e){}
        gps_data.m_speedx10 = speed;
    }

    private boolean GPS_Str2Deg(byte [] const_des,	GpsCoordinate gps_data)
	{
        return gps_coordinate(const_des,gps_data);
    }

    private boolean gps_coordinate(byte [] des,	GpsCoordinate gps)
	{
		 int i;
       	 byte [] buf = new byte[100];
		byte [] dir = new byte[100];
		boolean sflag=false, wflag=false, result =false;
        String tmp = new String(des);
		
        if (tmp.substring(0, 6).equals("$GPRMC"))
        {
            if (gps_field(3, des,buf) && gps_field(4, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0)
                        break;
               String s = new String(buf, 0, i);
               try
                {
                    gps.m_latitude = GPS2DEG(Double.parseDouble(s));  
                }
                catch (Exception ex)
                {
                    gps.m_latitude = 0;
                    return false;
                }
               
                if (dir[0] == 'S')
                    sflag = true;
            }
         
            if (gps_field(5, des,buf) && gps_field(6, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
               try
                {
                    gps.m_longitude = GPS2DEG(Double.parseDouble(s));
                 }
               catch (Exception ex)
                {
                    gps.m_longitude = 0;
                    return false;
                }
               if (dir[0] == 'W')
                   wflag = true;
            }
            
            result = true;
        }
		else if (tmp.substring(0, 6).equals("$GPGLL"))
        {
            if (gps_field(1, des,buf) && gps_field(2, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
			   String s = new String(buf, 0, i);
                try
                {
				   	gps.m_latitude = GPS2DEG(Double.parseDouble(s));
                }
                catch (Exception ex)
                {
                    gps.m_latitude = 0;
                    return false;
                }
               if (dir[0] == 'S')
                   sflag= true;
               
            }
            
            if (gps_field(3, des,buf) && gps_field(4, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
				    gps.m_longitude = GPS2DEG(Double.parseDouble(s));
                 }
                catch (Exception ex)
                {
                    gps.m_longitude = 0;
                    return false;
                }

               if (dir[0] == 'W')
                   wflag=true;
            }
            
            result = true;
        }
        else if (tmp.substring(0, 6).equals("$GPGGA"))
        {
            if (gps_field(2, des,buf) && gps_field(3, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
		       gps.m_latitude= GPS2DEG(Double.parseDouble(s));
                }
                catch (Exception ex)
                {
                    gps.m_latitude=0;
                    return false;
                }
                if (dir[0] == 'S')
                    sflag = true;
            }
         
            if (gps_field(4, des,buf) && gps_field(5, des,dir)) 
            {
               for (i = 0; i < buf.length; i++)
                    if (buf[i] == 0) 
                      break;
               String s = new String(buf, 0, i);
                try
                {
		    gps.m_longitude= GPS2DEG(Double.parseDouble(s));
                 }
                catch (Exception ex)
                {
                    gps.m_longitude=0;
                    return false;
                }
               if (dir[0] == 'W')
                   wflag = true;
            }
            
            result = true;
        }       
		
        if (sflag)
		gps.m_latitude *= -1;
        if (wflag)
		gps.m_longitude *= -1;

        return result;
    }

    // Copies the k-th comma/asterisk separated field of an NMEA sentence into des (zero terminated)
    private boolean gps_field(int k, byte [] src, byte [] des)
	{
        int i,j;
        int code_len = src.length;

        j=0;
        des[0] = 0;
        i=1;

        while(j < k && i<code_len)
		{
			if(src[i] == ',' || src[i] == '*')
	    		j++;
        	i++;
    	}
		
        if(j==k)
		{
			j=0;
			while(i<code_len && src[i] != ',' && src[i] != '*' && src[i] != '\r' && src[i] != '\n')
			{
				des[j++]=src[i++];				
			}			
			des[j]=0;
			return true;
		}
        else
			return false;
        
    }

    // Converts NMEA ddmm.mmmm to decimal degrees
    private double	GPS2DEG(double deg)
	{
        double d, m;

        int x = (int)(deg / 100);
        d = (double)x;
        m = deg - (d * 100);
        m = m/60;

        return (d + m);
    }
    
	
     public void getAuthAndSystem()
	{				
       	getSystem();

      	if(bSysData)
       {
			if (!m_sysData.tzone.isDSTEnable ||
            	m_sysData.tzone.index > 64)
            {
					m_tz.setRawOffset(3600000 * m_sysData.tzone.offset_hour +
								m_sysData.tzone.offset_min * 60 * 1000);
		   }
            switch (m_sysData.tzone.index)
           {
				case 0:
					m_tz =TimeZone.getTimeZone("Pacific/Samoa");
					break;
				case 1:
					m_tz =TimeZone.getTimeZone("US/Hawaii");
					break;            	
				case 2:
					m_tz=TimeZone.getTimeZone("America/Anchorage");
					break;            	
				case 3:
					m_tz=TimeZone.getTimeZone("America/Dawson");
					break;            	
				case 4:
					m_tz =TimeZone.getTimeZone("US/Arizona");
					break;             	
				case 5:
					m_tz=TimeZone.getTimeZone("America/Mazatlan");
					break;            	
				case 6:
					m_tz=TimeZone.getTimeZone("America/Denver");
					break;            	
				case 7:
					m_tz=TimeZone.getTimeZone("Canada/Saskatchewan");
					break;           
				case 8:
					m_tz =TimeZone.getTimeZone("America/Rainy_River");
					break;
				case 9:
				       m_tz=TimeZone.getTimeZone("America/Bahia_Banderas");
					if(!m_tz.getID().equals("America/Bahia_Banderas"))
						m_tz=TimeZone.getTimeZone("America/Mexico_City");             	
					break;
				case 10:
					m_tz=TimeZone.getTimeZone("America/Bogota");
					break;            	
				case 11:
					m_tz=TimeZone.getTimeZone("America/New_York");
					break;            	
				case 12:
					m_tz =TimeZone.getTimeZone("America/Halifax");
					break;            	
				case 13:
					m_tz=TimeZone.getTimeZone("America/Caracas");
					break;            	
				case 14:
					m_tz=TimeZone.getTimeZone("America/Santiago");
					break;            	
				case 15:
					m_tz=TimeZone.getTimeZone("America/St_Johns");
					break;            	
				case 16:
					m_tz=TimeZone.getTimeZone("America/Sao_Paulo");
					break;            	
				case 17:
					m_tz=TimeZone.getTimeZone("America/Argentina/Buenos_Aires");
					break;            	
				case 18:
					m_tz=TimeZone.getTimeZone("America/Godthab");
					break;            	
				case 19:
					m_tz=TimeZone.getTimeZone("America/Montevideo");
					break;            	
				case 20:
					m_tz=TimeZone.getTimeZone("Atlantic/Azores");
					break;            	
				case 21:
					m_tz=TimeZone.getTimeZone("Atlantic/Cape_Verde");
					break;            	
				case 22:
					m_tz=TimeZone.getTimeZone("Africa/Casablanca");
					break;            	
				case 23:
					m_tz=TimeZone.getTimeZone("Europe/London");
					break;            	
				case 24:
					m_tz=TimeZone.getTimeZone("Europe/Paris");
					break;            	
				case 25:
					m_tz=TimeZone.getTimeZone("Africa/Lagos");
					break;            	
				case 26:
					m_tz=TimeZone.getTimeZone("Europe/Mariehamn");		
					break;            	
				case 27:
					m_tz=TimeZone.getTimeZone("Africa/Cairo");
					break;            	
				case 28:
					m_tz=TimeZone.getTimeZone("Africa/Harare");
					break;            	
				case 29:
					m_tz=TimeZone.getTimeZone("Europe/Tallinn");
					break;            	                                                
				case 30:
					m_tz=TimeZone.getTimeZone("Asia/Jerusalem");
					break;            	
				case 31:
					m_tz=TimeZone.getTimeZone("Asia/Baghdad");
					break;            	
				case 32:
					m_tz=TimeZone.getTimeZone("Asia/Kuwait");
					break;            	
				case 33:
					m_tz=TimeZone.getTimeZone("Europe/Moscow");
					break;            	
				case 34:
					m_tz=TimeZone.getTimeZone("Asia/Tehran");
					break;            	
				case 35:
					m_tz=TimeZone.getTimeZone("Asia/Muscat");
					break;            	
				case 36:
					m_tz=TimeZone.getTimeZone("Asia/Baku");
					break;            	
				case 37:
					m_tz=TimeZone.getTimeZone("Asia/Kabul");
					break;            	
				case 38:
					m_tz=TimeZone.getTimeZone("Asia/Yekaterinburg");
					break;            	
				case 39:
					m_tz=TimeZone.getTimeZone("Asia/Karachi");
					break;            	
				case 40:
					m_tz=TimeZone.getTimeZone("Asia/Calcutta");
					break;            	
				case 41:
					m_tz=TimeZone.getTimeZone("Asia/Katmandu");
					break;            	
				case 42:
					m_tz=TimeZone.getTimeZone("Asia/Almaty");
					break;            	
				case 43:
					m_tz=TimeZone.getTimeZone("Asia/Dhaka");
					break;            	
				case 44:
					m_tz=TimeZone.getTimeZone("Asia/Rangoon");
					break;            	
				case 45:
					m_tz=TimeZone.getTimeZone("Asia/Bangkok");
					break;            	
				case 46:
					m_tz=TimeZone.getTimeZone("Asia/Krasnoyarsk");
					break;            	
				case 47:
					m_tz=TimeZone.getTimeZone("Asia/Irkutsk");
					break;            	
				case 48:
					m_tz=TimeZone.getTimeZone("Asia/Hong_Kong");
					break;            	
				case 49:
					m_tz=TimeZone.getTimeZone("Asia/Singapore");
					break;            	
				case 50:
					m_tz=TimeZone.getTimeZone("Asia/Taipei");
					break;            	
				case 51:
					m_tz=TimeZone.getTimeZone("Asia/Tokyo");
					break;            	
				case 52:
					m_tz=TimeZone.getTimeZone("Asia/Yakutsk");
					break;            	
				case 53:
					m_tz=TimeZone.getTimeZone("Australia/Adelaide");
					break;            	
				case 54:
					m_tz=TimeZone.getTimeZone("Australia/Darwin");
					break;            	
				case 55:
					m_tz=TimeZone.getTimeZone("Australia/Brisbane");
					break;            	
				case 56:
					m_tz=TimeZone.getTimeZone("Australia/Sydney");
					break;            	
				case 57:
					m_tz=TimeZone.getTimeZone("Australia/Hobart");
					break;            	
				case 58:
					m_tz=TimeZone.getTimeZone("Asia/Vladivostok");
					break;            	
				case 59:
					m_tz=TimeZone.getTimeZone("Asia/Magadan");
					break;            	
				case 60:
					m_tz=TimeZone.getTimeZone("Pacific/Auckland");
					break;            	
				case 61:
					m_tz=TimeZone.getTimeZone("Pacific/Fiji");
					break;            	
				case 62:
					m_tz=TimeZone.getTimeZone("Asia/Kamchatka");
					break;            	
				case 63:
					m_tz=TimeZone.getTimeZone("Asia/Anadyr");
					break;            	
				case 64:
					m_tz=TimeZone.getTimeZone("Pacific/Tongatapu");
					break;            	
				default:
					break;
			}          
             bSysData = false;                               
       	}

		getAuth();
     }
     public TimeZone getTimeZone()
   	{
   		return m_tz;   		
   	}
	
    private void setConnectCommand()
	{
		m_CtrlRecv_Exit = false;
		last_live_chs = 0;
		last_live_auds = 0;
		String dev_type = getDeviceType();
		boolean isP2PSuccess = true;
		if(m_QRCode != null && !m_QRCode.equals("")){
			isP2PSuccess = ActivityCommonAction.P2PQueryStartAndWaitQueryResult(m_device_name, dev_type, m_QRCode, true);
		}

		if(isP2PSuccess){
			COMMAND_LOCK.lock();
			m_dcmd.d_id = 16;
			m_dcmd.ptr = null;
			COMMAND_LOCK.unlock();
		}
	}

	public void SetIsRTSP(boolean is_rtsp){
		m_is_rtsp = is_rtsp;
	}

	public boolean IsDVRSupportRTSP(_SystemInfo2_ sysInfo){
		boolean is_support_rtsp;
		if((sysInfo.dwAddFields & 0x80) > 0){
			is_support_rtsp = true;
		}else{
			is_support_rtsp = false;
		}
		return is_support_rtsp;
	}

	public boolean GetIsSupportRTSP(){
		return m_is_support_rtsp;
	}

	public void SetRTSPPlaybackFlag(boolean is_rtspPlayback){
		m_is_rtsp_playback = is_rtspPlayback;
	}

	private String getDVRCharSet(int languageCode)
	{
		String dvrCharset = "";

		switch(languageCode)
		{
			case 0x01:
			case 0x09:
			case 0x21:
				dvrCharset = "Cp1250";
				break;
			case 0x02:
			case 0x07:
			case 0x0a:
			case 0x0b:
				dvrCharset = "Cp1252";
				break;
			case 0x05:
				dvrCharset = "Cp1251";
				break;
			case 0x0d:
				dvrCharset = "Cp1254";
				break;
			case 0x0e:
				dvrCharset = "Cp1253";
				break;
			case 0x0f:
				dvrCharset = "Cp874";
				break;
			case 0x10:
				dvrCharset = "BIG5";
				break;
			case 0x11:
				dvrCharset = "GBK";
				break;
			case 0x12:
				dvrCharset = "EUC_KR";
				break;
			case 0x13:
				dvrCharset = "SJIS";
				break;
			case 0x20:
				dvrCharset = "Cp1255";
				break;
			case 0x22:
				dvrCharset = "CP1133";
				break;
			case 0x23:
			case 0x24:
				dvrCharset = "Cp1256";
				break;
			default:
				dvrCharset = "Cp1252";
		}
		Log.i("getDVRCharSet", "dvrCharset=" + dvrCharset + " languageCode=" + languageCode);
		return dvrCharset;
	}

	public boolean isDVRCharsetEqualUTF8(){
		return (m_dvrCharset.equals("UTF8"));
	}

	public String getDVRCharset(){
		return m_dvrCharset;
	}

	public void setChannelWidthHeight(int width, int height){
		m_channelWidth = width;
		m_channelHeight = height;
	}

	public boolean isDynamicStreamResolution(){
		boolean is_support_dynamic_stream = (sys_info.dwAddFields & 0x40) > 0;

		return is_support_dynamic_stream && (m_networkEx.dynamic_type == 1 || m_networkEx.dynamic_type == 2);
	}

	private String getDeviceType()
	{
		String dev_type;
		if(m_dev_type == 1){
			dev_type = "CMS Server";
		}else if(m_dev_type == 2){
			dev_type = "DVR/CMS Server";
		}else{
			dev_type = "DVR";
		}
		return dev_type;
	}
}

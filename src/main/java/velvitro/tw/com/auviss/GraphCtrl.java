package velvitro.tw.com.auviss;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Thread that owns the device session. It starts a control receive thread and a data connection
 * thread. Both stop once the matching exit flag is set.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{

	class Java_CtrlRecv_Thread_Create extends Thread {
		public Java_CtrlRecv_Thread_Create() {
		}
		
		public void run() {
			CtrlRecv_Proc();
			Log.i("GraphCtrl","===== Java_CtrlRecv_Thread run ==> over over over over =====" + m_device_name);
		}
	}
	
	class Java_DATAConnect_Thread_Create extends Thread {
		public Java_DATAConnect_Thread_Create() {
		}
		
		public void run(){
			try {
				DATAConnect_LOOP();
			} catch (IOException e) {
				// An IOException ends the data loop and this thread. It is only logged, with no
				// reconnect attempt here.
				Log.i("DATAConnect_LOOP","exception>"+e.getMessage()+e.getStackTrace());
			}
			Log.i("GraphCtrl","===== Java_DATAConnect_Thread run ==> over over over over =====");
		}
	}
	
	private static final short INDEX_FLAG_ALARM_NOTIFY		=( 9);
	
	static final int MAX_TIME_QUEUE_SIZE = 6;
	class PB_Time {
		int sec;
		int msec;
	}
	
	static {
		// Loaded when the class is initialized. If it fails, the first use of GraphCtrl throws
		// UnsatisfiedLinkError.
		System.loadLibrary("MergeH264AndAdpcm");
	}
	
	Java_CtrlRecv_Thread_Create CtrlRecv_Thread = null;
	Java_DATAConnect_Thread_Create  DATAConnect_Thread = null;
	
	int m_connect_result;
	int m_stream_param;
	int m_stream_defer_cnts;
	int m_disconnection_latency;
	int m_channelWidth;
	int m_channelHeight;
	int m_last_channelWidth;
	int m_last_channelHeight;
	boolean m_audio_support;
	int m_vediostream_Type;
	byte m_Login_Err_Msg;
	long m_iframe_last_100ns;
	
	char[][] m_serial = new char[4][7];
	char[][] m_pkey = new char[4][5];
	
	byte BYTE;
	short SHORT;
	int INT;
	long LONG;
	boolean BOOL;
	
	private TimeZone m_tz;
	
	int error_code;
	
	boolean is_connect_in_progress;
	
	boolean ctrl_port_connected;
	boolean data_port_connected;
	
	/* Ack flags */
	boolean bAck_AddShareMemsAccess;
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
	
	boolean bGet_Additional_Cfg_Ok;
	boolean bGet_Ok;
	boolean bRegister_Ok;
	boolean bSet_Additional_Cfg_Ok;
	boolean bSet_Ok;
	boolean bUpdate_Additional_Cfg_Ok;
	
	int add_share_mem_len;
	short alarm_o;
	Converter converter;
	EventStatusTag m_EventStatus;
	Message_H.PB_ENUM pb_enum_var;
	MessageQueueHelper queueHelper;
	VtGetSPInfoTag spinfo;
	
	boolean can_play_remote_audio;
	boolean m_is_pb_normal_play;
	boolean m_clear_pb_time_queue;
	int pb_avg_time;
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;
	
	/**
	 * 设备名称
	 */
	String m_device_name;

	byte[] pData;
	
	FrameHead_Tag[] m_lastFrameHead = new FrameHead_Tag[2];
	boolean[] m_check_i_frame = new boolean[16];

	int WriteFile_Index = 0;
	
	ADPCM_STATE adpcm_state = new ADPCM_STATE();
	byte[] share_mem_data = new byte[16384];
	byte[] add_share_mem_data = new byte[4096];
	
	boolean m_need_reconnect = false;
	int m_reconnect_time_count = 1;
	
	AckVtLoginTag ack_login = new AckVtLoginTag();
	
	Handler m_notifyDVR_disconnectedHandler = null;
	Handler m_reconnectSuccessHandler = null;
	Handler m_audioBroadcastEjectHandler = null;
	Handler serverDeviceChangeNotify_Handler = null;
	long lastGetPollAckTime = 0;
	
	long last_sys_time = 0;
	long current_sys_time = 0;
	
	NetStream netStream;
	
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
	
	Message_Tag m_ctrl_recv_msg_ptr;
	my_tm my_tm_ClassSize; 
	VtAckGetLogTag2 ack_log_ptr;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	_SystemInfo2_ sys_info;
	
	Message_Tag m_ctrlMessage;
	Message_Small_Tag m_ctrlMsg;
	Message_Small_Tag m_dataMsg;
	_DCOMMAND_ m_ctrlCmd;
	EVENT_NOTIFY_P_ m_notifyParam;
	private EventNotify2tag m_event_notify;
	GpsData_Tag m_lastGps_live;
	GpsData_Tag m_lastGps_pb;
	
	int m_EventStatus2_01_Len;
	int m_EventStatus2_Len;
	int m_EventStatus_Len;
	
	String m_User;
	String m_Password;
	String m_cIp;
	int m_UserLevel;
	Message_H.VideoFormat m_VideoSystem;
	int m_Resolution;
	byte m_Register_status;
	int m_CtrlPortNo;
	int m_DataPortNo;
	int m_LocalCtrlPortNo;
	int m_LocalDataPortNo;
	String m_QRCode;
	int m_nat_mapping;
	boolean reConnectQRcode;
	boolean is_connecting;
	
	int m_live_chs;
	int m_live_auds;
	int m_pb_chs;
	int m_pb_auds;
	int m_live_data_filter;
	int m_pb_data_filter;
	int last_live_data_filter;
	
	boolean m_keep_running;
	boolean m_is_playback;
	boolean m_is_audio_on;
	boolean m_is_graph_init;
	byte m_state;
	boolean m_is_rtsp;
	boolean m_is_support_rtsp;
	boolean m_is_rtsp_playback;
	int last_live_auds;
	int last_live_chs;
	boolean is_event_checked;
	boolean m_is_get_sys_info;
	boolean m_bSet_PKey;
	boolean m_bSet_Serial;
	boolean dataLoopIsFinish;
	boolean ctrlLoopIsFinish;
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;
	boolean bCameras;
	boolean bNetworkEx;
	boolean m_is_status_after_sendpbcmd;
	
	char[] m_current_child_device;
	ArrayList<VtServerDevTag> m_server_child_list;
	ArrayList<String> m_child_name_list;
	int m_dev_type;
	int m_current_magic_no;
	NetStream m_parent_netStream;
	String m_parent_name;
	VtServerSendMsgTag ssm_ptr;
	VtServerNotifyTag sNotifyPtr;
	VtServerDevTag servDev;
	
	boolean isHI353X;
	boolean isS7xx;
	String m_dvrCharset;
	boolean is_strm_pkt_head_valid;
	int ack_recv_data_count;
	long last_pkt_time;

	/***thread ctrl vars***/	
	boolean m_CtrlRecv_Exit;
	boolean m_DataRecv_Exit;
	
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

		// -1 means no login has succeeded yet. Login overwrites it with the level byte from the
		// reply.
		m_UserLevel = -1;
		// Defaults until Login reads the NTSC flag and resolution byte from the device reply.
		m_VideoSystem = Message_H.VideoFormat.NTSC;
		m_Resolution = 2;
		m_Register_status = -1;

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
		
		// True while no loop is running, so a fresh object is not waited on as if its threads were
		// active.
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
		// Starting value of the playback average until queued times replace it.
		pb_avg_time = 1000;
		// Bounded at MAX_TIME_QUEUE_SIZE entries, so offer fails and add throws once six entries
		// are queued.
		m_pbTimeQueue = new ArrayBlockingQueue<PB_Time>(MAX_TIME_QUEUE_SIZE);
		
		m_current_child_device = new char[81];
		m_server_child_list = new ArrayList<VtServerDevTag>();
		m_child_name_list = new ArrayList<String>();
		
		m_dev_type = 0;
		m_current_magic_no = -1;
		m_parent_netStream = null;
		m_parent_name = "";
		ssm_ptr = new VtServerSendMsgTag();
		sNotifyPtr = new VtServerNotifyTag();
		servDev = new VtServerDevTag();
		
		// Fixed to GMT so time conversions do not depend on the phone's local zone.
		m_tz = TimeZone.getTimeZone("GMT");
		
		isHI353X = false;
		isS7xx = false;
		m_dvrCharset = "";
		is_strm_pkt_head_valid = false;
		ack_recv_data_count = 0;
		last_pkt_time = 0L;
	}

	/**
	 * Logs in on the control channel with the stored user and password. Returns 1 on acceptance
	 * and -1 otherwise. Only on success are m_UserLevel, m_VideoSystem and m_Resolution replaced
	 * by the values from the reply.
	 */
	private long Login() {
		Log.i("GraphCtrl", "Login");
		int retry = 0;
		boolean _bSet_Ok = false;
		VtLoginTag2 pLogin = new VtLoginTag2();
		// 0xff stays as the error byte when no login reply arrives at all, so callers can tell a
		// timeout from a rejection.
		m_Login_Err_Msg = (byte)0xff;
		// getBytes uses the platform default charset, so non-ASCII names may encode differently
		// than the device expects.
		pLogin.name = m_User.getBytes();
		pLogin.pwd = m_Password.getBytes();
		
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd = 3;
		m_ctrlMessage.bAck = true;
		// The length comes from the fixed field sizes of VtLogin, not from the string lengths, so
		// the device always gets full fixed-width fields.
		int login_data_len = Sizeof.sizeof(VtLogin.name) +
		Sizeof.sizeof(VtLogin.pwd) +
		Sizeof.sizeof(VtLogin.level);
		m_ctrlMessage.param_len = login_data_len;
		// user name at offset 0, password at offset 15
		System.arraycopy(pLogin.name, 0, m_ctrlMessage.param, 0, pLogin.name.length);
		// The name must fit in 15 bytes, because any longer name is overwritten by the password
		// copied here.
		System.arraycopy(pLogin.pwd, 0, m_ctrlMessage.param, 15, pLogin.pwd.length);

		// Cleared before sending so that a stale true from an earlier login cannot be mistaken for
		// this reply.
		bAck_Login=false;
		if(SendMsg(m_ctrlMessage) == 1) {
			
			// Replies with other command numbers are skipped and do not count toward the retry
			// limit. Setting m_CtrlRecv_Exit ends the wait at once.
			while(!m_CtrlRecv_Exit) {
				if(IsReadyToRecv(1000) != 1) {
					Log.i("GraphCtrl", "Login isReadyToRecv ERROR retry="+(retry)+" dev_name="+m_device_name);
					// retry is tested before it is incremented, so the loop gives up after 22
					// failed waits, that is after the wait with retry equal to 21.
					if(retry++ > 20) {
						break;
					}
					continue;						
				}
				if(RecvMsg(m_ctrlMessage) != 1) {
					Log.i("GraphCtrl", "Login RecvMsg ERROR");
					break;
				}
				// 82 is the login reply. bAck_Login becomes true for an accepted reply and for a
				// rejected one.
				if(m_ctrlMessage.cmd == 82) {
					m_Login_Err_Msg = m_ctrlMessage.param[0];
					// Acceptance needs a zero status byte and a level byte other than 0xFF. Reply
					// layout: status, level, NTSC flag, resolution.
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
			// Read from the same buffer the reply was received into. Nothing else is sent or
			// received before these reads.
			ack_login_ptr.byLevel = m_ctrlMessage.param[1];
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
}

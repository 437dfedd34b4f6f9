/*
 * Defines the numeric protocol vocabulary for a client of a recorder or CMS server: request codes
 * counted up from VTC_FIRST, acknowledgement and event codes counted up from VTS_FIRST, table ids,
 * bit flags and masks, size limits, small enums that turn constants into wire integers through
 * get_value, and lookup tables of delay values. Fields of an interface are implicitly public
 * static final, so other types in this package read them by name, and a type that implements the
 * interface can use them unqualified. The only state here is the int arrays, which final does not
 * freeze, so every reader shares and could alter the same contents. No call order is required.
 */
package velvitro.tw.com.auviss;

/**
 * Declared without public, so only types in this package can see it; each nested enum is
 * implicitly static.
 */
interface Message_H {

	/**
	 * Each constant stores an int equal to its ordinal, 0 through 6, and get_list uses that int to
	 * pick one of the APP_CODE arrays below.
	 */
	enum CUSTOM_NUM {
		SNAPAV(0),
		KCA(1),
		GKB(2),
		DEEPLET(3),
		AUVISS(4),
		CHANNELVISION(5),
		TWG(6);

		/**
		 * These seven arrays hold from one to six codes each; final fixes only the reference, so
		 * their elements stay writable and get_list hands out these very arrays.
		 */
		static final int APP_CODE_SNAPAV[] = {53};
		static final int APP_CODE_KCA[] = {30, 31, 36, 37};
		static final int APP_CODE_GKB[] = {52, 54, 55, 90, 94, 97};
		static final int APP_CODE_DEEPLET[] = {0, 95};
		static final int APP_CODE_AUVISS[] = {10, 11};
		static final int APP_CODE_CHANNELVISION[] = {7, 8};
		static final int APP_CODE_TWG[] = {61, 62, 63, 64};


		/**
		 * Set once by the constructor; nothing shown writes it afterwards.
		 */
		private int custom;

		CUSTOM_NUM(final int val) {
			custom = val;
		}

		/**
		 * Returns the number given in the declaration, for example 3 for the fourth constant,
		 * which is the value get_list matches against.
		 */
		public int get_value() {
			return custom;
		}

		/**
		 * Instance method whose result does not depend on the constant it is called on: val is
		 * compared with each constant's value in declaration order, and the first match returns
		 * that shared array itself, not a copy. For example, calling it on any constant with val 1
		 * gives {30, 31, 36, 37}. A val outside 0 to 6 matches nothing and the method returns
		 * null, so a caller has to check the result before indexing it.
		 */
		public int[] get_list(final int val) {
			int[] ret = null;
			if (val == SNAPAV.get_value()) ret = APP_CODE_SNAPAV;
			else if (val == KCA.get_value()) ret = APP_CODE_KCA;
			else if (val == GKB.get_value()) ret = APP_CODE_GKB;
			else if (val == DEEPLET.get_value()) ret = APP_CODE_DEEPLET;
			else if (val == AUVISS.get_value()) ret = APP_CODE_AUVISS;
			else if (val == CHANNELVISION.get_value()) ret = APP_CODE_CHANNELVISION;
			else if (val == TWG.get_value()) ret = APP_CODE_TWG;

			return ret;
		}
	}

	/**
	 * 10 is also the first entry of the list that get_list returns for 4.
	 */
	final int APP_CUSTOM_CODE = 10;
	//-------------------------------------------------------------------------

	final String MSG_NOTIFY_SERVER_DEVICE_CHANGE = "NotifyDeviceChange";

	/**
	 * Three distinct sub-codes, 0 to 2, that sit alongside the device-change message name above.
	 */
	final int SN_SERVER_DEVICE_CHANGE = 0;
	final int SN_SERVER_DEVICE_CONNECTION = 1;
	final int SN_SERVER_DEVICE_DISCONNECTION = 2;

	/**
	 * Plain values 0 to 2, not bits, so compare them with == rather than masking.
	 */
	final int TYPE_D_DEVICE = 0;
	final int TYPE_D_SERVER = 1;
	final int TYPE_D_SDEVICE = 2;

	//connection state
	final int CTRL_CONNECTED = 1;
	/**
	 * Together with CTRL_CONNECTED on the line above, these act as bits: COMPLETE_CONNECTED is 3,
	 * which is 1 | 2. So (state & DATA_CONNECTED) != 0 holds for both 2 and 3, and only 3 means
	 * both parts are up.
	 */
	final int DATA_CONNECTED = 2;
	final int COMPLETE_CONNECTED = 3;


	/**
	 * The hex literal is an int with bit 31 set, so it is negative, and widening it to long
	 * sign-extends it. The long therefore has its upper 32 bits all set and does not equal the
	 * positive 32-bit number 0xFF5656FFL.
	 */
	final long STRMDATA_STARTCODE = (0xFF5656FF);

	/**
	 * Carries no explicit values, so any number taken from it is the ordinal: NTSC 0, PAL 1;
	 * reordering the constants would change those numbers.
	 */
	enum VideoFormat {
		NTSC, PAL
	}


	/**
	 * Same value, 15, as LOGIN_TEXT_LIMIT further down.
	 */
	final int AUTH_TEXT_LIMIT = 15;
	//-----------------------login MFM ---------------------------------------------------------

	final int LEVEL_GUEST = -1;
	/**
	 * Levels rise from LEVEL_GUEST at -1 up to LEVEL_ADMINISTRATOR at 2, so a higher number means
	 * a higher level. NUM_OF_LEVELS counts only 0 to 2, so an array of that size indexed by level
	 * has no slot for the guest value.
	 */
	final int LEVEL_OPERATOR = 0;
	final int LEVEL_SUPERVISOR = 1;
	final int LEVEL_ADMINISTRATOR = 2;
	final int NUM_OF_LEVELS = 3;

	final int MAX_GET_ADD_CNTS = 64;



	//login flag
	final int NET_EXTRA_NO_DYNAMIC = 0;
	final int NET_EXTRA_DYNAMIC = 1;
	final int NET_EXTRA_DYNAMIC_FOR_RTSP = 2;

	/**
	 * Single bits 5, 6 and 7, so they can be combined: GO_BACK_PLAY | RTSP is 32 + 128 = 160, and
	 * each is tested with a nonzero AND.
	 */
	final int SI_ADD_FIELD_GO_BACK_PLAY = 32;
	final int SI_ADD_FIELD_EXTRA_ADV = 64;
	final int SI_ADD_FIELD_RTSP = 128;

	//-----------------------------------------------------------------------
	final int MAX_CH = 32;
	final int MAX_VW = 36;
	final int MAX_AI = 16;

//Main Stream type
	final int FULL_D1 = 1;
	/**
	 * Main stream types run from FULL_D1 at 1 through QCIF_960H at 12 without gaps; 0 is not one
	 * of them.
	 */
	final int HALF_D1 = 2;
	final int CIF = 3;
	final int QCIF = 4;
	final int QCIF_2 = 5;
	final int CONTROL4_640 = 6;
	final int CONTROL4_320 = 7;
	final int CONTROL4_160 = 8;
	final int FULL_960H = 9;
	final int HALF_960H = 10;
	final int CIF_960H = 11;
	final int QCIF_960H = 12;

	/**
	 * These are plain indices 0 and 1 of type byte, unlike HD_720 and HD_1080 below, which are bit
	 * patterns inside HD_RES_MASK.
	 */
	final byte HD_1280X720 = 0;	//720p60
	final byte HD_1920X1080 = 1;	//1080P30


	/**
	 * Covers bits 4 and 5 and holds the HD resolution. Worked example: 0x22 & 0x30 gives 0x20,
	 * which is HD_1080, and 0x11 & 0x30 gives 0x10, which is HD_720.
	 */
	final int HD_RES_MASK = 0x30;

	final int HD_720 = 0x10;			//720p60 0001 0000
	final int HD_1080 = 0x20;			//1080P30 0010 0000


	/**
	 * As a byte, -1 has every bit set, so testing it against the FLAG_ masks below would find
	 * every flag on (-1 & 2 is 2); the sentinel has to be compared for equality before any bit
	 * test.
	 */
	final byte NOT_SUPPORT_PUSH_ALARM_NOTIFY = -1;

	/**
	 * Bits 0 and 1, so a status with push on and registration done is 3, and each flag is read
	 * with a nonzero AND.
	 */
	final int FLAG_PUSH_ALARM_NOTIFY_ON = (0x1 << 0);
	final int FLAG_REGISTER_ALARM_NOTIFY = (0x1 << 1);


//Net Stream type
	final int NET_HD_1_36	= 0x02;
	final int NET_HD_1_4 	= 0x01;
	final int NET_HD_1_16	= 0x00;

	/**
	 * Net stream sizes 0 to 2, with NET_QCIF_2 as 0.
	 */
	final int NET_QCIF = 1;
	final int NET_CIF = 2;

	final int NET_QCIF_2 = 0;


//Stream type Mask
	final int MASK_DUAL_STREAM   =  0x07;
	/**
	 * The three stream masks cover separate bits: 0x07 is bits 0 to 2, 0x18 is bits 3 and 4, and
	 * 0x60 is bits 5 and 6. For 0x2B they yield 3, 0x08 and 0x20, or 3, 1 and 1 after shifting
	 * right by 0, 3 and 5.
	 */
	final int MASK_NET_ENC_SIZE  =  0x018;
	final int MASK_NET_ENC_HD_SIZE= 0x060;

	final int H_HALF_D1 = 0x0;

//720P
	final int HD_720_1_4   =   0x11;
	final int HD_720_1_16  =   0x12;

//1080P
	final int HD_1080_1_4  =   0x21;
	final int HD_1080_1_16 =   0x22;


	/**
	 * Equals the number of LANG_ constants listed below, which is 25. Their values reach 36 and
	 * leave 20 to 31 unused, so a language value cannot directly index an array of this length.
	 */
	final int NUM_OF_VT_LANGS = 25;

	final int LANG_ENGLISH		= 0;
	final int LANG_GERMAN 		= 1;
	final int LANG_ITALIAN		= 2;
	final int LANG_DUTCH		= 3;
	final int LANG_FINLAND		= 4;
	final int LANG_RUSSIAN		= 5;
	final int LANG_DANISH		= 6;
	final int LANG_FRENCH		= 7;
	final int LANG_NORWEGIAN	= 8;
	final int LANG_POLISH		= 9;
	final int LANG_PORTUGUESE   = 10;
	final int LANG_SPANISH		= 11;
	final int LANG_SWEDISH 		= 12;
	final int LANG_TURKISH		= 13;
	final int LANG_GREEK		= 14;
	final int LANG_THAI			= 15;
	/**
	 * S_CHINESE is declared before T_CHINESE but has the higher value, 17 against 16; only the
	 * values matter.
	 */
	final int LANG_S_CHINESE	= 17;
	final int LANG_T_CHINESE	= 16;
	final int LANG_KOREAN		= 18;
	final int LANG_JAPANESE		= 19;

	/**
	 * Czech and Hebrew are likewise swapped, 33 and 32.
	 */
	final int LANG_CZECH		= 33;
	final int LANG_HEBREW		= 32;

	final int LANG_LAOTHIAN		= 34;
	final int LANG_PERSIAN		= 35;
	final int LANG_ARABIC		= 36;

//-----------------------------------------------------------------------------------------------
//******************* ActionCode definition *****************************************
// __  For VTCom APP remote controller used--->Begin			//
	final int TotalAction = 48;
//-----Action code definition ------------				//-------
	final int NullCmd = 0;  		//no Action  			//0
	/**
	 * TotalAction, 48, equals ActMenuExit, the highest action code, so codes span 0 to 48, which
	 * is 49 values, and 17 is never assigned.
	 */
	final int ActInitCmd = 1;												//1

//-------------Motor Move live action ---------------------
	final int ActTiltUp = 2;												//2
	/**
	 * Each continuous move code n is followed by its stop code n + 1, for example ActTiltUp 2 and
	 * ActTiltUpStop 3, or ActZoomIn 12 and ActZoomInStop 13.
	 */
	final int ActTiltUpStop = 3;
	final int ActTiltDown = 4;
	final int ActTiltDownStop = 5;
	final int ActTiltSetAngle = 6;
	final int ActPanLeft = 7;
	final int ActPanLeftStop = 8;
	final int ActPanRight = 9;
	final int ActPanRightStop = 10;
	final int ActPanSetAngle = 11;
	final int ActZoomIn = 12;											//12
	final int ActZoomInStop = 13;										//13
	final int ActZoomOut = 14;											//14
	final int ActZoomOutStop = 15;										//15
	final int ActZoomSetFocalLen = 16;								//16

	/**
	 * Focus follows the same move and stop pairing, 18 and 19, then 20 and 21; the auto on and off
	 * codes 22 and 23 stand alone.
	 */
	final int ActFocusNear = 18;
	final int ActFocusNearStop = 19;
	final int ActFocusFar = 20;
	final int ActFocusFarStop = 21;
	final int ActFocusAutoOn = 22;
	final int ActFocusAutoOff = 23;

	final int ActDigitUp = 24;
	final int ActDigitDown = 25;
	final int ActDigitLeft = 26;
	final int ActDigitRight = 27;

	final int ActPresetSet = 28;
	final int ActPresetGoto = 29;
	final int ActPresetClear = 30;

	/**
	 * Iris pairs again move with stop, 31 and 32, then 33 and 34, then has separate auto on and
	 * off codes.
	 */
	final int ActIrisInc = 31;
	final int ActIrisIncStop = 32;
	final int ActIrisDec = 33;
	final int ActIrisDecStop = 34;
	final int ActIrisAutoOn = 35;
	final int ActIrisAutoOff = 36;

	final int ActAutoPanRun = 37;
	final int ActAutoPanStop = 38;
	final int ActAutoPanSetStart = 39;
	final int ActAutoPanSetEnd = 40;
	final int ActAutoPanSetSpeed = 41;

	final int ActMenu = 42;
	final int ActMenuUp = 43;
	final int ActMenuDown = 44;
	final int ActMenuLeft = 45;
	final int ActMenuRight = 46;
	final int ActMenuEnter = 47;
	final int ActMenuExit = 48;
//-----------------------------------------------

	final int AB_REQUEST	= 0;	//request, release action code
	final int AB_RELEASE	= 1;	//request, release action code

	/**
	 * Press is 1 and release is 0, so a key event is a flag next to a key code, not its own
	 * command.
	 */
	final int PTZ_KEY_RELEASE   = 0;
	final int PTZ_KEY_PRESS     = 1;

//-----------------------------------------------------------------------------------------------
//*********************** TSF EVENT DEFINITION *******************************

	final int I_MOTION_ACTS = 0;
	/**
	 * Base table ids run without gaps from I_MOTION_ACTS at 0 to 18; I_VOLUME, 18, is declared
	 * before I_MAIN_STATIC, 17.
	 */
	final int I_VLOSS_ACTS = 1;
	final int I_ALARM_ACTS = 2;
	final int I_HDD_FULL_ACT = 3;
	final int I_ALARM_HDD_FULL_ACT = 4;
	final int I_AUTH = 5;
	final int I_AUX_FTP = 6;
	final int I_AUX_SERIAL = 7;
	final int I_AUX_MAIL = 8;
	final int I_NETWORK = 9;
	final int I_SYSTEM = 10;
	final int I_AIS_ATTR = 11;
	final int I_MOTION_ATTRS = 12;
	final int I_CAMERAS_ATTR = 13;
	final int I_RECORD_WEEK_SCHEDULE = 14;
	final int I_MAIN_SEQ = 15;
	final int I_CALL_MON_SEQ = 16;
	final int I_VOLUME = 18;
	final int I_MAIN_STATIC = 17;

	/**
	 * 64 is also I_ADD_MIN, so this id opens the additional range.
	 */
	final int I_AUX_OPT_SERIAL = 64;

	final int I_NETWORK_EX = 66;
	final int I_ADV_HDD = 67;
	final int I_MOBILE = 68;
	final int I_ADV_AUTH = 69;
	final int I_CAMERAS_ATTR_EX = 70;
	final int I_DISP_MON = 71;
	final int I_VGA_EX = 72;
	final int I_NETWORK_EX_2 = 73;
	final int I_AUX_SMS = 74;

	/**
	 * One past the highest base id, 18, and equal to NUM_OF_MEM_DATA, so a base id can serve as an
	 * index from 0 to I_MAX - 1.
	 */
	final int I_MAX = 19;

//New event
	final int	I_NO_ENC_ACTS		= 75;
	final int	I_AIS_ATTR_EX		= 77;
	final int	I_ALARM_ACTS_EX		= 78;
	final int	I_DISP_EX			= 79;
	final int	I_CALL_MON_SEQ_EX	= 76;
	final int	I_RECORD_CHANNEL_SCHEDULE  = 80;

	/**
	 * Fills 65, between I_AUX_OPT_SERIAL at 64 and I_NETWORK_EX at 66.
	 */
	final int I_VGA		= 65;
	/**
	 * The additional range is 64 up to but not including 81. Every id from 64 to 80 is assigned,
	 * 17 in all, which matches NUM_OF_ADD_MEM_DATA; for example, I_NETWORK_EX at 66 sits at offset
	 * 2 from I_ADD_MIN.
	 */
	final int I_ADD_MIN	= 64;
	final int I_ADD_MAX	= 81;

	/**
	 * 19 is I_MAX and 17 is I_ADD_MAX minus I_ADD_MIN.
	 */
	final int NUM_OF_MEM_DATA = 19;
	final int NUM_OF_ADD_MEM_DATA = 17;

//*******************MessageType Define **************************
//--------------MessageTypes ---------------------------
//1. VTCom &(Smart)VT-Server Misc Ack protocol/command
	final int VTC_FIRST	= 0x01;
	/**
	 * VTC_FIRST is 1 and is not itself a message; each request code is VTC_FIRST plus an offset,
	 * so this one is 2.
	 */
	final int VTC_DATA_RECV_ACK	= VTC_FIRST + 1;    //VTCom Data Recv Acknowledge (VTCom <-----> CMS_Server)
	final int VTC_LOGIN		= VTC_FIRST + 2;
	/**
	 * GET is 5 and SET is 4, declared out of numeric order, so code order here says nothing about
	 * value order.
	 */
	final int VTC_GET_SHARE_MEM	= VTC_FIRST + 4;
	final int VTC_SET_SHARE_MEM	= VTC_FIRST + 3;
	final int VTC_UPDATE_SHARE_MEM	= VTC_FIRST + 5;
	final int VTC_SET_SYS_TIME	= VTC_FIRST + 6;
	final int VTC_GET_SYS_TIME	= VTC_FIRST + 7;
	final int VTC_SET_SHARE_MEM_ALL	= VTC_FIRST + 8;  //all share memory
	final int VTC_GET_SHARE_MEM_ALL	= VTC_FIRST + 9;  //all share memory
	final int VTC_AUDIO_BROADCAST	= VTC_FIRST + 10;
	final int VTC_GET_ADDITIONAL_SHARE_MEMS	= VTC_FIRST + 16;
	final int VTC_SET_ADDITIONAL_SHARE_MEMS	= VTC_FIRST + 15;
	final int VTC_GET_INFO_TABLE	= VTC_FIRST + 11;
	final int VTC_SEND_PTZ_KEY	= VTC_FIRST + 12;
	final int VTC_GET_SPINFO	= VTC_FIRST + 13;
	final int VTC_SW_UPGRADE	= VTC_FIRST + 14;
	final int VTC_UPDATE_ADDITIONAL_SHARE_MEMS	= VTC_FIRST + 17;
	final int VTC_GET_POS_RECORD	= VTC_FIRST + 18;
	final int VTC_CHANGE_PLAYING_CHANNEL	= VTC_FIRST + 19;
	final int VTC_CONNECT_REQUEST	= VTC_FIRST + 20;  //VTCom apply connecting to CMS server

    /**
     * The server group takes offsets 21 to 29, values 22 to 30.
     */
    final int VTC_SERVER_LOGIN	= VTC_FIRST + 21;  //VTServer sending msg isLogin to CMS Server
	final int VTC_SERVER_STREAM_CONNECT	= VTC_FIRST + 22;  //VTServer sending msg build stream connect command to CMS Server
	final int VTC_SERVER_STREAM_DISCONNECT	= VTC_FIRST + 23;  //VTServer sending msg stream disconnect command to CMS Server
	final int VTC_SERVER_CONFIG_LOCK	= VTC_FIRST + 24;
	final int VTC_SERVER_CONFIG_UNLOCK	= VTC_FIRST + 25;
	final int VTC_SERVER_SW_UPGRADE_LOCK	= VTC_FIRST + 26;
	final int VTC_SERVER_SW_UPGRADE_UNLOCK	= VTC_FIRST + 27;
	final int VTC_SERVER_SEND_MSG		= VTC_FIRST + 28;
	final int VTC_SERVER_NOTIFY			= VTC_FIRST + 29;

	final int VTC_TRIGGER_ALARM_O		= VTC_FIRST + 42;
	final int VTC_GET_ALARM_O_STATE		= VTC_FIRST + 43;
	final int VTC_POLL_STATUS			= VTC_FIRST + 44;
	final int VTC_REBOOT				= VTC_FIRST + 46;
	final int VTC_GET_SYS_INFO			= VTC_FIRST + 47;
	final int VTC_GET_PTZ_INFO			= VTC_FIRST + 48;
	final int VTC_SET_PTZ_CMD			= VTC_FIRST + 50;
	final int VTC_OPEN_PTZ_CTRL			= VTC_FIRST + 49;
	final int VTC_GET_LOG				= VTC_FIRST + 52;
	final int VTC_OPEN_PLAYBACK			= VTC_FIRST + 53;
	final int VTC_CLOSE_PLAYBACK		= VTC_FIRST + 54;
	final int VTC_SET_LOG_REFRESH		= VTC_FIRST + 51;
	final int VTC_SET_LIVE_CHANNEL		= VTC_FIRST + 59;
	final int VTC_STREAM_CONNECT		= VTC_FIRST + 57;
	final int VTC_STREAM_DISCONNECT		= VTC_FIRST + 58;
	final int VTC_SET_EXTRA_V_STREAM		= VTC_FIRST + 39;

	final int VTC_WAP_SET_LIVE_CHANNEL	= VTC_FIRST + 61;
	final int VTC_WAP_GET_STREAM		= VTC_FIRST + 62;

	final int VTC_SET_PLAYBACK_CHANNEL	= VTC_FIRST + 55;
	final int VTC_SET_PLAYBACK_CMD		= VTC_FIRST + 56;

	final int VTC_GET_CMDS_LEVEL			= VTC_FIRST + 63;
	final int VTC_GET_DEV_TIME			= VTC_FIRST + 64;		//get server (PC) current local time

//--------- Push alarm notify -----------------
	final int VTC_REGISTER_ALARM_NOTIFY		= VTC_FIRST + 65;
	final int VTC_UNREGISTER_ALARM_NOTIFY	= VTC_FIRST + 66;
	final int VTC_GET_ALARM_NOTIFY_STATUS	= VTC_FIRST + 67;

	/**
	 * Equal to VTC_GET_ALARM_NOTIFY_STATUS, 68, so it is an inclusive upper bound. Since 68 is
	 * below VTS_FIRST, 81, request codes and ack or event codes never overlap.
	 */
	final int VTC_LAST					= VTC_FIRST + 67;

//2. CMSSERV Ack Protocol -- event
	final int VTS_FIRST			= 0x51;

	/**
	 * VTS_FIRST is 0x51, which is 81, so this code is 144.
	 */
	final int VTS_TELL_DEV_NAME			= VTS_FIRST + 63;		//VT TELL the dev_name of local dev

	/**
	 * 91, one above VTS_ACK_AUDIO_BROADCAST at 90.
	 */
	final int VTS_AUDIO_BROADCAST_EJECT = VTS_FIRST + 10;	//Reject AudioBroadcast due to audio broadCast Power occupied

//2.1 Cmsserv ACK protocol	for SmartVT Remote controller

	final int VTS_ACK_LOGIN				= VTS_FIRST + 1;	// (CMSSERV Server <------> VTCom)

	/**
	 * Ack offsets do not track request offsets by one rule. VTC_LOGIN is VTC_FIRST + 2 but
	 * VTS_ACK_LOGIN is VTS_FIRST + 1, that is 82, and GET_SHARE_MEM is +4 against +3, yet
	 * VTC_SERVER_LOGIN and VTS_ACK_SERVER_LOGIN both use +21. Requests and acks must be paired by
	 * name.
	 */
	final int VTS_ACK_GET_SHARE_MEM		= VTS_FIRST + 3;  //(VTCom<-----> CMSSERV Server)
	final int VTS_ACK_SET_SHARE_MEM		= VTS_FIRST + 2;
	final int VTS_ACK_UPDATE_SHARE_MEM	= VTS_FIRST + 4;
	final int VTS_ACK_SET_SYS_TIME		= VTS_FIRST + 5;
	final int VTS_ACK_GET_SYS_TIME		= VTS_FIRST + 6;
	final int VTS_ACK_SET_SHARE_MEM_ALL = VTS_FIRST + 7;
	final int VTS_ACK_GET_SHARE_MEM_ALL = VTS_FIRST + 8;
	final int VTS_ACK_GET_ADDITIONAL_SHARE_MEMS	= VTS_FIRST + 16;
	final int VTS_ACK_SET_ADDITIONAL_SHARE_MEMS	= 16;
	final int VTS_ACK_GET_INFO_TABLE	= VTS_FIRST + 11;
	final int VTS_ACK_SEND_PTZ_KEY		= VTS_FIRST + 12;
	final int VTS_ACK_GET_SPINFO		= VTS_FIRST + 13;
	final int VTS_ACK_SW_UPGRADE		= VTS_FIRST + 14;
	final int VTS_ACK_UPDATE_ADDITIONAL_SHARE_MEMS 	= VTS_FIRST + 17;
	final int VTS_ACK_GET_POS_RECORD	= VTS_FIRST + 18;
	final int VTS_ACK_CHANGE_PLAYING_CHANNEL		 = VTS_FIRST + 19;
	final int VTS_ACK_CONNECT_REQUEST	= VTS_FIRST + 20;

    final int VTS_ACK_SERVER_LOGIN				= VTS_FIRST + 21;
	final int VTS_ACK_SERVER_STREAM_CONNECT		= VTS_FIRST + 22;
	final int VTS_ACK_SERVER_STREAM_DISCONNECT	= VTS_FIRST + 23;
	final int VTS_ACK_SERVER_CONFIG_LOCK		= VTS_FIRST + 24;
	final int VTS_ACK_SERVER_CONFIG_UNLOCK		= VTS_FIRST + 25;
	final int VTS_ACK_SERVER_SW_UPGRADE_LOCK	= VTS_FIRST + 26;
	final int VTS_ACK_SERVER_SW_UPGRADE_UNLOCK	= VTS_FIRST + 27;
	final int VTS_ACK_SERVER_SEND_MSG			= VTS_FIRST + 28;
	final int VTS_ACK_SERVER_NOTIFY				= VTS_FIRST + 29;

	final int VTS_ACK_AUDIO_BROADCAST		= VTS_FIRST + 9;		//VTCom (someone) has acquired the AudioBroadcast Power

	final int VTS_ACK_TRIGGER_ALARM_O		= VTS_FIRST + 41;
	final int VTS_ACK_GET_ALARM_O_STATE		= VTS_FIRST + 42;
	final int VTS_ACK_POLL_STATUS			= VTS_FIRST + 43;
	final int VTS_ACK_LOGOUT				= VTS_FIRST + 44;
	final int VTS_ACK_REBOOT				= VTS_FIRST + 45;

	final int VTS_ACK_GET_SYS_INFO			= VTS_FIRST + 46;
	final int VTS_ACK_GET_PTZ_INFO			= VTS_FIRST + 47;
	final int VTS_ACK_OPEN_PTZ_CTRL			= VTS_FIRST + 48;
	final int VTS_ACK_SET_PTZ_CMD			= VTS_FIRST + 49;
	final int VTS_ACK_GET_LOG				= VTS_FIRST + 51;
	final int VTS_ACK_OPEN_PLAYBACK			= VTS_FIRST + 52;
	final int VTS_ACK_CLOSE_PLAYBACK		= VTS_FIRST + 53;
	final int VTS_ACK_SET_LIVE_CHANNEL		= VTS_FIRST + 58;
	final int VTS_ACK_STREAM_CONNECT		= VTS_FIRST + 56;
	final int VTS_ACK_STREAM_DISCONNECT		= VTS_FIRST + 57;

	final int VTS_ACK_SET_PLAYBACK_CHANNEL		= VTS_FIRST + 54;
	final int VTS_ACK_SET_PLAYBACK_CMD			= VTS_FIRST + 55;

	final int VTS_ACK_GET_CMDS_LEVEL		= VTS_FIRST + 62;
	final int VTS_ACK_GET_DEV_TIME			= VTS_FIRST + 65;
	final int VTS_ACK_WAP_SET_LIVE_CHANNEL		= VTS_FIRST + 60;
	final int VTS_ACK_WAP_GET_STREAM		= VTS_FIRST + 61;

	/**
	 * 145, the code for server-pushed event notices rather than replies.
	 */
	final int VTS_EVENT_NOTIFY			= VTS_FIRST + 64;

	final int EVENT_STATUS_VER = 0x0201;
	final int EVENT_STATUS_LEN_2_01 = 68;
	final int EXTRA_LEN_2_01 = 38;

//----------------for push alarm notify ----------------------------------------------------
	final int VTS_ACK_REGISTER_ALARM_NOTIFY		= VTS_FIRST + 66;
	final int VTS_ACK_UNREGISTER_ALARM_NOTIFY	= VTS_FIRST + 67;
	final int VTS_ACK_GET_ALARM_NOTIFY_STATUS	= VTS_FIRST + 68;

	/**
	 * 149, equal to VTS_ACK_GET_ALARM_NOTIFY_STATUS, so like VTC_LAST it is inclusive.
	 */
	final int VTS_LAST			= VTS_FIRST + 68;
//---------------SMS Protocol  ------------------------------------------------------------------
	final int DEV_NAME_LEN 		= 81;

	final int MAX_TOKEN_LEN     =1024;
//--------------------------IMS2d User protocl-------------------------------------------------
	final int PAGE_REFRESH = 0x01;  //Get Refresh Data
	/**
	 * The page codes are distinct bits, 0, 1, 2 and 15, so PAGE_RESET can be OR-ed with another;
	 * PAGE_RESET | PAGE_REFRESH is 0x8001.
	 */
	final int PAGE_DOWN = 0x02;  //Get Previous one page Data (Offset -= PageSize)
	final int PAGE_UP = 0x04;    //Get Next one page Data (Offset += PageSize)
	final int PAGE_RESET = 0x8000;  //Get First page Data // PageOffset = 1, ID=1

//-----------------------------------------------------------------------------------------------
	final int BASE_CH_BLOCK = 16;
	final int EXT_CH_BLOCK = 16;

//Live Broadcast(First Stream type) (Server (CMSServ) <- Client)               --->
	final int AudioStream = 1;
	final int VideoStream = 2;
//Playback Broadcast Mask Define
	final int PLAYBACK_DATA_STREAM  = ((int)0x80000000);	//1<<31
	final int LIVE_DATA_STREAM		= 0x00;
//Thread frame Type definition for SendStruct::StrEncode
	final int DataStream = 3;
	final int POSFrame = 17;
	final int GPSFrame = 16;
	final int BFrame = 3;
	final int PFrame = 2;
	final int IFrame = 1;
//Encode type definition
	final int H264 = 16;
	final int MPEG4 = 4;
	final int MPEG2 = 2;
	final int MPEG1 = 1;
	final int H263 = 3;
	final int JPEG = 0;
//Thread frame addition InformationField definition
	final int MEDIA_INVALID = 0;
	/**
	 * MEDIA_AV, 3, is MEDIA_VONLY | MEDIA_AONLY, so (m & MEDIA_AONLY) != 0 holds for both 2 and 3.
	 */
	final int MEDIA_VONLY = 1;
	final int MEDIA_AONLY = 2;
	final int MEDIA_AV = 3;
	final int GB_SEC = 0;
	final int GB_GOP = 1;

//-----------------------------------------------
	final int MAX_USER = 18;		    //max 18 user max user login count
	/**
	 * 18 + 18, which is 36.
	 */
	final int MAX_POS = MAX_USER + 18;// max POS or DUMMY POS count
	final int NUM_OF_CMS_SERVERS = 5;
//-----------------------------------------------
	final int MAX_IMAGE_SIZE = 640 * 448 * 2;
//Name default variable
	final int DEV_ADDR_LEN = DEV_NAME_LEN;
	final int MAX_APPNAME_LEN = 33;
	final int MAX_DVRNAME_LEN = 17;	//(16+1)
	final int MAX_DVRURL_LEN = 81;
	final int MAX_OF_PRE_IPS = 30;

	final int ADPCM_16K_SAMPLE = 16;

	/**
	 * The same bit 31 as PLAYBACK_DATA_STREAM; (v & DATA_STREAM_MASK) != 0 picks out values with
	 * that bit set.
	 */
	final int DATA_STREAM_MASK  = ((int)0x80000000);	//1<<31

	/**
	 * Values match ordinals from PB_STOP at 0 to NUM_OF_PB_CMD at 8, so that count covers the
	 * eight commands before it. PB_GO_BACK comes after the count with 9, and values().length is
	 * 10.
	 */
	enum PB_ENUM {
		PB_STOP(0),
		PB_INTERNAL_PLAY(1),
		PB_PLAY(2),
		PB_PAUSE(3),
		PB_FF(4),
		PB_SF(5),
		PB_FB(6),
		PB_SB(7),
		NUM_OF_PB_CMD(8),
		PB_GO_BACK(9);

		/**
		 * The wire value, written only by the constructor.
		 */
		private int PbValue;

		PB_ENUM(int val) {
			PbValue = val;
		}

		public int get_value() {
			return PbValue;
		}
	}

	/**
	 * Three states, 0 to 2, with NUM_OF_PB_STATE at 3 as their count; here values equal ordinals
	 * throughout.
	 */
	enum PB_STATE_ENUM {
		PB_STOP_STATE(0),
		PB_PLAY_STATE(1),
		PB_PAUSE_STATE(2),
		NUM_OF_PB_STATE(3);

		private int PbValue;

		PB_STATE_ENUM(int val) {
			PbValue = val;
		}

		public int get_value() {
			return PbValue;
		}
	}

//Actual Data structure used data
//1. ShareMemoryHeader
	final int MaxNumOfPOS = 32;
	final int MaxPOSModelLen = 32;
//
//
//------------Struct Type Defined------------------------------
	final int STREAM_RTSP = 1;
	final int STREAM_EXTRA = 1;
	final int STREAM_RECORD = 0;

//Other struct
//-------- Struct Definition like DirectX--------------
	final int TIMEB_LEN=12;
	final int TAG_TITLE_LEN = 9;
	final int TSP_LEN = 65;
	final int SERIAL_LEN = 7;
	final int MAX_GPS_DATA_LEN=100;// max bytes for GPS data
	final int SERIAL_BLOCK = 4;
	final int LOGIN_TEXT_LIMIT = 15;
	final int MOBILE_ANDROID = 2;
	//-----------------------------------------------
	final int PAGE_SIZE = 20;  //VTCom Get POS Record Register one Page size
	final int VtMaxPtzCompanyLen = 32;
	final int VtMaxPtzModelLen = 32;
	final int VtMaxNumOfPtz = 20;
	final int MAX_OF_QULITY_LEVEL = 9;

	/**
	 * Single bits 0 to 4 and bit 7, so types combine: ALARM | MOTION is 0x06, and a test is (t &
	 * FILE_TYPE_MOTION) != 0.
	 */
	final int FILE_TYPE_NORMAL      =  0x01;
	final int FILE_TYPE_ALARM       =  0x02;
	final int FILE_TYPE_MOTION      =  0x04;
	final int FILE_TYPE_VIDEO_LOSS  =  0x08;
	final int FILE_TYPE_WITH_PERIOD =  0x10;
	final int FILE_TYPE_BY_EVENT    =  0x80;

	final int SUB_TYPE_SETUP_CHANGE = 0;
	final int SUB_TYPE_HDD_FORMAT = 1;
	final int SUB_TYPE_HDD_CLEAR = 2;


	/**
	 * Key codes 0 to 26 equal each constant's ordinal.
	 */
	enum VtSendPtzKey {
		RM_KEY_UP(0),
		RM_KEY_DOWN(1),
		RM_KEY_LEFT(2),
		RM_KEY_RIGHT(3),
		RM_KEY_ZOOM_IN(4),
		RM_KEY_ZOOM_OUT(5),
		RM_KEY_FOCUS_PLUS(6),
		RM_KEY_FOCUS_MINUS(7),
		RM_KEY_FOCUS_AUTO(8),
		RM_KEY_IRIS_PLUS(9),
		RM_KEY_IRIS_MINUS(10),
		RM_KEY_IRIS_AUTO(11),
		RM_KEY_GOTO_PRESET(12),
		RM_KEY_SET_PRESET(13),
		RM_KEY_AUTOPAN(14),
		RM_KEY_AUTOPAN_RUN(15),
		RM_KEY_AUTOPAN_STOP(16),
		RM_KEY_AUTOPAN_SET_START(17),
		RM_KEY_AUTOPAN_SET_END(18),
		RM_KEY_SEQ(19),
		RM_KEY_SEQ_ON(20),
		RM_KEY_SEQ_OFF(21),
		RM_KEY_PANSPEED_PLUS(22),
		RM_KEY_PANSPEED_MINUS(23),
		RM_KEY_AUTOPAN_SPEED(24),
		RM_KEY_PANSPEED(25),
		RM_KEY_CLR_PRESET(26);

		private int VtSendPtzKey_Value;

		/**
		 * Going through short keeps only the low 16 bits with a sign, so a value such as 65536
		 * would be stored as 0 and 40000 as -25536. The declared values 0 to 26 pass through
		 * unchanged.
		 */
		VtSendPtzKey(int val) {
			short v = (short) val;
			VtSendPtzKey_Value = v;
		}

		public int get_value() {
			return VtSendPtzKey_Value;
		}
	}

//------------------------- Specification about palying time delay -----------------------
	final int FHD_delay_tab[][] = {
			{20, 15, 13, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3},
			{17, 12, 11, 10, 9, 9, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3},
			{14, 11, 9, 9, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2},
			{12, 9, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2},
			{11, 8, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2},
			{10, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{9, 7, 6, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{8, 6, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{8, 6, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1}};

	/**
	 * A two-dimensional table of nine rows; in the rows shown each row holds 30 values that get
	 * smaller toward the right, from 45 at [0][0] to 2 at [8][29], and an index past 8 or 29
	 * throws ArrayIndexOutOfBoundsException. Its row 4 matches FHD_delay_tab row 1 and its row 9
	 * matches FHD_delay_tab row 4. As with every table here, only the reference is final.
	 */
	final int HD_delay_tab[][] = {
			{45, 33, 29, 26, 24, 23, 22, 20, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 7},
			{28, 20, 18, 16, 15, 15, 14, 12, 12, 11, 10, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 5, 5, 5, 4, 4},
			{23, 17, 15, 14, 13, 12, 12, 11, 10, 9, 9, 9, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4},
			{20, 15, 13, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3},
			{18, 13, 12, 11, 10, 10, 9, 8, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3},
			{16, 12, 10, 10, 9, 9, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3},
			{15, 11, 10, 9, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2},
			{13, 10, 9, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2},
			{12, 9, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2}};

	/**
	 * Nine rows, from 106 at [0][0] down to 4 at [8][29].
	 */
	final int FD1_delay_tab[][] = {
			{106, 78, 68, 62, 57, 55, 52, 47, 44, 42, 39, 38, 35, 33, 30, 28, 27, 25, 24, 23, 22, 21, 20, 19, 18, 18, 17, 16, 16, 15},
			{65, 48, 42, 38, 35, 34, 32, 29, 27, 26, 24, 23, 22, 20, 19, 18, 17, 16, 15, 14, 13, 13, 12, 12, 11, 11, 11, 10, 10, 10},
			{55, 41, 35, 33, 30, 29, 27, 25, 23, 22, 21, 20, 18, 17, 16, 15, 14, 13, 13, 12, 11, 11, 11, 10, 10, 9, 9, 9, 9, 8},
			{48, 36, 31, 28, 26, 25, 23, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7},
			{43, 31, 27, 25, 23, 22, 21, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 7, 6},
			{38, 28, 24, 22, 21, 20, 19, 17, 16, 15, 14, 14, 13, 12, 11, 10, 10, 9, 9, 8, 8, 8, 7, 7, 7, 7, 6, 6, 6, 6},
			{35, 26, 22, 20, 19, 18, 17, 15, 15, 14, 13, 12, 12, 11, 10, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5},
			{32, 23, 20, 19, 17, 17, 15, 14, 13, 13, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5, 5, 5},
			{29, 22, 19, 17, 16, 15, 14, 13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 5, 5, 4}};

	/**
	 * Nine rows, from 212 at [0][0] down to 9 at [8][29].
	 */
	final int HD1_delay_tab[][] = {
			{212, 156, 135, 124, 114, 110, 103, 93, 88, 83, 78, 75, 69, 65, 60, 56, 53, 50, 48, 45, 43, 41, 39, 38, 36, 35, 33, 32, 31, 30},
			{130, 96, 83, 76, 70, 68, 63, 57, 54, 51, 48, 46, 43, 40, 37, 35, 33, 31, 29, 28, 26, 25, 24, 23, 22, 22, 21, 20, 19, 19},
			{110, 81, 70, 65, 60, 57, 54, 49, 46, 43, 41, 39, 36, 34, 31, 30, 28, 26, 25, 24, 22, 22, 21, 20, 19, 18, 18, 17, 17, 16},
			{96, 71, 61, 56, 52, 50, 46, 42, 40, 38, 36, 34, 32, 29, 27, 26, 24, 23, 22, 21, 20, 19, 18, 17, 17, 16, 15, 15, 14, 14},
			{85, 62, 54, 50, 46, 44, 41, 37, 35, 33, 31, 30, 28, 26, 24, 23, 22, 20, 19, 18, 17, 17, 16, 15, 15, 14, 14, 13, 13, 12},
			{76, 56, 48, 44, 41, 39, 37, 33, 31, 30, 28, 27, 25, 23, 22, 20, 19, 18, 17, 16, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11},
			{69, 51, 44, 40, 37, 36, 33, 30, 29, 27, 26, 24, 23, 21, 20, 18, 18, 16, 16, 15, 14, 14, 13, 12, 12, 12, 11, 11, 10, 10},
			{63, 46, 40, 37, 34, 33, 30, 28, 26, 25, 23, 22, 21, 19, 18, 17, 16, 15, 14, 14, 13, 12, 12, 11, 11, 11, 10, 10, 10, 9},
			{58, 43, 37, 34, 31, 30, 28, 26, 24, 23, 22, 21, 19, 18, 17, 16, 15, 14, 13, 13, 12, 11, 11, 11, 10, 10, 9, 9, 9, 9}};

	/**
	 * Nine rows, from 318 at [0][0] down to 13 at [8][29].
	 */
	final int CIF_delay_tab[][] = {
			{318, 234, 203, 186, 171, 165, 154, 139, 131, 124, 117, 112, 104, 97, 89, 84, 80, 75, 71, 68, 64, 61, 59, 56, 54, 52, 50, 48, 47, 45},
			{196, 144, 125, 114, 106, 102, 95, 86, 81, 76, 72, 69, 64, 60, 55, 52, 49, 46, 44, 42, 40, 38, 36, 35, 33, 32, 31, 30, 29, 28},
			{166, 122, 106, 97, 89, 86, 80, 73, 69, 65, 61, 58, 54, 51, 47, 44, 42, 39, 37, 36, 34, 32, 31, 29, 28, 27, 26, 25, 25, 24},
			{143, 106, 91, 84, 77, 75, 69, 63, 59, 56, 53, 51, 47, 44, 41, 38, 36, 34, 32, 31, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20},
			{127, 93, 81, 74, 68, 66, 61, 56, 52, 50, 47, 45, 42, 39, 36, 34, 32, 30, 29, 27, 26, 25, 24, 23, 22, 21, 20, 19, 19, 18},
			{113, 84, 72, 66, 61, 59, 55, 50, 47, 44, 42, 40, 37, 35, 32, 30, 29, 27, 26, 24, 23, 22, 21, 20, 20, 19, 18, 18, 17, 16},
			{103, 76, 65, 60, 55, 53, 50, 45, 43, 40, 38, 36, 34, 32, 29, 27, 26, 24, 23, 22, 21, 20, 19, 18, 18, 17, 16, 16, 15, 15},
			{94, 69, 60, 55, 51, 49, 46, 41, 39, 37, 35, 33, 31, 29, 27, 25, 24, 22, 21, 20, 19, 18, 18, 17, 16, 16, 15, 15, 14, 14},
			{86, 64, 55, 50, 47, 45, 42, 38, 36, 34, 32, 30, 28, 27, 24, 23, 22, 20, 20, 19, 18, 17, 16, 15, 15, 14, 14, 13, 13, 13}};

	/**
	 * Nine rows, from 55 at [0][0] down to 3 at [8][29].
	 */
	final int FD1_960H_delay_tab[][] = {
			{55, 40, 35, 32, 30, 29, 27, 24, 23, 22, 20, 19, 18, 17, 16, 15, 14, 13, 13, 12, 11, 11, 10, 10, 10, 9, 9, 9, 8, 8},
			{34, 25, 22, 20, 18, 18, 17, 15, 14, 13, 13, 12, 11, 11, 10, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5},
			{29, 21, 18, 17, 16, 15, 14, 13, 12, 11, 11, 10, 10, 9, 8, 8, 8, 7, 7, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 4},
			{25, 18, 16, 15, 14, 13, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4},
			{22, 16, 14, 13, 12, 12, 11, 10, 9, 9, 8, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 4},
			{20, 15, 13, 12, 11, 10, 10, 9, 8, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3},
			{18, 13, 12, 11, 10, 10, 9, 8, 8, 7, 7, 7, 6, 6, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3},
			{16, 12, 11, 10, 9, 9, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3},
			{15, 11, 10, 9, 8, 8, 8, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}};

	/**
	 * Holds exactly the same numbers as FD1_delay_tab, row for row, but as a separate array, so a
	 * change to one is not seen through the other.
	 */
	final int HD1_960H_delay_tab[][] = {
			{106, 78, 68, 62, 57, 55, 52, 47, 44, 42, 39, 38, 35, 33, 30, 28, 27, 25, 24, 23, 22, 21, 20, 19, 18, 18, 17, 16, 16, 15},
			{65, 48, 42, 38, 35, 34, 32, 29, 27, 26, 24, 23, 22, 20, 19, 18, 17, 16, 15, 14, 13, 13, 12, 12, 11, 11, 11, 10, 10, 10},
			{55, 41, 35, 33, 30, 29, 27, 25, 23, 22, 21, 20, 18, 17, 16, 15, 14, 13, 13, 12, 11, 11, 11, 10, 10, 9, 9, 9, 9, 8},
			{48, 36, 31, 28, 26, 25, 23, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7},
			{43, 31, 27, 25, 23, 22, 21, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 7, 6},
			{38, 28, 24, 22, 21, 20, 19, 17, 16, 15, 14, 14, 13, 12, 11, 10, 10, 9, 9, 8, 8, 8, 7, 7, 7, 7, 6, 6, 6, 6},
			{35, 26, 22, 20, 19, 18, 17, 15, 15, 14, 13, 12, 12, 11, 10, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5},
			{32, 23, 20, 19, 17, 17, 15, 14, 13, 13, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 6, 6, 5, 5, 5, 5},
			{29, 22, 19, 17, 16, 15, 14, 13, 12, 12, 11, 11, 10, 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 5, 5, 4}};

	/**
	 * Nine rows, from 166 at [0][0] down to 7 at [8][29].
	 */
	final int CIF_960H_delay_tab[][] = {
			{166, 123, 106, 97, 90, 86, 80, 73, 69, 65, 62, 58, 54, 51, 47, 44, 42, 39, 37, 36, 34, 32, 31, 29, 28, 27, 26, 25, 25, 24},
			{102, 75, 65, 60, 55, 53, 50, 45, 42, 40, 38, 36, 34, 31, 29, 27, 26, 24, 23, 22, 21, 20, 19, 18, 18, 17, 16, 16, 15, 15},
			{86, 64, 55, 51, 47, 45, 42, 38, 36, 34, 32, 31, 28, 27, 25, 23, 22, 21, 20, 19, 18, 17, 16, 16, 15, 14, 14, 13, 13, 13},
			{75, 55, 48, 44, 41, 39, 36, 33, 31, 29, 28, 27, 25, 23, 21, 20, 19, 18, 17, 16, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11},
			{66, 49, 42, 39, 36, 35, 32, 29, 28, 26, 25, 23, 22, 20, 19, 18, 17, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 10, 10},
			{59, 44, 38, 35, 32, 31, 29, 26, 25, 23, 22, 21, 20, 18, 17, 16, 15, 14, 14, 13, 12, 12, 11, 11, 10, 10, 10, 9, 9, 9},
			{54, 40, 34, 32, 29, 28, 26, 24, 22, 21, 20, 19, 18, 17, 15, 15, 14, 13, 12, 12, 11, 11, 10, 10, 9, 9, 9, 9, 8, 8},
			{49, 36, 31, 29, 27, 26, 24, 22, 20, 19, 18, 17, 16, 15, 14, 13, 13, 12, 11, 11, 10, 10, 9, 9, 9, 8, 8, 8, 8, 7},
			{45, 33, 29, 27, 25, 24, 22, 20, 19, 18, 17, 16, 15, 14, 13, 12, 12, 11, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 7}};

//-------------------------------------------------
}

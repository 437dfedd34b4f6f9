/*
 * Constant-only interface gathering Intent and Bundle extras keys, user-facing message and format
 * strings, error and status codes, device-type and camera-model names, default port and login
 * strings, and P2P, NAT and socket values; every field is implicitly public static final, so
 * classes read them as Config_H.NAME or by implementing the interface.
 */
package velvitro.tw.com.auviss;

interface Config_H {

    /**
     * Extras keys must match on both sides of a hand-off, e.g. EnterView puts
     * STR_PARAM_IS_START_BY_NOTIFY into the Bundle it sends to DeviceList.
     */
    String STR_PARAM_EVENT_RESET = "event_reset";
    String STR_PARAM_EVENT_SELECT = "Select";
    String STR_PARAM_DISCONNECT_STATE = "DEVICE VIEW DISCONNECT STATE";
    String STR_PARAM_ACTIVITY_FROM = "ActivityFrom";
    String STR_PARAM_DEVICE_DB_INDEX = "db_index";
    String STR_PARAM_DEVICE_NAME = "dev_name";
    String STR_PARAM_DEVICE_URL = "dev_url";
    String STR_PARAM_CTRL_PORT = "ctrl_port";
    String STR_PARAM_IS_PLAYBACK = "isPlayBack";
    String STR_PARAM_DEVICELIST_REQUESTCODE = "Device List Request Code";
    String STR_PARAM_IS_MULTIPLE_DEVICE = "isMultipleDevice";
    String STR_PARAM_MULTIPLE_DEVICE_GROUP_ID = "Multiple Device Group ID";
    String STR_PARAM_DEVICE_SELECT_INDEX = "nowSelectDevice";
    String STR_PARAM_IS_START_BY_NOTIFY = "isStartByNotify";
    String STR_MULTIPLE_DEVICE_NAME = "Custom/Multiple";
    String STR_OLD_MULTIPLE_DEVICE_NAME = "Multiple Device";
    String STR_PARAM_QRCODE = "qrcode";
    String STR_PARAM_QR_CODE = "qr_code";

    /**
     * Several of these share the text "Connect Failed!", so the message alone does not tell the
     * causes apart.
     */
    String ERROR_CONNECT_FAIL_STRING = "Connect Failed!";
    String ERROR_LOGIN_STRING = "Login Fail!";
    String ERROR_CTRL_PORT_STRING = "Connect Failed!";
    String ERROR_DATA_PORT_STRING = "Data Port Error!";
    String ERROR_41215_STRING = "Connect Failed!";
    String ERROR_41216_STRING = "Connect Failed!";
    String NOTIFY_SERVER_DEVICE_CHANGE_STRING = "CMS Server %s need to reconnect because of configuration change.";
    String WAS_DISCONNECT_STRING = "was disconnected!";
    String AUDIO_BROADCAST_EJECT_STRING = "unable to receive audio from this client!";

    /**
     * Failures use negative values or hex bit patterns, while NOERROR is 1 rather than 0.
     */
    int ERROR_CONNECT_FAIL = -1;
    int ERROR_IPCAM_CHANGE_SETTING = -2;
    int ERROR_IPCAM_VIDEO_FORMAT = -4;
    int ERROR_ADDRESS = 0x0002;
    int ERROR_LOGIN = 0xA000;
    int ERROR_CONTROL_PORT = 0x8000;
    int ERROR_DATA_PORT = 0x9000;
    int NOERROR = (1);
    int NOTIFY_SERVER_DEVICE_CHANGE = 0xB001;

    int DVR_IPADDR_SIZE = 300;

    String STUN_SERVER_IP = "stun1.relayhost.example";
    int STUN_SERVER_PORT = 3478;

    /**
     * These lists differ in content and order, so an index is only valid in its own list: index 1
     * is "IPCAM" in STR_DEVICE_TYPE but "CMS Server" in the other two.
     */
    String[] STR_DEVICE_TYPE = {"DVR", "IPCAM"};
    String[] STR_DEVICE_ALL_TYPE_FOR_DEVICE_LIST = {"DVR", "CMS Server", "IPCAM"};
    String[] STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE = {"DVR", "CMS Server", "DVR/CMS Server", "IPCAM"};

    String STR_DAY = "day";
    String STR_MONTH = "month";
    String STR_YEAR = "year";
    String STR_HOUR = "hour";
    String STR_MINUTE = "minute";
    String STR_SECOND = "second";

    int EVENT_TYPE_ALARM = 0x0002;
    int EVENT_TYPE_MOTION = 0x0004;
    int EVENT_TYPE_VIDEO_LOSS = 0x0008;
    int EVENT_LIST_NUMBER = 0x000B;


    /**
     * Outcomes run 0 to 6, each attempt number having a connect-failed value followed by a
     * connected-but-login-failed value.
     */
    int Unknown_Connect_Type = 0;
    int ConnectFail_1 = 1;
    int ConnectOkLoginFail_1 = 2;
    int ConnectFail_2 = 3;
    int ConnectOkLoginFail_2 = 4;
    int ConnectFail_3 = 5;
    int ConnectOkLoginFail_3 = 6;

    int SBT_AVG1S_PLAYBACK_TIME = 1000;

    String[] STR_IPCAM_MODEL = {"ONVIF", "AMTK", "SHANY", "SPC"};

    String STR_KCA_IPCAM_MODEL = "KCA";
    String STR_AUVISS_IPCAM_MODEL = "AUVISS";
    String STR_SHANY_IPCAM_MODEL = "SHANY";
    String STR_SPC_IPCAM_MODEL = "SPC";
    String STR_AMTK_IPCAM_MODEL = "AMTK";
    String STR_CHANNELVISION_IPCAM_MODEL = "CHANNEL VISION";
    String STR_ONVIF_IPCAM_MODEL = "ONVIF";
    String STR_GKB_IPCAM_MODEL = "GKB";

    String STR_GKB_IPCAM_DEFAULT_USERNAME = "root";
    String STR_GKB_IPCAM_DEFAULT_PASSWORD = "9999";
    String STR_DEFAULT_USERNAME = "aa";
    String STR_DEFAULT_PASSWORD = "11";

    /**
     * These texts equal the entries of STR_DEVICE_ALL_TYPE_FOR_MULTIPLE_DEVICE, so string
     * comparisons between them line up.
     */
    String STR_TYPE_DVR = "DVR";
    String STR_TYPE_CMS_SERVER = "CMS Server";
    String STR_TYPE_CMS_SERVER_CHILD = "DVR/CMS Server";
    String STR_TYPE_IPCAM = "IPCAM";

    /**
     * Defaults are stored as strings and need parsing before numeric use.
     */
    String STR_DEFAULT_RTSP_PORT = "554";
    String STR_DEFAULT_ONVIF_PORT = "80";
    String STR_DEFAULT_CTRLPORT = "67";
    String STR_DEFAULT_DATAPORT = "68";
    String STR_DEFAULT_NUMBER_OF_CAMERAS = "32";

    String STR_VIDEO_STREAM_EXTRA = "Extra";
    String STR_VIDEO_STREAM_RECORD = "Record";

    /**
     * INT_VIDEO_STREAMS and STR_VIDEO_STREAMS are parallel: index 0 is Extra and index 1 is Record
     * in both, so reorder them together.
     */
    int[] INT_VIDEO_STREAMS = {R.string.STR_EXTRA, R.string.STR_RECORD};
    String[] STR_VIDEO_STREAMS = {STR_VIDEO_STREAM_EXTRA, STR_VIDEO_STREAM_RECORD};

    String[] STR_DEFAULT_VIEWS = {"1", "4", "9", "16"};

    /**
     * Each format takes a String then an integer; with String.format, passing another type for %d
     * throws IllegalFormatConversionException.
     */
    String STR_ALARM_NOTIFY_DEV_EXIST_MSG = "%s, alarm %d occurred.\nDo you want to play the alarm video?";
    String STR_ALARM_NOTIFY_DEV_NOT_EXIST_MSG = "%s not found.\nDo you want to unregister alarm notification?";
    String STR_ALARM_NOTIFY = "Alarm Notification";
    String STR_ALARM_NOTIFY_MSG = "%s, alarm %d occurred.";
    String STR_ALARM_NOTIFY_ID = "Alarm_Notify_ID";

    String STR_CH_BITS = "ch_bits";
    String STR_CH = "ch";
    int P2P_TIMEOUT = 20;
    int P2P_INDICATION_RETRY_COUNT = 3;
    int P2P_WAIT_COUNT = 60;

    int NAT_BEHAVIOR_STANDARD = 0x0000;
    int NAT_BEHAVIOR_ALT = 0x0100;

    int Nat_UnknownBehavior = 0;
    int Nat_DirectMapping = 1;
    int Nat_EndpointIndependentMapping = 2;
    int Nat_AddressDependentMapping = 3;
    int Nat_AddressAndPortDependentMapping = 4;

    /**
     * These match the Linux socket address-family values for IPv4 and IPv6.
     */
    int AF_INET = 2;
    int AF_INET6 = 10;

    /**
     * Every E_ code is negative; E_PENDING's hex literal overflows int to -2147483638.
     */
    int E_SOCKETBROKEN = -3;
    int E_TIMEOUT = -2;
    int E_FAIL = -1;
    int E_PENDING = 0x8000000A;

    int KEY_LEN = 5;
    int KEY_BLOCK = 4;
}

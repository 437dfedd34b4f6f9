package velvitro.tw.com.auviss;

interface RTSP_COMMON
{
	String    STR_PROTOCOL = "rtsp://";
	String    STR_COLON = ":";
	String    STR_AT = "@";
	String    STR_SLASH = "/";
	String    STR_COMMA = ",";
	String    STR_QUESTION_MARK = "?";
	
	String    STR_MEDIA_TYPE_PLAYBACK = "playback?";
	String    STR_MEDIA_TYPE_LIVE_VIDEO = "live_video?";
	String    STR_MEDIA_TYPE_LIVE_AUDIO = "live_audio?";
	String    STR_AND = "&";
	String    STR_USERNAME = "username=";
	String    STR_PASSWORD = "password=";
	String    STR_RECORD = "record";
	String    STR_PROFILE = "profile=";
	String    STR_RTSP_PROFILE_H264 = "h264";
	String    STR_RTSP_PROFILE_DVI4 = "dvi4";
	String    STR_CAMERA = "camera=";
	String    STR_AUDIO = "audio=";
	String    STR_RESOLUTION = "resolution=";
	String    STR_SWITCHABLE = "switchable=";
	String    STR_SEARCH_TIME = "time=";
	
	/**
	 * IsIFrame matches this start code, then masks the next byte with NAL_UNIT_TYPE_MASK and
	 * compares the result with NAL_UNIT_TYPE_IDR.
	 */
	byte[]    START_CODE = new byte[] { 0, 0, 0, 1};
	byte      START_CODE_LENGTH = 4;
	
	byte      NAL_UNIT_TYPE_IDR = 5;
	byte      NAL_UNIT_TYPE_MASK = 0x1F;
}

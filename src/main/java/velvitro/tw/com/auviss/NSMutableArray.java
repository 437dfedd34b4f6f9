/*
 * Record of one device's saved settings; every field is a String, even ports, counts and yes/no
 * flags.
 */
package velvitro.tw.com.auviss;

class NSMutableArray
{
	String serverName;
	String address;
	String autoConnect;
	String deviceType;
	String deviceName;
	String userName;
	String password;
	String default_view;
	String videoStream;
	String controlPort;
	String dataPort;
	String number_of_Cameras;
	String rtsp_port;
	String qr_code;
	String is_rtsp;
	String is_default_DVR;
	String ipcam_model;	
	String onvif_port;
}

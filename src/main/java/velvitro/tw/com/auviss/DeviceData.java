/*
 * Holds one device's settings (names, type, address, ports, stream, model, credentials, view and
 * camera count) with no behavior.
 */
package velvitro.tw.com.auviss;

class DeviceData {
    String m_dev_name;
    String m_dev_type;
    String m_server_name;
    String m_ip_addr;
    String m_video_stream;
    String m_ipcam_model;
    int m_ctrl_port;
    int m_data_port;
    boolean m_rtsp;
    int m_rtsp_port;
    boolean m_auto_connnect;
    String m_username;
    String m_password;
    int m_onvif_port;
    int m_default_view;
    int m_is_default_DVR;
    int m_number_of_cameras;
    String m_qrcode_string;
}

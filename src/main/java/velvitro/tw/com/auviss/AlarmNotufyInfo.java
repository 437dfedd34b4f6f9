package velvitro.tw.com.auviss;

/**
 * One received alarm push. The alarm time, device name and focus channel bit are the inherited
 * TimeSearchInfo fields, so the notice can be played back with searchByTime. Strings start empty
 * and numbers at 0.
 */
class AlarmNotufyInfo extends TimeSearchInfo {
    public String               m_device_url = "";
    public String               m_qr_code = "";
    public int                  m_ctrl_port;
    public int                  m_alarm_ch;            // 0-based
    public int                  m_focus_camera_ch;
    public int                  m_pre_record_sec;
    public int                  m_post_playback_sec;
    public int                  m_playback_sec;        // set when the playback starts
    public long                 m_receive_time;        // System.currentTimeMillis()
    public int                  m_notify_Id;           // id of its system notification
}

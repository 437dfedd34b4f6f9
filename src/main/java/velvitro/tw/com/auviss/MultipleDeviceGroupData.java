/*
 * Plain record placing one camera of a server's device at a window position in a split-screen
 * group.
 */
package velvitro.tw.com.auviss;

class MultipleDeviceGroupData
{	
	String  m_cms_server_name;
	String  m_dev_name;
	String  m_dev_type;
	int     m_camera_id;
    int     m_number_of_split_windows;
    int     m_position_index;
    int     m_page_number_of_split_windows;
	int     m_group_id;
	boolean m_rtsp;
}

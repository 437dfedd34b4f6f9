/*
 * Plain record linking a device name to a group table and group ID.
 */
package velvitro.tw.com.auviss;

class MultipleDeviceData
{
	String   m_dev_name;
	String   m_group_table_name;
	int      m_group_id; 
	boolean  m_have_data;
}

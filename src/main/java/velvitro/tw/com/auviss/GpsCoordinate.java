/*
 * Holds one GPS fix tagged with its channel and device name; GPSThread forwards it to the view.
 */
package velvitro.tw.com.auviss;

class GpsCoordinate
{
	int m_ch;
	String m_dev_name;
	double m_latitude;
	double m_longitude;
	double m_speedx10;	// 速度
}

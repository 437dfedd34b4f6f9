/*
 * Extended network settings: ports, flags, a 17-char name, five 81-byte URLs and four 6-byte
 * filter entries.
 */
package velvitro.tw.com.auviss;

class NetworkEx_Tag 
{
    int     NetworkEx_Size = 454;
    byte    dynamic_type;
    byte    push_alarm;
    short   smtp_port;
    short   ftp_port;
    byte    misc;
    byte    reserved;
    char[]    dvr_name = new char[17];
    byte[][]   cms_url = new byte[5][81];
    
    byte[][]  filter_ip_bcd = new byte[4][6];
}

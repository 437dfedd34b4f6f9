/*
 * Holds alarm-notification registration fields; the constructor only allocates the 50-byte
 * reserved array, filled with zeros, leaving the strings null and the numbers zero.
 */
package velvitro.tw.com.auviss;

import java.util.Arrays;

class Reg_AlarmNotify_Param
{
	short          version;
	
	String         app_name;
	String         dvr_name;
	String         dvr_url;
	
	short          control_port;

	short          token_length;
	String         token;
	byte[]         reserved;
	
	int            m_mobile_id;
	
	boolean        is_first_send;
	
	Reg_AlarmNotify_Param()
	{
		reserved = new byte[50];
		Arrays.fill(reserved, (byte)0);
	}
}

/*
 * Header with an ID, a length and a 1024-byte data buffer; init zeroes each field and every byte.
 */
package velvitro.tw.com.auviss;

import java.util.Arrays;

class MsgHead_Tag
{
	boolean  bAck;
	short      wMsgID;
	int    wLength;
	byte[]   byData = new byte [1024];
	
	public void init()
	{
		this.bAck = false;
		this.wMsgID = 0;
		this.wLength = 0;
		Arrays.fill(this.byData, (byte)0);
	}
};

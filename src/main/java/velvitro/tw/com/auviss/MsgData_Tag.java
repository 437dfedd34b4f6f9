/*
 * Header with an ID, a length and a one-byte data slot; init resets all four.
 */
package velvitro.tw.com.auviss;

class MsgData_Tag
{
	boolean  bAck;
	short      wMsgID;
	int    wLength;
	byte[]   byData = new byte [1];
	
	public void init()
	{
		this.bAck = false;
		this.wMsgID = 0;
		this.wLength = 0;
		this.byData[0] = 0;
	}
};

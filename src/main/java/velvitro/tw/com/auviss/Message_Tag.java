/*
 * Same layout as Message_Small_Tag but with 16384 parameter bytes; clear zeroes every field and
 * byte.
 */
package velvitro.tw.com.auviss;

import java.util.Arrays;

class Message_Tag {
    boolean    bAck;
    short       cmd;
    int     param_len;
    byte[]    param = new byte[16384];
	
	public void clear()
	{
		this.bAck = false;
		this.cmd = 0;
		this.param_len = 0;
		Arrays.fill(this.param, (byte)0);
	}
}

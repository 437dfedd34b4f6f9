/*
 * Holds a send number and a 12-byte array allocated up front.
 */
package velvitro.tw.com.auviss;

class VtDataAckTag {
	long dwSendNo;
	byte[] tp;
	
	VtDataAckTag(){
		tp = new byte[12];
	}
}

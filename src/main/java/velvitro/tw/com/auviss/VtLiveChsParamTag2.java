/*
 * BYTES_SIZE 28 is three four-byte ints plus 16 reserved bytes.
 */
package velvitro.tw.com.auviss;

class VtLiveChsParamTag2 {
	final static int BYTES_SIZE = 28;
	
	int liveChs;
	int liveAuds;
	int dataFilter;
	byte[] reserved;
	
	VtLiveChsParamTag2(){
		reserved = new byte[16];
	}
}

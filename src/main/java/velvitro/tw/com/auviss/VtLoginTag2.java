/*
 * The login layout plus four 7-byte serials and four 5-byte keys, the same shapes VtGetSPInfoTag
 * reads.
 */
package velvitro.tw.com.auviss;

class VtLoginTag2 {
	final static int VT_MAX_NAME_LENGTH = 15;
	final static int VT_MAX_PWD_LENGTH = 15;
	
	byte level;
	byte[] name;
	byte[] pwd;
	byte[][] serial;
	byte[][] protectionKey;
	
	VtLoginTag2() {
		name = new byte[VT_MAX_NAME_LENGTH];
		pwd = new byte[VT_MAX_PWD_LENGTH];
		serial = new byte[4][7];
		protectionKey = new byte[4][5];
	}

}

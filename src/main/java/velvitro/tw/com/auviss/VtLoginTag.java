/*
 * Holds a level byte and fixed 15-byte name and password buffers.
 */
package velvitro.tw.com.auviss;

class VtLoginTag {
	final static int VT_MAX_NAME_LENGTH = 15;
	final static int VT_MAX_PWD_LENGTH = 15;
	
	byte level;
	byte[] name;
	byte[] pwd;
	
	VtLoginTag(){
		name = new byte[VT_MAX_NAME_LENGTH];
		pwd = new byte[VT_MAX_PWD_LENGTH];
	}
}

/*
 * A type byte plus 31 reserved bytes, 32 bytes in all.
 */
package velvitro.tw.com.auviss;

class VtSetExtraVStrmTag {
	byte type;
	byte[] reserved;
	
	VtSetExtraVStrmTag(){
		reserved = new byte[31];
	}
}

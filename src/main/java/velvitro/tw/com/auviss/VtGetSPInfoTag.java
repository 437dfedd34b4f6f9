/*
 * Holds four 7-char serials, four 5-char keys and four reserved chars, and read fills them in that
 * order from a ByteBuffer.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

class VtGetSPInfoTag {
	char[][] serial;
	char[][] protectionKey;
	char[] reserved;
	
	VtGetSPInfoTag(){
		serial = new char[4][7];
		protectionKey = new char[4][5];
		reserved = new char[4];
	}

	/**
	 * Every char is one byte in the reply: 4 x 7 + 4 x 5 + 4 = 52.
	 */
	void read(ByteBuffer b){
		// Masking with 0xFF stops bytes above 127 from becoming negative before the cast, so byte
		// -1 becomes char 255.
		for (char[] s : serial) for (int i = 0; i < s.length; i++) s[i] = (char) (b.get() & 0xFF);
		for (char[] k : protectionKey) for (int i = 0; i < k.length; i++) k[i] = (char) (b.get() & 0xFF);
		for (int i = 0; i < reserved.length; i++) reserved[i] = (char) (b.get() & 0xFF);
	}
}

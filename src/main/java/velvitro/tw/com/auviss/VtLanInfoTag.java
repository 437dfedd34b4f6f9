/*
 * Reads an int count, then always 25 shorts regardless of that count.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

class VtLanInfoTag {
	int numOfLang;
	short[] code;// 25
	
	VtLanInfoTag(){
		code = new short[25];
	}

	void read(ByteBuffer b){
		numOfLang = b.getInt();
		for (int i = 0; i < 25; i++) code[i] = b.getShort();
	}
}

/*
 * BYTES_SIZE 672 works out as 3 ints (12) plus four 16-int arrays (256), 32 booleans at one byte
 * each (32), ext_length (4) and 92 reserved ints (368). The constructor zeroes every field and
 * sets ext_length.
 */
package velvitro.tw.com.auviss;

class VtLiveChsParamTag3 {
	final static int BYTES_SIZE = 672;
	
	int liveChs;
	int liveAuds;
	int dataFilter;
	boolean[] is_record;
	int[] ch_width;
	int[] ch_height;
	boolean[] is_record_hi;
	int[] ch_width_hi;
	int[] ch_height_hi;
	int ext_length;
	int[] reserved; //4*92-Bytes
	
	VtLiveChsParamTag3(){
		int i;
		liveChs = 0;
		liveAuds = 0;
		
		is_record = new boolean[16];
		ch_width = new int[16];
		ch_height = new int[16];
		
		ext_length = 0;
		is_record_hi = new boolean[16];
		ch_width_hi = new int[16];
		ch_height_hi = new int[16];
		reserved = new int[92];
	
		
		for (i = 0; i < 16; i++) {
			is_record[i] = false;
			ch_width[i] = 0;
			ch_height[i] = 0;
		}
		// 144 equals the three _hi arrays: 16 one-byte flags plus two 16-int arrays (64 + 64).
		ext_length = 36*4;
		for (i = 0; i < 16; i++) {
			is_record_hi[i] = false;
			ch_width_hi[i] = 0;
			ch_height_hi[i] = 0;
		}
		
		for (i = 0; i < 92; i++)
			reserved[i] = 0;
	}
}

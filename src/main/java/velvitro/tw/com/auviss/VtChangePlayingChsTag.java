/*
 * BYTES_SIZE 24 equals two ints plus four reserved ints at four bytes each.
 */
package velvitro.tw.com.auviss;

class VtChangePlayingChsTag {
	final static int BYTES_SIZE = 24;
	
	int chs;
	int dataFilter;
	int[] reserved;
	
	VtChangePlayingChsTag(){
		reserved = new int[4];
	}

}

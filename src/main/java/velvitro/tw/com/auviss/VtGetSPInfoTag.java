package velvitro.tw.com.auviss;

class VtGetSPInfoTag {
	char[][] serial;
	char[][] protectionKey;
	char[] reserved;
	
	/**
	 * Four serials of 7 chars and four protection keys of 5 chars.
	 */
	VtGetSPInfoTag(){
		serial = new char[4][7];
		protectionKey = new char[4][5];
		reserved = new char[4];
	}
}

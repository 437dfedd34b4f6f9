package velvitro.tw.com.auviss;

class VtLanInfoTag {
	int numOfLang;
	short[] code;// 25
	
	/**
	 * code always has 25 slots, whatever numOfLang holds.
	 */
	VtLanInfoTag(){
		code = new short[25];
	}
}

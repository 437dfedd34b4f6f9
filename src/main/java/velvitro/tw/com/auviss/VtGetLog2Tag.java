package velvitro.tw.com.auviss;

class VtGetLog2Tag {
	boolean isEvent;
	int readNumber;
	boolean isReset;
	byte eventType;
	int srcId;
	int alarm_srcId;/*add source id for alarm groups*/
	int actType;
	byte[] reserved;
	
	/**
	 * reserved is a fixed 16-byte block, zero-filled on allocation.
	 */
	VtGetLog2Tag()
	{ 
		reserved = new byte[16];
	}
}

/*
 * Event flag and read count plus a data block created at construction.
 */
package velvitro.tw.com.auviss;

class VtAckGetLogTag2 {
	boolean isEvent;
	int readNumber;
	Union_DataTag2 data;
	
	VtAckGetLogTag2()
	{
		data = new Union_DataTag2();
	}
}

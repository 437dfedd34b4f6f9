package velvitro.tw.com.auviss;

import java.util.Arrays;

/**
 * Stream packet head on the data port, 28 bytes on the wire: four little-endian ints and the
 * 12-byte tp block. Init zeroes every field.
 */
class StrmPktHead_Tag {
	int dwStartCode;
	int dwLength;
	int dwToken;
	int dwSendNo;
	byte[] tp = new byte[12];
	
	public void Init()
	{
		dwStartCode = 0;
		dwLength = 0;
		dwToken = 0;
		dwSendNo = 0;
		Arrays.fill(tp, (byte)0);
	}
}

package velvitro.tw.com.auviss;

import java.util.Arrays;

/**
 * Head of an outgoing audio stream packet, laid out like StrmPktHead_Tag: four little-endian ints
 * and the 12-byte tp block, 28 bytes. The packet data itself is written after it by the sender.
 * Init zeroes every field.
 */
class StrmPktData_Tag {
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

/*
 * Holds one frame record: header fields, a data payload, and trailing sequence, GOP offset and
 * checksum values; the constructor sizes every array field up front.
 */
package velvitro.tw.com.auviss;

class FrameData_Tag
{
	FrameData_Tag()
	{
	    byID = new byte[8];
	    cTag = new byte[9];
	    cTagReserved = new byte[2];
	    byReserved1 = new byte[5];
	    byReserved2 = new byte[16];
	    // The payload is fixed at 560 * 1024 = 573,440 bytes, so each instance allocates that much
	    // whatever dwLength later says.
	    byData = new byte[560 * 1024];
	}

	byte[] byID;
	int dwChSeq;
	int dwSec;
	int dwMs;
	byte[] cTag;
	byte[] cTagReserved;
	byte byVersion;
	byte byAudioCh;
	byte byStreamType;
	byte byEncSize;
	byte byEncStandard;
	byte byFrameType;
	byte byiIPS;
	byte byoIPS;
	byte byCh;
	byte[] byReserved1;
	short wTimeCode;
	byte[] byReserved2;
	int dwLength; 
	byte[] byData;
	int dwLoPTS;
	int dwHiPTS;
	int dwSequence;
	int dwOffPrevGop;
	int dwOffNextGop;
	byte byStatus;
	int dwCheckSum;
}

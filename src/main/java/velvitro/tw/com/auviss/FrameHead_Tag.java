/*
 * Holds the header fields of FrameData_Tag without its payload buffer; here wTimeCode is an int,
 * while FrameData_Tag declares it as a short.
 */
package velvitro.tw.com.auviss;

class FrameHead_Tag
{
	FrameHead_Tag()
	{
	    byID = new byte[8];
	    cTag = new byte[9];
	    cTagReserved = new byte[2];
	    byReserved1 = new byte[5];
	    byReserved2 = new byte[16];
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
	int wTimeCode;
	byte[] byReserved2;
	int dwLength;	
	int dwLoPTS;
	int dwHiPTS;	
	int dwSequence;
	int dwOffPrevGop;
	int dwOffNextGop;	
	byte byStatus;	
	int dwCheckSum;
}

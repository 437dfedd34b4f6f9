/*
 * Repeats the _SystemInfo_ fields, then adds AI enable bits, 60 reserved bytes, a customer code
 * and wider version fields.
 */
package velvitro.tw.com.auviss;

class _SystemInfo2_
{

    byte	nTVSystem;
	byte	byNumOfAIs;
 	byte	byNumOfAOs;
	byte	byNumOfCameras;
	byte	byNumOfAudios;
	short	nHWVersion;
	short	nSWVersion;
	byte[]	cModel = new byte[20];
	byte[]	cSerial = new byte[30];
	byte	byNumOfEncoders;
	byte	byNumOfDecoders;
	short	wAIExsEnable;
	byte[]	reserved2 = new byte[60];
    byte    custCode;
    int     nCustCode2;
    int     nHWVersion2;
    int     nSWVersion2;
    int     dwAddFields;

    /**
     * 61 is the byte total up to byNumOfDecoders, and 140 adds 2+60+1+16 for the fields after it.
     */
    static final int SYSTEM_INFO1_SIZE  = 61;
    static final int SYSTEM_INFO2_SIZE  = 140;
}

/*
 * Holds device counts, hardware and software versions, and fixed 20-byte model and 30-byte serial
 * buffers.
 */
package velvitro.tw.com.auviss;

class _SystemInfo_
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
}

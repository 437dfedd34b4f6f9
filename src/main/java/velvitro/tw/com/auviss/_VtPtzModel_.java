/*
 * Describes one PTZ model's name, serial-line settings, speed limits and preset range, and read
 * fills them in declaration order, consuming 32+1+1+2+2+32+4+1+1+1+4+10+2 = 93 bytes.
 */
package velvitro.tw.com.auviss;

import java.nio.ByteBuffer;

/// <summary>
/// 用來表示一個 PTZ 的型號和屬性
/// </summary>
class _VtPtzModel_
{
    byte[] PtzCompany = new byte[32] ;
    byte   CsLen   ;
    byte   IdLen   ;
    short    IdMax    ;
    short    IdMin    ;
	byte[] PtzModel = new byte[32] ;
	long BaudRate  ;
	byte   DataBits  ;
	byte   Parity    ;
	byte   StopBits  ;
	long Capacity  ;
	byte   PanSpeedMax  ;
	byte   PanSpeedMin  ;
	byte   TiltSpeedMax ;
	byte   TiltSpeedMin ;
	byte   ApanSpeedMax ;
	byte   ApanSpeedMin ;
	byte   PanTurbo     ;
	byte   TiltTurbo    ;
	byte   PresetMax    ;
	byte   PresetMin    ;
	short    NumOfPreset ;

	/**
	 * Reads the fields in their order from a little-endian reply; BaudRate and Capacity unsigned.
	 */
	void read(ByteBuffer b)
	{
		// Each 32-byte array is filled completely, and b.get throws BufferUnderflowException if
		// fewer bytes remain.
		b.get(PtzCompany); CsLen = b.get(); IdLen = b.get(); IdMax = b.getShort(); IdMin = b.getShort();
		// Masking with 0xFFFFFFFFL stops sign extension, so 0xFFFFFFFF becomes 4294967295 rather
		// than -1.
		b.get(PtzModel); BaudRate = b.getInt() & 0xFFFFFFFFL;
		DataBits = b.get(); Parity = b.get(); StopBits = b.get(); Capacity = b.getInt() & 0xFFFFFFFFL;
		PanSpeedMax = b.get(); PanSpeedMin = b.get(); TiltSpeedMax = b.get(); TiltSpeedMin = b.get();
		ApanSpeedMax = b.get(); ApanSpeedMin = b.get(); PanTurbo = b.get(); TiltTurbo = b.get();
		// Every get advances the buffer position, which lets _VtPtzInfo_ call read 20 times in a
		// row.
		PresetMax = b.get(); PresetMin = b.get(); NumOfPreset = b.getShort();
	}
}

package velvitro.tw.com.auviss;

/// <summary>
/// 用來表示一個 PTZ 的型號和屬性
/// </summary>
class _VtPtzModel_
{
    /**
     * The company and model names are fixed 32-byte buffers, whatever length of text they hold.
     */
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
}

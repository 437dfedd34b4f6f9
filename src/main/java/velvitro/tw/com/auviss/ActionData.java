/*
 * Plain data holder with no methods or initializers: six boolean flags, four byte fields and three
 * short fields, all at Java defaults.
 */
package velvitro.tw.com.auviss;

class ActionData			
{
	boolean					bScrnMsg;
	boolean					bBuzzer;
	byte					bResolved;
	boolean					bMail;
	boolean					bSMS;
	boolean					bFtpOut;  
	boolean					bLog;  
	short					nDuration;
	short					nPreRecord;
	short					nPostRecord;
	byte					nAlarmOut;
	byte					nGoToPreset;
	byte					nFocusCh;
}

/*
 * Holds event and status values as plain fields, such as motion, video-loss, alarm and disk words,
 * pan and tilt speed limits, playback state and capacity, with no logic of its own.
 */
package velvitro.tw.com.auviss;

class EventStatusTag2
{
	short ptzCam;
	short wMotion;
	short wAO;
	short wHDDStatus;
	byte  pb_flag;
	byte  PanSpeedMax;
	byte  PanSpeedMin;
	byte  TiltSpeedMax;
	byte  TiltSpeedMin;
	byte  ApanSpeedMax;	
    byte  ApanSpeedMin;
	byte  byReserved;
	short ptzCamHi;
	short wMotionHi;
	short wVLoss;
	short wVLossHi;
	short wAI;
	int   pb_state;
	short wAIEx;
	int[] dwReserved1 = new int[7];
	byte  sub_version;
	byte  is_alarmEx_support;
	short version;
	int   Capacity;
}

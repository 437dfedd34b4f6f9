package velvitro.tw.com.auviss;

/**
 * Alarm input, output and extension bit masks, one bit per alarm, as GraphCtrl reports them.
 */
class Alarm_state {
	short alarmIn_State;
	short alarmOut_State;
	short alarmEx_State;
}

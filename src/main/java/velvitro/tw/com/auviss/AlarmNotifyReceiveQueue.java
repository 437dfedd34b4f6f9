package velvitro.tw.com.auviss;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Static queue of received alarm pushes and the state of the one being handled. Producers stop
 * putting at 32 pending notices, so put never blocks.
 */
public class AlarmNotifyReceiveQueue
{
	enum ALARM_NOTIFY_STATE
	{
		NOT_CHECK, NEED_TO_CHECK, CHECKING, CHECKED, CAN_PLAY, PROCESSING
	};
	
	static final int MAX_ALARM_NOTIFY_QUEUE_SIZE = 32;
	static ArrayBlockingQueue<AlarmNotufyInfo> m_alarmNotifyQueue = new ArrayBlockingQueue<AlarmNotufyInfo>(MAX_ALARM_NOTIFY_QUEUE_SIZE);
	/**
	 * Starts at NOT_CHECK, so the first queued notice can be taken.
	 */
	static volatile ALARM_NOTIFY_STATE m_check_state = ALARM_NOTIFY_STATE.NOT_CHECK;
	static volatile AlarmNotufyInfo m_current_alarm_notify = null;
}

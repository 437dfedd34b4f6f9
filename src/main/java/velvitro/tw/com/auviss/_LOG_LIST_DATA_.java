/*
 * One log-list record with node, channel, time, event and disk fields, plus a with_log flag.
 */
package velvitro.tw.com.auviss;

class _LOG_LIST_DATA_
{
	int		node_id;
	byte		prealarm_time;
	byte 	source_id;
	short 	ch;
	int 		time;
	byte 	event_type;
	byte 	hdd_id;
	byte 	reserved;
	boolean 	with_log;
}

/*
 * Has the same fields as _LOG_LIST_DATA_ without reserved and with_log, and adds a chs_hi short.
 */
package velvitro.tw.com.auviss;

class _LOG_LIST_DATA_TS_ {
    int 	node_id;
    byte 	prealarm_time;
    byte 	source_id;
    short 	ch;
    short 	chs_hi;
    int	 	time;
    byte 	event_type;
    byte 	hdd_id;


}

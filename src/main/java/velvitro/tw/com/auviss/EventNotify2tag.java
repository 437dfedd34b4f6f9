/*
 * Holds video-loss, motion, alarm and alarmEx values with change masks, an alarmEx-support byte,
 * HDD-failure fields, a timestamp and 116 reserved bytes.
 */
package velvitro.tw.com.auviss;

class EventNotify2tag {
    short vloss_value;
    short motion_value;
    short alarm_value;
    short alarmEx_value;
    short vloss_changed_mask;
    short motion_changed_mask;
    short alarm_changed_mask;
    short alarmEx_change_mask;
    byte is_alarmEx_support;
    long hdds_failed;
    long hdds_fail_changed_mask;
    short year;
    byte mon;
    byte day;
    byte hour;
    byte min;
    byte sec;
    byte[] reserved = new byte[116];
};

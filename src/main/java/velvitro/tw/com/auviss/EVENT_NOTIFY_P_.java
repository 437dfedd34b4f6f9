/*
 * Holds alarm, motion, video-loss and alarmEx words each with a changed mask, HDD-failure fields,
 * a timestamp and an untyped gc_ptr.
 */
package velvitro.tw.com.auviss;

class EVENT_NOTIFY_P_
{
    short alarm;
    short alarm_changed_mask;
    short motion;
    short motion_changed_mask;
    short vloss;
    short vloss_changed_mask;
    short alarmEx;
    short alarmEx_changed_mask;
    long hdds_failed;
    long hdds_fail_changed_mask;
    short year;
    byte mon;
    byte day;
    byte hour;
    byte min;
    byte sec;

    Object gc_ptr;
};

/*
 * Holds video-loss, motion and alarm values with their change masks.
 */
package velvitro.tw.com.auviss;

class EventNotifytag {
    short vloss_value;
    short motion_value;
    short alarm_value;
    short vloss_changed_mask;
    short motion_changed_mask;
    short alarm_changed_mask;
};

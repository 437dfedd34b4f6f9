/*
 * Holds start and end day, month and hour as bytes.
 */
package velvitro.tw.com.auviss;

class DST_Tag {
    byte s_day;
    byte s_month;
    byte s_hour;
    byte e_day;
    byte e_month;
    byte e_hour;
};

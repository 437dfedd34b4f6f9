package velvitro.tw.com.auviss;

class my_tm {
    int     tm_sec;         /* seconds after the minute - [0,59] */
    int     tm_min;         /* minutes after the hour - [0,59] */
    int     tm_hour;        /* hours since midnight - [0,23] */
    int     tm_mday;        /* day of the month - [1,31] */
    int     tm_mon;         /* months since January - [0,11] */
    /**
     * tm_year counts from 1900 and tm_mon counts from 0, so January is 0.
     */
    int     tm_year;        /* years since 1900 */
    int     tm_wday;        /* days since Sunday - [0,6] */
    int     tm_yday;        /* days since January 1 - [0,365] */
    int     tm_isdst;       /* daylight savings time flag */

}

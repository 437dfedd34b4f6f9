/*
 * Groups hour and minute offsets, a DST flag with its DST_Tag record, an index byte and a format
 * byte.
 */
package velvitro.tw.com.auviss;

class TZone_Tag {
        short               offset_hour;
        short               offset_min;          
        boolean             isDSTEnable;
        DST_Tag             dst = new DST_Tag();
        byte                index;
        byte                dateTimeFormat;

}

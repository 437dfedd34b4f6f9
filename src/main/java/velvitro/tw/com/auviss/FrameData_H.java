/*
 * Holds shared constants: a frame identifier with its field lengths, and status bit masks.
 */
package velvitro.tw.com.auviss;

interface FrameData_H
{
    String FRAME_ID = "pteeeld";
    int FRAME_ID_LEN = 8;
    int TAG_TITLE_LEN = 9;
    int BIT_MOTION_ON = 0x01;
    int BIT_VLOSS = 0x02;
    int BIT_ALARM_ON = 0x04;
}

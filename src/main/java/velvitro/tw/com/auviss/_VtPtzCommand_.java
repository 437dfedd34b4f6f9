/*
 * A PTZ command made of a channel, an action code and one parameter, all stored as shorts.
 */
package velvitro.tw.com.auviss;

class _VtPtzCommand_
{
    short    Ch ;
    short    act_code ;
    short    param ;
}

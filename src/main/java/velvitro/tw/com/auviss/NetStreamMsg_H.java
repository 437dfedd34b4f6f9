/*
 * Sets MaxMsgLen to 16 * 1024 = 16384, the size of Message_Tag's parameter buffer.
 */
package velvitro.tw.com.auviss;

interface NetStreamMsg_H {
	int MaxMsgLen = 16 * 1024;
}

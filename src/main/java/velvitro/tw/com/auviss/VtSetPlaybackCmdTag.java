/*
 * Holds the nMedia and cmd integers with no behaviour.
 */
package velvitro.tw.com.auviss;

class VtSetPlaybackCmdTag {
	int nMedia;
	int cmd;
}

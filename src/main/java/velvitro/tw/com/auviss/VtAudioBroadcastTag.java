/*
 * Carries a single integer command value and nothing else.
 */
package velvitro.tw.com.auviss;

class VtAudioBroadcastTag {
	int icmd;
}

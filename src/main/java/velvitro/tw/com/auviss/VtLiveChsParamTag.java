/*
 * Holds the liveChs and liveAuds values with no behaviour.
 */
package velvitro.tw.com.auviss;

class VtLiveChsParamTag {
	int liveChs;
	int liveAuds;
}

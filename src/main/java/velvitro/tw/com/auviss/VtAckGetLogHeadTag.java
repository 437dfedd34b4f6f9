/*
 * Plain holder for an event flag and a read count.
 */
package velvitro.tw.com.auviss;

class VtAckGetLogHeadTag {
	boolean isEvent;
	int readNumber;
}

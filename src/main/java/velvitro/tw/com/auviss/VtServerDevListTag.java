/*
 * A count and an array of server device records, not allocated here.
 */
package velvitro.tw.com.auviss;

class VtServerDevListTag {
	int num;
	VtServerDevTag[] sdev;
}

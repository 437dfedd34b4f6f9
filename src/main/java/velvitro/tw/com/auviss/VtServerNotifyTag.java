/*
 * A type, a 4-char address, an 81-char name and 32 reserved ints.
 */
package velvitro.tw.com.auviss;

class VtServerNotifyTag {
	int type;
	char[] dev_ip_addr;
	char[] dev_name;//81
	int[] reserved;
		
	VtServerNotifyTag() {
		dev_ip_addr = new char[4];
		dev_name = new char[81];
		reserved = new int[32];
	}
}

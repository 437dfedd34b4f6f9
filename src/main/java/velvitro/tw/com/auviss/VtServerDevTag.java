/*
 * BYTES_SIZE 135 is 15 + 15 + 4 + 81 + 2 + 2 + 16, counting each char as one byte.
 */
package velvitro.tw.com.auviss;

class VtServerDevTag{
	static final int BYTES_SIZE = 135;
	
	char[] name;
	char[] pwd;
	byte[] dev_ip_addr;
	char[] dev_name;
	short data_port;
	short ctrl_port;
	char[] resecved;
	
	VtServerDevTag() {
		name = new char[15];
		pwd = new char[15];
		dev_ip_addr = new byte[4];
		dev_name = new char[81];
		resecved = new char[16];
	}
}

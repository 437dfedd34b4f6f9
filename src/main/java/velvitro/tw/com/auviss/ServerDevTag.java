package velvitro.tw.com.auviss;

/**
 * Child device a server message is for, 85 bytes on the wire: a 4-byte magic number and an
 * 81-char name.
 */
class ServerDevTag {
	int magic_no;
	char[] name;
	
	ServerDevTag() {
		name = new char[81];
	}
}

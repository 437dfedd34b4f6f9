package velvitro.tw.com.auviss;

/**
 * One account record of the auth block, 31 bytes on the wire: 15 username, 15 password, 1 level.
 */
class AuthData_Tag {
	byte[] username;
	byte[] password;
	byte level;
	
	/**
	 * Username and password buffers are fixed at 15 bytes each.
	 */
	AuthData_Tag(){
		username = new byte[15];
		password = new byte[15];
	}
}

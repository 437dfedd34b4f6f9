package velvitro.tw.com.auviss;

/**
 * Plain holder with no constructor; every field starts at zero.
 */
class VtSendPtzKeyTag {
	short ch;///< Channel index to send the PTZ command to.
	byte keyState;///< Describe if the key has been pressed or released.
	short keyCode;///< The code associated with the direction key.
	int param;
}

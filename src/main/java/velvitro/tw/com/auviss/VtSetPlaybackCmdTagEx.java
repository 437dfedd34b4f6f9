/*
 * Playback command with media index, seven reserved ints, speed and two shorts; clear zeroes every
 * field, filling the reserved array in place.
 */
package velvitro.tw.com.auviss;

import java.util.Arrays;

class VtSetPlaybackCmdTagEx {
	int nMedia; ///< Media index
	int cmd; ///< Playback command
	int[] reserved;
    int speed;
    short wUnit;
	short wValue;
	
	VtSetPlaybackCmdTagEx() {
		reserved = new int[7];
	}
	
	public void clear()
	{
		nMedia = 0;
		cmd = 0;
		speed = 0;
		wUnit = 0;
		wValue = 0;
		Arrays.fill(reserved, 0);
	}
}

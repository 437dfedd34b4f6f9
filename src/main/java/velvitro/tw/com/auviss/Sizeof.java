package velvitro.tw.com.auviss;

/**
 * Byte size of a value as the app puts it on the wire: packed, little-endian, in the widths the
 * Converter methods write (Bool2ByteLH 1, Short2ByteLH 2, Int2ByteLH 4, Long2ByteLH 8). A byte
 * array counts its length. The struct overloads return a constant and never look at the argument,
 * which may be null.
 */
final class Sizeof {

	private Sizeof() {
	}

	static int sizeof(boolean v) {
		return 1;
	}

	static int sizeof(byte v) {
		return 1;
	}

	static int sizeof(short v) {
		return 2;
	}

	static int sizeof(int v) {
		return 4;
	}

	static int sizeof(long v) {
		return 8;
	}

	static int sizeof(byte[] v) {
		return v.length;
	}

	/**
	 * wVLoss, wMotion, wAI, wAO, wHDDStatus: 5 shorts = 10, the old poll-status reply.
	 */
	static int sizeof(EventStatusTag v) {
		return 10;
	}

	/**
	 * version 4 + sub_version 1 + reserved 1 = 6, the poll request.
	 */
	static int sizeof(GetStatusTag v) {
		return 6;
	}

	/**
	 * icmd 4.
	 */
	static int sizeof(VtAudioBroadcastTag v) {
		return 4;
	}

	/**
	 * time 4 + node_id 4 + ch 2 + event_type, source_id, hdd_id, prealarm_time, with_log,
	 * reserved 1 each = 16, one event log entry.
	 */
	static int sizeof(_LOG_LIST_DATA_ v) {
		return 16;
	}

	/**
	 * 9 ints = 36.
	 */
	static int sizeof(my_tm v) {
		return 36;
	}

	/**
	 * Time 4 + Type 2 + reserved 2 = 8, one system log entry.
	 */
	static int sizeof(_Log_ v) {
		return 8;
	}

	/**
	 * isEvent 1 + readNumber 4 = 5.
	 */
	static int sizeof(VtAckGetLogHeadTag v) {
		return 5;
	}

	/**
	 * isEvent 1 + readNumber 4 + isReset 1 + eventType 1 + srcId 4 + alarm_srcId 4 + actType 4,
	 * with reserved counted as a 4-byte reference = 23. GetLog sends sizeof(tag) +
	 * sizeof(reserved) - 4 = 23 + 16 - 4 = 35, the bytes it writes.
	 */
	static int sizeof(VtGetLog2Tag v) {
		return 23;
	}

	/**
	 * s_day, s_month, s_hour, e_day, e_month, e_hour: 6 bytes.
	 */
	static int sizeof(DST_Tag v) {
		return 6;
	}

	/**
	 * keyState 1 + keyCode 2 + ch 2 + param 4 = 9.
	 */
	static int sizeof(VtSendPtzKeyTag v) {
		return 9;
	}

	/**
	 * PtzCompany 32 + CsLen 1 + IdLen 1 + IdMax 2 + IdMin 2 + PtzModel 32 + BaudRate 4 +
	 * DataBits, Parity, StopBits 3 + Capacity 4 + 10 speed/turbo/preset bytes + NumOfPreset 2 =
	 * 93. BaudRate and Capacity are 4-byte values held in Java longs.
	 */
	static int sizeof(_VtPtzModel_ v) {
		return 93;
	}

	/**
	 * NumOfPtz 2 + 20 models of 93 = 1862.
	 */
	static int sizeof(_VtPtzInfo_ v) {
		return 1862;
	}

	/**
	 * Language table (numOfLang 4 + 25 shorts = 54) + PTZ table 1862 + POS table (NumOfPOS 4 + 32
	 * models of 32 one-byte chars + id 4 + BaudRate 4 + 3 one-byte chars = 1380) = 3296.
	 */
	static int sizeof(VtInfoTable1Tag v) {
		return 3296;
	}

	/**
	 * Four serials of 7 one-byte chars + four protection keys of 5 + reserved 4 = 52.
	 */
	static int sizeof(VtGetSPInfoTag v) {
		return 52;
	}
}

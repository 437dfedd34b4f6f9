/*
 * Holds a fixed 32-byte audio packet header, and both the constructor and any later call to Init
 * set every field to preset values.
 */
package velvitro.tw.com.auviss;

class _AUDIO_PES_HEADER_  {

    /**
     * Field initializers run before this body, so the arrays already exist when Init writes into
     * them.
     */
    _AUDIO_PES_HEADER_(){
        Init();
    }
    public void Init()
    {
        // 0x00 0x00 0x01 is the start-code prefix that opens an MPEG PES packet.
        prefix[0] = 0;  prefix[1] = 0;  prefix[2] = 1;
        strm_id = (byte)0xc0;
        strm_len = 0;
        reserved1[0] = (byte)0x87;   reserved1[1] = (byte)0xc1;   reserved1[2] = 0x17;
        pts_32_30 = 0x31; pts_29_15 = 0; pts_14_0 = 0; dts_32_30 = 0; dts_29_15 = 0; dts_14_0 = 0;
        reserved2[0] = 0x0f; reserved2[1] = (byte)0x8b;   reserved2[2] = (byte)0x80;   reserved2[3] = 24;
        reserved2[4] = 64;   reserved2[5] = (byte)0x80;   reserved2[6] = 24;  reserved2[7] = 64;   reserved2[8]= 3;
        format_tag = 17;
        channels = 1;
        reserved3[0]= (byte)0xff; reserved3[1]= (byte)0xff;
    }

	byte[] prefix = new byte[3];
	byte strm_id;
	short strm_len;
    byte[] reserved1 = new byte[3];
	byte pts_32_30;
	short pts_29_15;
	short pts_14_0;
	byte dts_32_30;
	short dts_29_15;
	short dts_14_0;
	byte[] reserved2 = new byte[9];
	byte format_tag;
	byte channels;
	byte[] reserved3 = new byte[2];

	/**
	 * The fields sum to this: 3+1+2+3+1+2+2+1+2+2+9+1+1+2 = 32 bytes.
	 */
	static final int  BYTES_SIZE	= 32;
}

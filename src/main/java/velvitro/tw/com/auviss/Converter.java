package velvitro.tw.com.auviss;

import java.io.UnsupportedEncodingException;

/**
 * Byte-order helpers. The readers expect offset plus the value width to fit inside the array;
 * otherwise they throw ArrayIndexOutOfBoundsException.
 */
class Converter {
    /*Convert boolean to byte array by the Little-Endian Host format*/
    public static byte[] Bool2ByteLH(boolean n){ //1 byte
        byte b[] = new byte[1];
        b[0] = (byte) (n?0x01:0);
        return b;
    }
    /*Convert int to byte array by the Little-Endian Host format*/
    public static byte[] Int2ByteLH(int n){ //4 bytes
        // Low byte first, e.g. 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        byte b[] = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte)((n >> 8) & 0xff);
        b[2] = (byte)((n >> 16) & 0xff);
        b[3] = (byte)((n >> 24) & 0xff);
        return b;
    }
    /*Convert short to byte array by the Little-Endian Host format*/
    public static byte[] Short2ByteLH(short n){ //2 bytes
        byte b[] = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte)((n >> 8) & 0xff);
        return b;
    }
    /*Convert short to byte array by the Big-Endian Host format*/
    public static byte[] Short2ByteHL(short n){ //2 bytes
        // High byte first, e.g. 0x1234 becomes {0x12, 0x34}.
        byte b[] = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte)((n >> 8) & 0xff);
        return b;
    }
    /*Convert long to byte array by the Little-Endian Host format*/
    public static byte[] Long2ByteLH(long n){ //8 bytes
        byte b[] = new byte[8];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte)((n >> 8) & 0xff);
        b[2] = (byte)((n >> 16) & 0xff);
        b[3] = (byte)((n >> 24) & 0xff);
        b[4] = (byte)((n >> 32) & 0xff);
        b[5] = (byte)((n >> 40) & 0xff);
        b[6] = (byte)((n >> 48) & 0xff);
        b[7] = (byte)((n >> 56) & 0xff);
        return b;
    }
    /*Convert byte array to boolean by the Little-Endian Host format*/
    public static boolean byteArray2Boolean(byte[] b, int offset) {
        boolean returnvalue=false;
        int value = 0;
        // Only bit 0 counts, so a byte of 0x02 reads as false.
        value += (b[offset] & 0x01) << 0;
        if(value!=0) returnvalue=true;
        return returnvalue;
    }
    /*Convert byte array to int by the Little-Endian Host format*/
    public static int byteArray2Int(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            // Masking each byte with 0xFF stops sign extension; {0xFF, 0xFF, 0xFF, 0xFF} still
            // gives -1.
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }
    /*Convert byte array to short by the Little-Endian Host format*/
    public static short byteArray2Short(byte[] b, int offset) {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            int shift = i * 8;
            // The compound += narrows the sum back to short, so {0xFF, 0xFF} gives -1.
            value += (b[i + offset] & 0x00FF) << (shift);
        }
        return value;
    }
    /*Convert byte array to String by the Little-Endian Host format*/
    public static String convertByteArrayToString(byte[] byteArray, int offset) {//byte to String
        int  string_len = 0;
        // Here offset is the maximum length read from index 0. The scan stops at the first zero
        // byte, and the default charset decodes the text.
        for(int i = 0; i < offset && byteArray[i] != 0x00; i++,string_len++);
        String value = new String(byteArray, 0, string_len);
        return value;
    }
    /*Convert byte array to String by the Little-Endian Host format and decode it with the given charset*/
    public static String convertByteArrayToString(byte[] byteArray, int offset, String encode_str) {//byte to String
        String value = "";
        int  string_len = 0;
        for(int i = 0; i < offset && byteArray[i] != 0x00; i++,string_len++);
        try {
            // An empty charset name returns "". An unsupported name logs the exception and also
            // returns "". A null name throws NullPointerException.
            if(!encode_str.equals(""))
                value = new String(byteArray,0,string_len,encode_str);
        } catch (UnsupportedEncodingException e) { e.printStackTrace();}
        // Strips a fixed character pair from the decoded text.
        return value.replaceAll("\u5699\uFFFD","");
    }
    /*Convert byte array to char array by the Little-Endian Host format*/
    public static char[] convertByteArrayToCharArray(byte[] byteArray, int offset, int size) {//byte to char array
        int  string_len = 0;
        // Reads at most size bytes starting at offset and stops at the first zero byte.
        for(int i = offset; i < offset + size && byteArray[i] != 0x00; i++,string_len++);
        char[] value = (new String(byteArray,offset,string_len)).toCharArray();
        return value;
    }
};

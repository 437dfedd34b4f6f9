/*
 * Checks the Converter helpers that turn numbers and strings into bytes and back. Numbers are
 * written low byte first unless the method name ends in HL. Strings are cut at the first zero byte
 * or at the given length, whichever comes first.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;

import org.junit.Test;

/** The little-endian conversions that every DVR message is built and read with. */
public class ConverterTest {
    @Test
    public void numbersRoundTripLowByteFirst() {
        // 0x12345678 written low byte first gives 78 56 34 12, and -2 survives a round trip
        // unchanged.
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, Converter.Int2ByteLH(0x12345678));
        assertEquals(-2, Converter.byteArray2Int(Converter.Int2ByteLH(-2), 0));
        byte[] framed = new byte[6];
        // The short is placed at offset 3 of a larger buffer, proving that the reader honours its
        // offset argument.
        System.arraycopy(Converter.Short2ByteLH((short) 0xBEEF), 0, framed, 3, 2);
        assertEquals((short) 0xBEEF, Converter.byteArray2Short(framed, 3));
        assertArrayEquals(new byte[] {0x12, 0x34}, Converter.Short2ByteHL((short) 0x1234));
        // Index 7 of a low-first long is its top byte, 0x01, which equals the value shifted right
        // by 56.
        assertEquals(0x0102030405060708L >>> 56, Converter.Long2ByteLH(0x0102030405060708L)[7]);
        assertTrue(Converter.byteArray2Boolean(Converter.Bool2ByteLH(true), 0));
        // A byte of 2 reads as false, so not every nonzero byte counts as true.
        assertFalse(Converter.byteArray2Boolean(new byte[] {0x02}, 0));
    }

    @Test
    public void stringsStopAtTheFirstZeroOrTheLimit() {
        byte[] name = {'d', 'v', 'r', 0, 'x', 'y'};
        assertEquals("dvr", Converter.convertByteArrayToString(name, 6));
        assertEquals("dv", Converter.convertByteArrayToString(name, 2));
        assertEquals("dvr", Converter.convertByteArrayToString(name, 6, "UTF-8"));
        // An empty encoding name yields an empty string rather than the text.
        assertEquals("", Converter.convertByteArrayToString(name, 6, ""));
        // Reads two characters from offset 4, past the zero at offset 3, giving "xy".
        assertArrayEquals("xy".toCharArray(), Converter.convertByteArrayToCharArray(name, 4, 2));
    }
}

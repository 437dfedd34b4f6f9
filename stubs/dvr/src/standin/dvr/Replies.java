/*
 * Part of the stand-in DVR (see StandInDvr): the reply bodies and data blocks, laid out at the
 * offsets the app reads them from, filled from the stand-in's Settings.
 */
package standin.dvr;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;

final class Replies {
    private Replies() {
    }

    /** Reply 82 to a login: status, user level, NTSC flag, resolution. */
    static byte[] login(boolean ok) {
        // The app takes status 0 with level 0xFF as a refused login (error 0xA000, its login-failed
        // message); a nonzero status would only show as a generic connect failure.
        return ok ? new byte[]{0, 2, 1, 0} : new byte[]{0, (byte) 0xFF, 1, 0};
    }

    /** Reply 127, the 141-byte extended system info. */
    static byte[] sysInfo(StandInDvr.Settings s) {
        byte[] b = new byte[141];
        Bytes.putText(b, 1, 20, s.model);
        Bytes.putText(b, 21, 30, s.serial);
        Bytes.putShort(b, 51, 0x0100);          // hardware version
        Bytes.putShort(b, 53, 0x0102);          // software version
        b[55] = (byte) s.cameras;
        b[56] = 0;                              // audio inputs
        b[57] = 0;                              // alarm inputs
        b[58] = 0;                              // alarm outputs
        b[59] = (byte) s.cameras;               // encoders
        b[60] = 0;                              // decoders
        b[61] = 0;                              // TV system
        b[62] = (byte) s.customCode;
        Bytes.putInt(b, 63, s.customCode);
        Bytes.putInt(b, 67, 0x0100);
        Bytes.putInt(b, 71, 0x0102);
        Bytes.putInt(b, 75, s.rtsp ? 0x80 : 0); // additional fields: 0x80 = RTSP supported
        return b;
    }

    /** Reply 124 to a poll: the 69-byte status ("2.01"), nothing alarmed, the playback state. */
    static byte[] pollStatus(int pbState) {
        byte[] b = new byte[69];
        Bytes.putShort(b, 11, 2);               // version
        Bytes.putInt(b, 25, pbState);           // 0 stop, 1 play
        return b;
    }

    /** Share memory 10: system data, 100 bytes (time sync, time zone, DST, date format, language). */
    static byte[] sysData(StandInDvr.Settings s) {
        byte[] b = new byte[100];
        b[66] = (byte) s.tzIndex;
        Bytes.putShort(b, 67, s.tzOffsetMinutes / 60);
        Bytes.putShort(b, 69, s.tzOffsetMinutes % 60);
        b[71] = (byte) (s.dst ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            b[72 + i] = (byte) s.dstRule[i];
        }
        return b;
    }

    /** Share memory 5: the user table, 18 x (name 15, password 15, level 1) + default login. */
    static byte[] auth(StandInDvr.Settings s) {
        byte[] b = new byte[559];
        Bytes.putText(b, 0, 15, s.user);
        Bytes.putText(b, 15, 15, s.password);
        b[30] = 2;
        return b;
    }

    /** Share memory 13: cameras, 4-byte head and 32 records of 28 bytes. */
    static byte[] cameras(StandInDvr.Settings s, int sizeCode) {
        byte[] b = new byte[900];
        b[0] = (byte) sizeCode;
        for (int ch = 0; ch < 32; ch++) {
            int r = 4 + ch * 28;
            b[r] = (byte) ch;
            if (ch < s.cameras) {
                Bytes.putText(b, r + 1, 9, s.cameraName(ch));
                b[r + 10] = (byte) sizeCode;
                b[r + 13] = 4;                  // quality
                b[r + 14] = (byte) s.fps;       // pre-alarm IPS
                b[r + 15] = (byte) s.fps;
                b[r + 16] = (byte) s.fps;
                b[r + 24] = 0x01;               // installed
            }
        }
        return b;
    }

    /** Additional share memory 66 (network extra), with the 12-byte head (count, id, length). */
    static byte[] networkEx(StandInDvr.Settings s) {
        byte[] b = new byte[12 + 454];
        Bytes.putInt(b, 0, 1);
        Bytes.putInt(b, 4, 66);
        Bytes.putInt(b, 8, 454);
        Bytes.putText(b, 12, 17, s.dvrName);
        Bytes.putShort(b, 434, 21);             // ftp port
        Bytes.putShort(b, 436, 25);             // smtp port
        b[463] = (byte) (s.pushStatus == -1 ? 0 : 1);
        return b;
    }

    /** A $GPRMC sentence for the position in the settings at the given time, NUL-padded to 100. */
    static byte[] gpsSentence(double lat, double lon, long epochMillis) {
        ZonedDateTime t = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC);
        String body = String.format(Locale.ROOT, "GPRMC,%02d%02d%02d.00,A,%s,%s,%s,%s,0.0,0.0,%02d%02d%02d,,,A",
                t.getHour(), t.getMinute(), t.getSecond(),
                nmea(Math.abs(lat), 2), lat < 0 ? "S" : "N",
                nmea(Math.abs(lon), 3), lon < 0 ? "W" : "E",
                t.getDayOfMonth(), t.getMonthValue(), t.getYear() % 100);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        byte[] b = new byte[100];
        Bytes.putText(b, 0, 99, String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum));
        return b;
    }

    /** Degrees as NMEA (d)ddmm.mmmm. */
    private static String nmea(double deg, int degDigits) {
        int d = (int) deg;
        double m = (deg - d) * 60;
        return String.format(Locale.ROOT, "%0" + degDigits + "d%07.4f", d, m);
    }
}

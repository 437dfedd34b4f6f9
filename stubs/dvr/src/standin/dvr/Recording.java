/*
 * Part of the stand-in DVR (see StandInDvr): what it has recorded, made up from its Settings and its
 * clock at start. Video covers Settings.recordFrom up to the start (or up to Settings.recordEnd);
 * one event every Settings.eventMinutes back from that end, on its channels in turn, alarm, motion
 * and video loss in turn; a system log of its user's log-ins and log-outs and of power-ons.
 */
package standin.dvr;

import java.util.ArrayList;
import java.util.List;

final class Recording {
    static final int ALARM = 2;
    static final int MOTION = 4;
    static final int VIDEO_LOSS = 8;
    private static final int[] EVENT_TYPES = {ALARM, MOTION, VIDEO_LOSS};
    /** System log types as the app reads them: 39 = user 1 logs in, 97 = user 1 logs out, 2 = power on. */
    private static final int[] SYSTEM_TYPES = {39, 97, 2};

    private final StandInDvr.Settings s;
    /** Recorded video, epoch ms. */
    final long start;
    final long end;

    Recording(StandInDvr.Settings s, long clock) {
        this.s = s;
        end = s.recordEnd != 0 ? s.recordEnd : clock;
        start = s.recordFrom;
    }

    boolean recorded(long time) {
        return time >= start && time < end;
    }

    /** The events whose type is in the mask, newest first: {time (epoch s), channel, type, number}. */
    List<int[]> events(int mask) {
        List<int[]> list = new ArrayList<>();
        for (int i = 0; i < s.events; i++) {
            int type = EVENT_TYPES[i % 3];
            if ((mask & type) != 0) {
                list.add(new int[]{(int) (end / 1000 - (i + 1) * s.eventMinutes * 60L), i % s.cameras, type, i});
            }
        }
        return list;
    }

    /** 16-byte event entries: time, node id, channel, type, source, disk, pre-alarm, with log, reserved. */
    byte[] eventEntries(List<int[]> events, int from, int n) {
        byte[] b = new byte[16 * n];
        for (int i = 0; i < n; i++) {
            int[] e = events.get(from + i);
            Bytes.putInt(b, 16 * i, e[0]);
            Bytes.putInt(b, 16 * i + 4, e[3]);
            Bytes.putShort(b, 16 * i + 8, e[1]);
            b[16 * i + 10] = (byte) e[2];
        }
        return b;
    }

    /** 8-byte system entries: time, type, sub-data; one every 15 minutes back from the end. */
    byte[] systemEntries(int from, int n) {
        byte[] b = new byte[8 * n];
        for (int i = 0; i < n; i++) {
            int k = from + i;
            Bytes.putInt(b, 8 * i, (int) (end / 1000 - (k + 1) * 15 * 60L));
            Bytes.putShort(b, 8 * i + 4, SYSTEM_TYPES[k % 3]);
        }
        return b;
    }
}

/*
 * Part of the stand-in DVR (see StandInDvr): one app connection, i.e. its control socket, the data
 * socket that joins it after STREAM_CONNECT, and the live stream sent on that data socket.
 *
 * Control frames both ways: bAck (1 byte), message id (2, LE), body length (4, LE), body.
 * Each reply is written with a single write(), because the app reads by available() and loses
 * bytes when a message arrives in pieces.
 */
package standin.dvr;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Session {
    // Requests from the app (ids as the app sends them).
    static final int DATA_RECV_ACK = 2;
    static final int LOGIN = 3;
    static final int GET_SHARE_MEM = 5;
    static final int GET_ADDITIONAL_SHARE_MEMS = 17;
    static final int CHANGE_PLAYING_CHANNEL = 20;
    static final int SET_EXTRA_V_STREAM = 40;
    static final int POLL_STATUS = 45;
    static final int GET_LOG = 53;
    static final int GET_SYS_INFO = 48;
    static final int OPEN_PLAYBACK = 54;
    static final int CLOSE_PLAYBACK = 55;
    static final int SET_PLAYBACK_CMD = 57;
    static final int STREAM_CONNECT = 58;
    static final int STREAM_DISCONNECT = 59;
    static final int SET_LIVE_CHANNEL = 60;
    static final int REGISTER_ALARM_NOTIFY = 66;
    static final int UNREGISTER_ALARM_NOTIFY = 67;
    static final int GET_ALARM_NOTIFY_STATUS = 68;
    static final int AUDIO_BROADCAST = 11;
    // Replies.
    static final int ACK_LOGIN = 82;
    static final int ACK_GET_SHARE_MEM = 84;
    static final int ACK_GET_ADDITIONAL_SHARE_MEMS = 97;
    static final int ACK_POLL_STATUS = 124;
    static final int ACK_GET_SYS_INFO = 127;
    static final int ACK_GET_LOG = 132;
    static final int ACK_OPEN_PLAYBACK = 133;
    static final int ACK_CLOSE_PLAYBACK = 134;
    static final int ACK_SET_PLAYBACK_CMD = 136;
    static final int ACK_STREAM_CONNECT = 137;
    static final int ACK_REGISTER_ALARM_NOTIFY = 147;
    static final int ACK_UNREGISTER_ALARM_NOTIFY = 148;
    static final int ACK_GET_ALARM_NOTIFY_STATUS = 149;
    static final int ACK_AUDIO_BROADCAST = 90;

    private static final int MAX_BODY = 1 << 20;
    private static final int PKT_HEAD = 28;
    private static final int FRAME_HEAD = 92;
    private static final int PES_BLOCK = 32;

    private final StandInDvr dvr;
    private final StandInDvr.Settings s;
    private final Socket ctrl;
    private final OutputStream ctrlOut;
    private final Object writeLock = new Object();

    private volatile boolean open = true;
    private boolean loggedIn;
    /** Between STREAM_CONNECT and its reply: replies are held back, since the app drops them then. */
    private boolean awaitingData;
    private final List<byte[]> held = new ArrayList<>();

    private volatile Socket data;
    private Thread streamer;
    private volatile boolean extraStream;
    private volatile int liveChs;
    /** Audio channels the app asked for; no audio is sent yet. */
    private volatile int liveAuds;
    /** The open playback: its channels, and the recording time (epoch ms) it has reached. */
    private volatile int pbChs;
    private volatile long pbTime;
    /** The play state the poll reports: 0 stop, 1 play, 2 pause. */
    private volatile int pbState;
    /** Recording time (ms) each sent frame moves on: negative backwards. */
    private volatile long pbStep;
    /** First entry of the log page last sent, event log and system log. */
    private int eventFrom;
    private int systemFrom;
    private int sendNo;

    Session(StandInDvr dvr, Socket ctrl) throws IOException {
        this.dvr = dvr;
        this.s = dvr.settings();
        this.ctrl = ctrl;
        ctrl.setTcpNoDelay(true);
        this.ctrlOut = ctrl.getOutputStream();
    }

    /** Reads control messages until the app or the stand-in closes the connection. */
    void run() {
        try {
            DataInputStream in = new DataInputStream(ctrl.getInputStream());
            byte[] head = new byte[7];
            while (open) {
                in.readFully(head);
                int id = (head[1] & 0xff) | (head[2] & 0xff) << 8;
                int len = Bytes.getInt(head, 3);
                if (len < 0 || len > MAX_BODY) {
                    throw new IOException("bad body length " + len + " for message " + id);
                }
                byte[] body = new byte[len];
                in.readFully(body);
                handle(id, body);
            }
        } catch (EOFException e) {
            // the app closed the connection
        } catch (IOException e) {
            if (open) {
                StandInDvr.log("control connection ended: " + e.getMessage());
            }
        } finally {
            close(false);
        }
    }

    private void handle(int id, byte[] body) throws IOException {
        if (!loggedIn && id != LOGIN) {
            StandInDvr.log("message " + id + " before login ignored");
            return;
        }
        switch (id) {
            case LOGIN:
                onLogin(body);
                break;
            case SET_EXTRA_V_STREAM:
                extraStream = body.length > 0 && body[0] == 1;
                break;
            case GET_SYS_INFO:
                reply(ACK_GET_SYS_INFO, Replies.sysInfo(s));
                break;
            case STREAM_CONNECT:
                onStreamConnect();
                break;
            case STREAM_DISCONNECT:
                stopStream();
                break;
            case POLL_STATUS:
                reply(ACK_POLL_STATUS, pollWithAlarms(Replies.pollStatus(pbState)));
                break;
            case OPEN_PLAYBACK:
                onOpenPlayback(body);
                break;
            case SET_PLAYBACK_CMD:
                onPlaybackCmd(body);
                break;
            case GET_LOG:
                onGetLog(body);
                break;
            case CLOSE_PLAYBACK:
                pbChs = 0;
                pbState = 0;
                reply(ACK_CLOSE_PLAYBACK, new byte[]{0});
                break;
            case GET_SHARE_MEM:
                onGetShareMem(body);
                break;
            case GET_ADDITIONAL_SHARE_MEMS:
                onGetAdditionalShareMems(body);
                break;
            case GET_ALARM_NOTIFY_STATUS:
            case REGISTER_ALARM_NOTIFY:
            case UNREGISTER_ALARM_NOTIFY:
                onPushAlarmNotify(id, body);
                break;
            case SET_LIVE_CHANNEL:
                if (body.length >= 8) {
                    liveChs = Bytes.getInt(body, 0);
                    liveAuds = Bytes.getInt(body, 4);
                }
                break;
            case DATA_RECV_ACK:
            case CHANGE_PLAYING_CHANNEL:
                break;
            default:
                if (onControl(id, body)) {
                    break;
                }
                StandInDvr.log("message " + id + " (" + body.length + " bytes) not handled");
                break;
        }
    }

    /** Push-alarm status, registration and unregistration of the phone whose token the body carries. */
    private void onPushAlarmNotify(int id, byte[] body) throws IOException {
        PushAlarms push = dvr.push();
        if (id == GET_ALARM_NOTIFY_STATUS) {
            reply(ACK_GET_ALARM_NOTIFY_STATUS, new byte[]{(byte) push.status(body)});
        } else if (id == REGISTER_ALARM_NOTIFY) {
            reply(ACK_REGISTER_ALARM_NOTIFY, new byte[]{(byte) push.register(body)});
        } else {
            reply(ACK_UNREGISTER_ALARM_NOTIFY, new byte[]{(byte) push.unregister(body)});
        }
    }

    private void onLogin(byte[] body) throws IOException {
        boolean ok = body.length >= 30
                && Arrays.equals(Bytes.field(body, 0, 15), Bytes.field(s.user.getBytes(), 0, 15))
                && Arrays.equals(Bytes.field(body, 15, 15), Bytes.field(s.password.getBytes(), 0, 15));
        loggedIn = ok;
        if (ok) {
            dvr.controls().logins++;
        }
        reply(ACK_LOGIN, Replies.login(ok));
    }

    /**
     * OPEN_PLAYBACK by time: channel mask at 8 (low 16 bits) and 14 (high), then the start as a tm
     * (sec, min, hour, mday, mon-1, year-1900) at 16, in the device's local time. By event (0x80
     * in byte 10): the event's time (epoch s) at 0 and its channel number at 8. A time with no
     * recording is refused (status 1).
     */
    private void onOpenPlayback(byte[] body) throws IOException {
        if (body.length < 40) {
            reply(ACK_OPEN_PLAYBACK, new byte[]{1});
            return;
        }
        long time;
        int chs;
        if ((body[10] & 0x80) != 0) {
            time = (Bytes.getInt(body, 0) & 0xFFFFFFFFL) * 1000;
            chs = 1 << ((body[8] & 0xFF) | (body[9] & 0xFF) << 8);
        } else {
            java.time.LocalDateTime start = java.time.LocalDateTime.of(Bytes.getInt(body, 36) + 1900,
                    Bytes.getInt(body, 32) + 1, Bytes.getInt(body, 28), Bytes.getInt(body, 24),
                    Bytes.getInt(body, 20), Bytes.getInt(body, 16));
            time = start.toEpochSecond(java.time.ZoneOffset.ofTotalSeconds(s.tzOffsetMinutes * 60)) * 1000;
            chs = (body[8] & 0xFF) | (body[9] & 0xFF) << 8 | (body[14] & 0xFF) << 16 | (body[15] & 0xFF) << 24;
        }
        pbState = 0;
        if (!dvr.recording().recorded(time)) {
            pbChs = 0;
            StandInDvr.log("no recording at " + java.time.Instant.ofEpochMilli(time));
            reply(ACK_OPEN_PLAYBACK, new byte[]{1});
            return;
        }
        pbTime = time;
        pbChs = chs;
        StandInDvr.log("playback of channels 0x" + Integer.toHexString(pbChs) + " from "
                + java.time.Instant.ofEpochMilli(time));
        reply(ACK_OPEN_PLAYBACK, new byte[]{0});
    }

    /**
     * SET_PLAYBACK_CMD: cmd at 0 (0 stop, 2 play, 3 pause, 4 fast forward, 5 slow forward, 6 fast
     * backward, 7 slow backward, 9 go back wValue seconds, at 14). Fast is 4 times, slow half the
     * recording's pace. Refused (status 1) with no playback open.
     */
    private void onPlaybackCmd(byte[] body) throws IOException {
        int cmd = body.length >= 4 ? Bytes.getInt(body, 0) : -1;
        long frame = 1000 / s.fps;
        if (pbChs == 0) {
            reply(ACK_SET_PLAYBACK_CMD, new byte[]{1});
            return;
        }
        switch (cmd) {
            case 0: pbState = 0; break;
            case 2: pbStep = frame; pbState = 1; break;
            case 3: pbState = 2; break;
            case 4: pbStep = 4 * frame; pbState = 1; break;
            case 5: pbStep = frame / 2; pbState = 1; break;
            case 6: pbStep = -4 * frame; pbState = 1; break;
            case 7: pbStep = -frame / 2; pbState = 1; break;
            case 9: pbTime -= 1000L * (body.length >= 16 ? (body[14] & 0xFF) | (body[15] & 0xFF) << 8 : 0); break;
            default: break;
        }
        reply(ACK_SET_PLAYBACK_CMD, new byte[]{0});
    }

    /**
     * GET_LOG: isEvent at 0, isReset at 1, action at 2 (1 this page, 2 next older page, 4 newer
     * page), count at 6, event mask at 14. Replies status, isEvent, count and the entries of the
     * page; a page past the last one has no entries and leaves the position where it was.
     */
    private void onGetLog(byte[] body) throws IOException {
        if (body.length < 15) {
            reply(ACK_GET_LOG, new byte[]{1});
            return;
        }
        boolean event = body[0] == 1;
        int act = Bytes.getInt(body, 2);
        int n = Math.max(0, Bytes.getInt(body, 6));
        Recording rec = dvr.recording();
        List<int[]> events = event ? rec.events(body[14] & 0xFF) : null;
        int total = event ? events.size() : s.systemLogs;
        int from = body[1] == 1 ? 0 : event ? eventFrom : systemFrom;
        if (act == 2) {
            from = from + n < total ? from + n : -1;
        } else if (act == 4) {
            from = Math.max(0, from - n);
        }
        int count = from < 0 ? 0 : Math.min(n, total - from);
        if (from >= 0 && event) {
            eventFrom = from;
        } else if (from >= 0) {
            systemFrom = from;
        }
        byte[] entries = count == 0 ? new byte[0]
                : event ? rec.eventEntries(events, from, count) : rec.systemEntries(from, count);
        byte[] b = new byte[6 + entries.length];
        b[1] = (byte) (event ? 1 : 0);
        Bytes.putInt(b, 2, count);
        System.arraycopy(entries, 0, b, 6, entries.length);
        reply(ACK_GET_LOG, b);
    }

    private void onGetShareMem(byte[] body) throws IOException {
        int memId = body.length >= 4 ? Bytes.getInt(body, 0) : -1;
        byte[] block;
        switch (memId) {
            case 5:
                block = Replies.auth(s);
                break;
            case 10:
                block = Replies.sysData(s);
                break;
            case 13:
                block = Replies.cameras(s, dvr.clip(false).sizeCode());
                break;
            default:
                block = null;
                break;
        }
        reply(ACK_GET_SHARE_MEM, status(block));
    }

    private void onGetAdditionalShareMems(byte[] body) throws IOException {
        int count = body.length >= 8 ? Bytes.getInt(body, 0) : 0;
        int memId = count == 1 ? Bytes.getInt(body, 4) : -1;
        reply(ACK_GET_ADDITIONAL_SHARE_MEMS, status(memId == 66 ? Replies.networkEx(s) : null));
    }

    /** Status byte 0 and the block, or status 1 alone when there is no such block. */
    private static byte[] status(byte[] block) {
        if (block == null) {
            return new byte[]{1};
        }
        byte[] b = new byte[1 + block.length];
        System.arraycopy(block, 0, b, 1, block.length);
        return b;
    }

    private void onStreamConnect() {
        synchronized (writeLock) {
            if (data != null) {
                sendNow(ACK_STREAM_CONNECT, new byte[]{0});
                return;
            }
            awaitingData = true;
        }
        dvr.waitForData(this);
    }

    /** Called by the data-port acceptor with the socket the app opened after STREAM_CONNECT. */
    void attachData(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        synchronized (writeLock) {
            if (!open) {
                socket.close();
                return;
            }
            data = socket;
            awaitingData = false;
            sendNow(ACK_STREAM_CONNECT, new byte[]{0});
            for (byte[] frame : held) {
                write(frame);
            }
            held.clear();
            streamer = new Thread(this::stream, "standin-dvr-stream");
            streamer.setDaemon(true);
            streamer.start();
            Thread listener = new Thread(() -> listen(socket), "standin-dvr-talk");
            listener.setDaemon(true);
            listener.start();
        }
    }

    private void reply(int id, byte[] body) throws IOException {
        byte[] frame = frame(id, body);
        synchronized (writeLock) {
            if (awaitingData) {
                held.add(frame);
            } else {
                ctrlOut.write(frame);
            }
        }
    }

    private void sendNow(int id, byte[] body) {
        write(frame(id, body));
    }

    private void write(byte[] frame) {
        try {
            ctrlOut.write(frame);
        } catch (IOException e) {
            close(false);
        }
    }

    private static byte[] frame(int id, byte[] body) {
        byte[] f = new byte[7 + body.length];
        Bytes.putShort(f, 1, id);
        Bytes.putInt(f, 3, body.length);
        System.arraycopy(body, 0, f, 7, body.length);
        return f;
    }

    /**
     * Sends live packets at the clip's frame rate for every channel the app has asked for, and
     * while a playback plays, playback packets (token bit 31) with the recording time.
     */
    private void stream() {
        Socket sock = data;
        int[] position = new int[32];
        int[] pbPosition = new int[32];
        boolean lastExtra = extraStream;
        long start = System.nanoTime();
        try {
            OutputStream out = sock.getOutputStream();
            for (long n = 0; open && data == sock; n++) {
                StandInDvr.Clip clip = dvr.clip(extraStream);
                if (extraStream != lastExtra) {
                    Arrays.fill(position, 0);
                    lastExtra = extraStream;
                }
                int chs = liveChs & mask(s.cameras);
                long now = System.currentTimeMillis();
                for (int ch = 0; ch < 32; ch++) {
                    if ((chs & (1 << ch)) == 0) {
                        position[ch] = 0; // a channel that comes back starts at a key frame
                        continue;
                    }
                    int i = position[ch]++ % clip.h264.units.size();
                    out.write(videoPacket(ch, clip, i, now));
                    if (s.gps != null && i % clip.h264.fps == 0) {
                        out.write(gpsPacket(ch, now));
                    }
                }
                int auds = liveAuds & mask(s.cameras);
                for (int ch = 0; ch < 32; ch++) {
                    if ((auds & (1 << ch)) != 0) {
                        out.write(audioPacket(ch, now));
                    }
                }
                if (pbState == 1 && !dvr.recording().recorded(pbTime)) {
                    pbState = 0; // the end (or the start, backwards) of the recording
                }
                int pbs = pbState == 1 ? pbChs & mask(s.cameras) : 0;
                for (int ch = 0; ch < 32; ch++) {
                    if ((pbs & (1 << ch)) == 0) {
                        pbPosition[ch] = 0;
                        continue;
                    }
                    byte[] p = videoPacket(ch, clip, pbPosition[ch]++ % clip.h264.units.size(), pbTime);
                    Bytes.putInt(p, 8, 0x80000000);
                    out.write(p);
                }
                if (pbs != 0) {
                    pbTime += pbStep;
                }
                long due = start + (n + 1) * 1_000_000_000L / s.fps;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        } catch (IOException | InterruptedException e) {
            // data socket closed
        } finally {
            closeQuietly(sock);
            if (data == sock) {
                data = null;
            }
        }
    }

    private static int mask(int cameras) {
        return cameras >= 32 ? -1 : (1 << cameras) - 1;
    }

    private byte[] videoPacket(int ch, StandInDvr.Clip clip, int i, long now) {
        byte[] au = clip.h264.units.get(i);
        boolean key = clip.h264.idr.get(i);
        int n = au.length;
        // A frame length of exactly 100 would be read as a GPS record, so such a unit gets one
        // trailing zero byte (allowed after a NAL unit in an Annex B stream).
        if (PES_BLOCK + n == 100) {
            n++;
        }
        byte[] p = new byte[PKT_HEAD + FRAME_HEAD + PES_BLOCK + n];
        int f = head(p, ch, 2, key ? 1 : 2, clip.sizeCode(), PES_BLOCK + n, now);
        p[f + 26] = (byte) s.fps;
        p[f + 27] = (byte) s.fps;
        Bytes.putInt(p, f + 64, i);
        // The 32-byte block after the frame head: bytes 19..26 carry the part of the camera title
        // beyond 9 bytes, byte 27 = 0x80 | its length.
        byte[] title = s.cameraName(ch).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (title.length > 9) {
            int extra = Math.min(8, title.length - 9);
            System.arraycopy(title, 9, p, f + FRAME_HEAD + 19, extra);
            p[f + FRAME_HEAD + 27] = (byte) (0x80 | extra);
        }
        System.arraycopy(au, 0, p, f + FRAME_HEAD + PES_BLOCK, au.length);
        return p;
    }

    /** A GPS record: stream type 3, frame type 0x10, 100 bytes of NMEA right after the frame head. */
    private byte[] gpsPacket(int ch, long now) {
        byte[] p = new byte[PKT_HEAD + FRAME_HEAD + 100];
        int f = head(p, ch, 3, 0x10, 0, 100, now);
        System.arraycopy(Replies.gpsSentence(s.gps[0], s.gps[1], now), 0, p, f + FRAME_HEAD, 100);
        return p;
    }

    /** Writes the 28-byte packet head and the 92-byte frame head; returns the frame head's offset. */
    private int head(byte[] p, int ch, int streamType, int frameType, int sizeCode, int frameLength, long now) {
        Bytes.putInt(p, 0, 0xFF5656FF);
        Bytes.putInt(p, 4, p.length - PKT_HEAD);
        Bytes.putInt(p, 8, 0);                      // token: bit 31 clear = live
        Bytes.putInt(p, 12, sendNo++);
        int f = PKT_HEAD;
        Bytes.putText(p, f, 8, "pteeeld");
        p[f + 9] = (byte) ch;
        Bytes.putText(p, f + 11, 9, s.cameraName(ch));
        p[f + 22] = (byte) streamType;
        p[f + 23] = (byte) frameType;
        p[f + 24] = 16;                             // H.264
        p[f + 25] = (byte) sizeCode;
        Bytes.putInt(p, f + 28, frameLength);
        Bytes.putInt(p, f + 40, (int) (now / 1000)); // frame time, epoch seconds
        Bytes.putInt(p, f + 44, (int) (now % 1000));
        Bytes.putInt(p, f + 68, sendNo);
        return f;
    }

    /** STREAM_DISCONNECT: ends the stream, or gives up waiting for the data connection. */
    private void stopStream() {
        synchronized (writeLock) {
            if (awaitingData) {
                awaitingData = false;
                dvr.cancelWait(this);
                for (byte[] frame : held) {
                    write(frame);
                }
                held.clear();
            }
        }
        Socket d = data;
        data = null;
        closeQuietly(d);
    }

    // PTZ, alarms, reboot and talk (AUDIO_BROADCAST and its ACK are above).
    static final int SEND_PTZ_KEY = 13;
    static final int TRIGGER_ALARM_O = 43;
    static final int GET_ALARM_O_STATE = 44;
    static final int REBOOT = 47;
    static final int ACK_GET_ALARM_O_STATE = 123;
    static final int ACK_REBOOT = 126;
    private static final int TALK_PACKET = 1116;
    /** The tone's phase (samples sent) and the encoder's state, per channel. */
    private final long[] toneAt = new long[32];
    private final int[][] toneState = new int[32][2];

    /** The messages of Controls; false for any other id. */
    private boolean onControl(int id, byte[] body) throws IOException {
        Controls c = dvr.controls();
        switch (id) {
            case SEND_PTZ_KEY:
                if (body.length >= 9) {
                    c.ptzKey(body[0], (body[1] & 0xff) | (body[2] & 0xff) << 8,
                            (body[3] & 0xff) | (body[4] & 0xff) << 8, Bytes.getInt(body, 5));
                }
                return true;
            case TRIGGER_ALARM_O:
                if (body.length >= 4) {
                    c.alarmOut = Bytes.getInt(body, 0) & 0xFFFF;
                    synchronized (c) {
                        c.triggers.add((long) c.alarmOut);
                    }
                }
                return true;
            case GET_ALARM_O_STATE: {
                byte[] b = new byte[3];
                Bytes.putShort(b, 1, c.alarmOut);
                reply(ACK_GET_ALARM_O_STATE, b);
                return true;
            }
            case REBOOT:
                reply(ACK_REBOOT, new byte[]{0});
                dvr.reboot();
                return true;
            case AUDIO_BROADCAST: {
                boolean start = body.length >= 4 && Bytes.getInt(body, 0) == 0;
                boolean ok = true;
                if (start) {
                    ok = c.takeTalk(this, s.talkTaken);
                } else {
                    c.releaseTalk(this);
                }
                reply(ACK_AUDIO_BROADCAST, new byte[]{(byte) (ok ? 0 : 1)});
                return true;
            }
            default:
                return false;
        }
    }

    private byte[] pollWithAlarms(byte[] b) {
        dvr.controls().pollFields(b, s.ptzCams, s.alarmEx);
        return b;
    }

    /**
     * A live audio packet: stream type 1, byVersion 0x08, 8 kHz (size code 0), one frame period of
     * the tone as IMA ADPCM after 28 reserved bytes and the coder state it starts from.
     */
    private byte[] audioPacket(int ch, long now) {
        int samples = (8000 / s.fps) & ~1;
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * s.toneHz * (toneAt[ch] + i) / 8000.0));
        }
        toneAt[ch] += samples;
        int[] st = toneState[ch];
        int valprev = st[0];
        int index = st[1];
        byte[] code = ImaAdpcm.encode(pcm, st);
        int data = 32 + code.length;
        byte[] p = new byte[PKT_HEAD + FRAME_HEAD + PES_BLOCK + data];
        int f = head(p, ch, 1, 0, 0, PES_BLOCK + data, now);
        p[f + 8] = 0x08;
        int d = f + FRAME_HEAD + PES_BLOCK;
        Arrays.fill(p, d, d + 28, (byte) 0xFF);
        Bytes.putShort(p, d + 28, valprev);
        Bytes.putShort(p, d + 30, index);
        System.arraycopy(code, 0, p, d + 32, code.length);
        return p;
    }

    /**
     * Reads the app's talk packets from the data socket while this session holds the talk channel:
     * 28-byte packet head, 32-byte audio PES head, 28 reserved bytes, valprev and index, then
     * 1024 bytes of ADPCM, decoded and kept in Controls.
     */
    private void listen(Socket sock) {
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            byte[] p = new byte[TALK_PACKET];
            while (open) {
                in.readFully(p, 0, 4);
                while (Bytes.getInt(p, 0) != 0xFF5656FF) {
                    System.arraycopy(p, 1, p, 0, 3);
                    p[3] = in.readByte();
                }
                in.readFully(p, 4, 24);
                int len = Bytes.getInt(p, 4);
                if (len != TALK_PACKET - PKT_HEAD) {
                    StandInDvr.log("data-port packet of " + len + " bytes skipped");
                    in.skipBytes(Math.max(0, len));
                    continue;
                }
                in.readFully(p, PKT_HEAD, len);
                if (dvr.controls().talker != this) {
                    continue;
                }
                int h = PKT_HEAD + 32 + 28;
                int[] state = {(short) ((p[h] & 0xff) | p[h + 1] << 8), p[h + 2] & 0xff};
                dvr.controls().heard(ImaAdpcm.decodeToPcm(p, h + 4, 1024, state));
            }
        } catch (IOException e) {
            // data socket closed
        }
    }

    /** Ends the session; with {@code reset} the sockets are reset rather than closed in order. */
    void close(boolean reset) {
        open = false;
        Socket d = data;
        data = null;
        for (Socket sock : new Socket[]{ctrl, d}) {
            if (sock == null) {
                continue;
            }
            if (reset) {
                try {
                    sock.setSoLinger(true, 0);
                } catch (IOException e) {
                    // closed already
                }
            }
            closeQuietly(sock);
        }
        dvr.ended(this);
        dvr.controls().releaseTalk(this);
    }

    private static void closeQuietly(Socket sock) {
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}

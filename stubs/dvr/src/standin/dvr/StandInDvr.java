/*
 * A stand-in for a DVR device, written for this app's messages only. It is not the device's
 * software: it answers, on two localhost TCP ports, the control and data messages the app's own
 * code (GraphCtrl, NetStream) sends and reads, so that code can run against something real.
 *
 * Handled now: login (user/password check), stream selection (main/extra), system info, the data
 * port connect, poll status, the share-memory queries the app makes after login (system data,
 * users, cameras, network extra), push-alarm status, registration and unregistration
 * (PushAlarms, which also pushes an alarm through the push stand-in when setAlarms raises an
 * input), live channel selection and the live stream:
 * H.264 made at start by ffmpeg from its test pattern, looped, one stream per channel asked for,
 * with the frame time and, when set, a GPS position; the event and system logs of Recording, page
 * by page; playback by time or by event of the recorded hours (open, play, pause, fast and slow
 * forward and backward, go back, stop, close), the same clip sent as playback packets with the
 * recording time, up to the recording's end. dropConnections/refuseConnections/acceptConnections
 * act out a device that goes away and comes back. PTZ keys with presets kept per camera, alarm
 * inputs/outputs/extension, a reboot that drops every connection and comes back, a tone as live
 * audio (IMA ADPCM) and the talk channel (audio broadcast) with the audio the app sends
 * (Controls). A CMS server in front of stand-in DVRs is StandInCms. Other messages are logged and
 * ignored; Session.handle is where they are added.
 *
 * Start: java -cp <classes> standin.dvr.StandInDvr --port=10067 --data-port=10068 --user=aa ...
 * (keys: see Settings.parse). A line "alarm N" on its standard input raises alarm input N.
 */
package standin.dvr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class StandInDvr {

    /** What the stand-in reports about itself. Port 0 means any free port. */
    public static final class Settings {
        public int controlPort = 0;
        public int dataPort = 0;
        public String user = "aa";
        public String password = "11";
        public int cameras = 4;
        /** Reported as is in the system info; the app decides whether it accepts it. */
        public int customCode = 10;
        /** Camera titles by channel; missing ones are "CAM" + number. */
        public List<String> cameraNames = new ArrayList<>();
        /** Time zone index of the device's table (0..64); other values mean "use the offset". */
        public int tzIndex = 100;
        public int tzOffsetMinutes = 0;
        public boolean dst = false;
        /** DST start month, day, hour, end month, day, hour. */
        public int[] dstRule = new int[6];
        /** Latitude and longitude in degrees, or null for no GPS. */
        public double[] gps = null;
        /** Report RTSP support (system info flag 0x80). */
        public boolean rtsp = false;
        /** Push-alarm status byte: -1 (0xFF) = not supported, else bit 0 on, bit 1 registered. */
        public int pushStatus = -1;
        /** The push service stand-in's message port (host:port), or null: alarms are not pushed. */
        public String pushServer = null;
        /** How many phones may register for push alarms; one more is refused. */
        public int pushMaxClients = 4;
        /** Registration ids already registered at start, under dvrName, pushAddress and the control port. */
        public List<String> pushRegistered = new ArrayList<>();
        /** The address those phones know the device by. */
        public String pushAddress = "127.0.0.1";
        /** The recording's pre- and post-alarm seconds, sent with a pushed alarm. */
        public int preRecordSeconds = 0;
        public int postRecordSeconds = 5;
        public int mainWidth = 704;
        public int mainHeight = 480;
        public int extraWidth = 352;
        public int extraHeight = 240;
        public int fps = 10;
        public int seconds = 3;
        public String model = "STANDIN-DVR";
        public String serial = "SI000001";
        public String dvrName = "StandInDVR";
        public String ffmpeg = "ffmpeg";
        /** Events in the event log (see Recording), one every eventMinutes. */
        public int events = 25;
        public int eventMinutes = 10;
        /** Entries in the system log. */
        public int systemLogs = 14;
        /** Recorded video (epoch ms): from recordFrom up to recordEnd, or up to the stand-in's start when 0. */
        public long recordFrom = 0;
        public long recordEnd = 0;
        /** Cameras with PTZ (bit per channel), reported in the poll reply. */
        public int ptzCams = 0;
        /** Whether the device has the alarm extension (set/unset, panic). */
        public boolean alarmEx = false;
        /** Another client holds the talk channel, so the app's broadcast request is refused. */
        public boolean talkTaken = false;
        /** Frequency of the tone sent as live audio (8 kHz IMA ADPCM) on channels asked for. */
        public int toneHz = 500;
        /** How long a reboot keeps the device off the network. */
        public int rebootMillis = 1500;

        String cameraName(int ch) {
            return ch < cameraNames.size() ? cameraNames.get(ch) : "CAM" + (ch + 1);
        }

        /**
         * Reads --key=value arguments: port, data-port, user, password, cameras, custom-code,
         * names (comma-separated), tz-index, tz-offset (+HH:MM), dst (0/1), dst-rule (six numbers),
         * gps (lat,lon), rtsp (0/1), push-status, main-size (WxH), extra-size, fps, seconds,
         * model, serial, dvr-name, ffmpeg, events, system-logs, ptz-cams, alarm-ex (0/1),
         * talk-taken (0/1), tone-hz, reboot-ms, push-server (host:port), push-max-clients,
         * push-registered (comma-separated ids), push-address, pre-record, post-record.
         */
        public static Settings parse(String... args) {
            Settings s = new Settings();
            for (String a : args) {
                int eq = a.indexOf('=');
                if (!a.startsWith("--") || eq < 0) {
                    throw new IllegalArgumentException("expected --key=value: " + a);
                }
                String k = a.substring(2, eq);
                String v = a.substring(eq + 1);
                switch (k) {
                    case "port": s.controlPort = Integer.parseInt(v); break;
                    case "data-port": s.dataPort = Integer.parseInt(v); break;
                    case "user": s.user = v; break;
                    case "password": s.password = v; break;
                    case "cameras": s.cameras = Integer.parseInt(v); break;
                    case "custom-code": s.customCode = Integer.parseInt(v); break;
                    case "names": s.cameraNames = List.of(v.split(",", -1)); break;
                    case "tz-index": s.tzIndex = Integer.parseInt(v); break;
                    case "tz-offset": s.tzOffsetMinutes = offsetMinutes(v); break;
                    case "dst": s.dst = flag(v); break;
                    case "dst-rule": s.dstRule = numbers(v, 6); break;
                    case "gps": {
                        String[] p = v.split(",");
                        s.gps = new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
                        break;
                    }
                    case "rtsp": s.rtsp = flag(v); break;
                    case "push-status": s.pushStatus = Integer.parseInt(v); break;
                    case "main-size": { int[] d = size(v); s.mainWidth = d[0]; s.mainHeight = d[1]; break; }
                    case "extra-size": { int[] d = size(v); s.extraWidth = d[0]; s.extraHeight = d[1]; break; }
                    case "fps": s.fps = Integer.parseInt(v); break;
                    case "seconds": s.seconds = Integer.parseInt(v); break;
                    case "model": s.model = v; break;
                    case "serial": s.serial = v; break;
                    case "dvr-name": s.dvrName = v; break;
                    case "ffmpeg": s.ffmpeg = v; break;
                    case "events": s.events = Integer.parseInt(v); break;
                    case "system-logs": s.systemLogs = Integer.parseInt(v); break;
                    case "ptz-cams": s.ptzCams = Integer.decode(v); break;
                    case "alarm-ex": s.alarmEx = flag(v); break;
                    case "talk-taken": s.talkTaken = flag(v); break;
                    case "tone-hz": s.toneHz = Integer.parseInt(v); break;
                    case "reboot-ms": s.rebootMillis = Integer.parseInt(v); break;
                    case "push-server": s.pushServer = v; break;
                    case "push-max-clients": s.pushMaxClients = Integer.parseInt(v); break;
                    case "push-registered": s.pushRegistered = List.of(v.split(",")); break;
                    case "push-address": s.pushAddress = v; break;
                    case "pre-record": s.preRecordSeconds = Integer.parseInt(v); break;
                    case "post-record": s.postRecordSeconds = Integer.parseInt(v); break;
                    default: throw new IllegalArgumentException("unknown setting: " + k);
                }
            }
            return s;
        }

        private static boolean flag(String v) {
            return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on");
        }

        private static int offsetMinutes(String v) {
            int sign = v.startsWith("-") ? -1 : 1;
            String[] p = v.replaceFirst("^[+-]", "").split(":");
            return sign * (Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0));
        }

        private static int[] numbers(String v, int count) {
            String[] p = v.split(",");
            if (p.length != count) {
                throw new IllegalArgumentException("expected " + count + " numbers: " + v);
            }
            int[] r = new int[count];
            for (int i = 0; i < count; i++) {
                r[i] = Integer.parseInt(p[i].trim());
            }
            return r;
        }

        private static int[] size(String v) {
            String[] p = v.toLowerCase().split("x");
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        }
    }

    /** A clip with the resolution code the frame head and the camera block carry for it. */
    static final class Clip {
        final H264Clip h264;

        Clip(H264Clip h264) {
            this.h264 = h264;
        }

        /** HD codes (0x21 1080, 0x11 720) or the SD ones (1 D1, 3 CIF, 4 QCIF), by the width. */
        int sizeCode() {
            int w = h264.width;
            return w >= 1920 ? 0x21 : w >= 1280 ? 0x11 : w >= 704 ? 1 : w >= 352 ? 3 : 4;
        }
    }

    private final Settings settings;
    private Recording recording;
    private Clip main;
    private Clip extra;
    private ServerSocket ctrlServer;
    private ServerSocket dataServer;
    private int ctrlPort;
    private int dataPortNo;
    private final List<Session> sessions = new ArrayList<>();
    private final Deque<Session> waitingForData = new ArrayDeque<>();
    private final Controls controls = new Controls();
    /** Set by stop, so a reboot under way does not bring the device back. */
    private volatile boolean stopped;
    private PushAlarms push;

    public StandInDvr(Settings settings) {
        this.settings = settings;
    }

    Settings settings() {
        return settings;
    }

    Recording recording() {
        return recording;
    }

    Controls controls() {
        return controls;
    }

    /** The PTZ keys the app sent, oldest first: {keyState, keyCode, ch, param}. */
    public List<int[]> ptzKeys() {
        synchronized (controls) {
            return new ArrayList<>(controls.ptzKeys);
        }
    }

    /** The presets set on a camera. */
    public List<Integer> presets(int ch) {
        synchronized (controls) {
            return new ArrayList<>(controls.presets.getOrDefault(ch, new java.util.TreeSet<>()));
        }
    }

    /** The preset a camera last went to, or -1. */
    public int atPreset(int ch) {
        synchronized (controls) {
            return controls.atPreset.getOrDefault(ch, -1);
        }
    }

    /**
     * Alarm inputs (bit per input) and the alarm extension's state, as the next polls report. Each
     * input raised here is pushed to the phones registered for push alarms.
     */
    public void setAlarms(int inputs, int extension) {
        int raised = inputs & ~controls.alarmIn;
        controls.alarmIn = inputs;
        controls.alarmEx = extension;
        PushAlarms p = push();
        for (int i = 0; p != null && i < 16; i++) {
            if ((raised >> i & 1) != 0) {
                p.raise(i);
            }
        }
    }

    /** The alarm output mask the app last set. */
    public int alarmOutputs() {
        return controls.alarmOut;
    }

    /** Logins accepted so far, over every connection. */
    public int logins() {
        return controls.logins;
    }

    public int reboots() {
        return controls.reboots;
    }

    /** The talk audio the app sent, decoded: 16-bit samples at 8 kHz. */
    public short[] heardAudio() {
        byte[] b;
        synchronized (controls) {
            b = controls.heard.toByteArray();
        }
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((b[2 * i] & 0xff) | b[2 * i + 1] << 8);
        }
        return s;
    }

    /** A reboot: every connection drops, and the device answers again after rebootMillis. */
    void reboot() {
        controls.reboots++;
        thread("standin-dvr-reboot", () -> {
            try {
                Thread.sleep(100);
                refuseConnections();
                Thread.sleep(settings.rebootMillis);
                if (!stopped) {
                    acceptConnections();
                }
            } catch (InterruptedException | IOException e) {
                log("reboot: " + e);
            }
        });
    }

    Clip clip(boolean extraStream) {
        return extraStream ? extra : main;
    }

    /** Makes the video clips and starts listening on both ports. */
    public synchronized void start() throws IOException {
        if (ctrlServer != null) {
            return;
        }
        main = new Clip(H264Clip.make(settings.ffmpeg, settings.mainWidth, settings.mainHeight,
                settings.fps, settings.seconds));
        extra = new Clip(H264Clip.make(settings.ffmpeg, settings.extraWidth, settings.extraHeight,
                settings.fps, settings.seconds));
        recording = new Recording(settings, System.currentTimeMillis());
        listen(settings.controlPort, settings.dataPort);
    }

    /** Drops every connection and stops listening. */
    public void stop() {
        stopped = true;
        refuseConnections();
    }

    synchronized PushAlarms push() {
        return push;
    }

    /** The registration ids of the phones registered for push alarms. */
    public List<String> pushRegistered() {
        return push().registered();
    }

    public synchronized int controlPort() {
        return ctrlPort;
    }

    public synchronized int dataPort() {
        return dataPortNo;
    }

    /** Resets every app connection, as a device that drops off the network; it still accepts new ones. */
    public void dropConnections() {
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<>(sessions);
            waitingForData.clear();
        }
        for (Session s : all) {
            s.close(true);
        }
    }

    /** Drops every connection and refuses new ones until acceptConnections. */
    public void refuseConnections() {
        synchronized (this) {
            closeQuietly(ctrlServer);
            closeQuietly(dataServer);
            ctrlServer = null;
            dataServer = null;
        }
        dropConnections();
    }

    /** Accepts connections again, on the same ports as before. */
    public synchronized void acceptConnections() throws IOException {
        if (ctrlServer == null && main != null) {
            listen(ctrlPort, dataPortNo);
        }
    }

    private void listen(int cPort, int dPort) throws IOException {
        ServerSocket c = bind(cPort);
        ServerSocket d;
        try {
            d = bind(dPort);
        } catch (IOException e) {
            closeQuietly(c);
            throw e;
        }
        ctrlServer = c;
        dataServer = d;
        ctrlPort = c.getLocalPort();
        dataPortNo = d.getLocalPort();
        if (push == null) {
            push = new PushAlarms(settings, ctrlPort);
        }
        thread("standin-dvr-control", () -> acceptControl(c));
        thread("standin-dvr-data", () -> acceptData(d));
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return ss;
    }

    private void acceptControl(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                Session s = new Session(this, sock);
                synchronized (this) {
                    sessions.add(s);
                }
                thread("standin-dvr-session", s::run);
            } catch (IOException e) {
                // closed by refuseConnections/stop
            }
        }
    }

    private void acceptData(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket sock = server.accept();
                Session s;
                synchronized (this) {
                    s = waitingForData.pollFirst();
                }
                if (s == null) {
                    log("data connection with no STREAM_CONNECT pending, closed");
                    sock.close();
                } else {
                    s.attachData(sock);
                }
            } catch (IOException e) {
                // closed by refuseConnections/stop
            }
        }
    }

    synchronized void waitForData(Session s) {
        waitingForData.addLast(s);
    }

    synchronized void cancelWait(Session s) {
        waitingForData.remove(s);
    }

    synchronized void ended(Session s) {
        sessions.remove(s);
        waitingForData.remove(s);
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(ServerSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    static void log(String line) {
        System.err.println("[stand-in DVR] " + line);
    }

    public static void main(String[] args) throws Exception {
        StandInDvr dvr = new StandInDvr(Settings.parse(args));
        dvr.start();
        Runtime.getRuntime().addShutdownHook(new Thread(dvr::stop));
        System.out.println("stand-in DVR: control port " + dvr.controlPort() + ", data port " + dvr.dataPort());
        // "alarm N" on standard input raises alarm input N (1-based)
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("alarm ")) {
                dvr.setAlarms(dvr.controls.alarmIn | 1 << Integer.parseInt(line.substring(6).trim()) - 1, dvr.controls.alarmEx);
            }
        }
        Thread.currentThread().join();
    }
}

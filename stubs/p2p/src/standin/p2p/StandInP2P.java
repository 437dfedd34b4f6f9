/*
 * A stand-in for the P2P server that the app finds its QR-code devices through. It is not that
 * server's software: it answers, on one localhost UDP port, the query the native replacement sends
 * (stubs/native/stun_client.c, which fixes the datagram format):
 *   QUERY <qr_code> <ctrl|data> <connect_type> <local_port> <device name>
 * with "OK <ip> <ctrl_port> <data_port> 0" for a QR code registered in its settings (NAT mapping
 * 0: the device is reached directly), and with "FAIL unknown QR code" for any other code.
 *
 * Start: java -cp <classes> standin.p2p.StandInP2P --port=3478 --device=QR-0001,127.0.0.1,10067,10068
 * The app asks it when started with P2P_SERVER=127.0.0.1:3478.
 */
package standin.p2p;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInP2P {

    /** Port 0 means any free port. */
    public static final class Settings {
        public int port = 0;
        /** Registered devices by QR code: address, control port and data port. */
        public final Map<String, String[]> devices = new LinkedHashMap<>();

        public Settings device(String qrCode, String ip, int ctrlPort, int dataPort) {
            devices.put(qrCode, new String[]{ip, String.valueOf(ctrlPort), String.valueOf(dataPort)});
            return this;
        }

        /** Reads --port=N and any number of --device=QR,ip,ctrl_port,data_port. */
        public static Settings parse(String... args) {
            Settings s = new Settings();
            for (String a : args) {
                if (a.startsWith("--port=")) {
                    s.port = Integer.parseInt(a.substring(7));
                } else if (a.startsWith("--device=")) {
                    String[] p = a.substring(9).split(",");
                    if (p.length != 4) {
                        throw new IllegalArgumentException("expected --device=QR,ip,ctrl_port,data_port: " + a);
                    }
                    s.device(p[0], p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                } else {
                    throw new IllegalArgumentException("unknown setting: " + a);
                }
            }
            return s;
        }
    }

    private final Settings settings;
    private DatagramSocket socket;

    public StandInP2P(Settings settings) {
        this.settings = settings;
    }

    public synchronized void start() throws IOException {
        if (socket != null) {
            return;
        }
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), settings.port));
        socket = s;
        Thread t = new Thread(() -> serve(s), "standin-p2p");
        t.setDaemon(true);
        t.start();
    }

    /** Stops answering: the app's queries then go unanswered. */
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public synchronized int port() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[1024];
        while (!s.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                s.receive(in);
                String query = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).trim();
                String answer = answer(query);
                System.err.println("[stand-in P2P] " + query + " -> " + answer);
                byte[] out = (answer + "\n").getBytes(StandardCharsets.US_ASCII);
                s.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    /** The answer to one request line. */
    private String answer(String query) {
        String[] f = query.split(" ", 6);
        if (f.length < 5 || !f[0].equals("QUERY")) {
            return "FAIL bad query";
        }
        String[] dev = settings.devices.get(f[1]);
        if (dev == null) {
            return "FAIL unknown QR code";
        }
        return "OK " + dev[0] + " " + dev[1] + " " + dev[2] + " 0";
    }

    public static void main(String[] args) throws Exception {
        StandInP2P p2p = new StandInP2P(Settings.parse(args));
        p2p.start();
        System.out.println("stand-in P2P server: UDP port " + p2p.port() + ", " + p2p.settings.devices.size() + " device(s)");
        Thread.currentThread().join();
    }
}

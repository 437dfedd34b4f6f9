/*
 * A stand-in for a CMS server, written for this app's messages only (device type "CMS Server").
 * It is not the server's software: on two localhost TCP ports it answers the server login with the
 * child DVRs of its settings, and relays each child's messages and video between the app and that
 * child, a running stand-in DVR (StandInDvr) reached on its own ports.
 *
 * Control: 22 server login -> 102 (status, count, 135-byte records); 23 data connect -> 103 once
 * the app's data socket has joined; 24 data disconnect; 29 a child's message, wrapped (magic_no,
 * child name, inner bAck/id/length/body), sent on to the child, whose replies come back wrapped the
 * same way; 45 poll -> 124; setChildren sends 30 (type 0, the device list changed). Data: each packet of a child
 * goes to the app behind an outer 28-byte packet head whose token is the child's magic_no.
 */
package standin.dvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInCms {

    /** A child DVR as the server lists it: its name and the stand-in DVR it stands for. */
    public static final class Child {
        final String name;
        final StandInDvr dvr;
        final String user;
        final String password;

        public Child(String name, StandInDvr dvr, String user, String password) {
            this.name = name;
            this.dvr = dvr;
            this.user = user;
            this.password = password;
        }
    }

    private final String user;
    private final String password;
    private volatile List<Child> children;
    private ServerSocket ctrlServer;
    private ServerSocket dataServer;
    private final List<Link> links = new ArrayList<>();
    private Link waitingForData;

    public StandInCms(String user, String password, List<Child> children) {
        this.user = user;
        this.password = password;
        this.children = new ArrayList<>(children);
    }

    public synchronized void start() throws IOException {
        ctrlServer = bind();
        dataServer = bind();
        thread("standin-cms-control", () -> {
            while (!ctrlServer.isClosed()) {
                try {
                    Link l = new Link(ctrlServer.accept());
                    synchronized (this) {
                        links.add(l);
                    }
                    thread("standin-cms-link", l::run);
                } catch (IOException e) {
                    // closed by stop
                }
            }
        });
        thread("standin-cms-data", () -> {
            while (!dataServer.isClosed()) {
                try {
                    Socket sock = dataServer.accept();
                    Link l;
                    synchronized (this) {
                        l = waitingForData;
                        waitingForData = null;
                    }
                    if (l == null) {
                        sock.close();
                    } else {
                        l.attachData(sock);
                    }
                } catch (IOException e) {
                    // closed by stop
                }
            }
        });
    }

    public synchronized int controlPort() {
        return ctrlServer.getLocalPort();
    }

    public synchronized int dataPort() {
        return dataServer.getLocalPort();
    }

    /** Replaces the device list and tells every connected app that it changed (message 30, type 0). */
    public void setChildren(List<Child> list) {
        children = new ArrayList<>(list);
        byte[] notify = new byte[4 + 4 + 81 + 128];
        for (Link l : linksNow()) {
            l.send(30, notify);
        }
    }

    public void stop() {
        synchronized (this) {
            close(ctrlServer);
            close(dataServer);
        }
        for (Link l : linksNow()) {
            l.end();
        }
    }

    private synchronized List<Link> linksNow() {
        return new ArrayList<>(links);
    }

    /** One app connection to the server, with its relays to the children it has asked for. */
    private final class Link {
        private final Socket ctrl;
        private final OutputStream out;
        private volatile Socket data;
        private volatile List<Child> listed = List.of();
        private final Map<Integer, Relay> relays = new HashMap<>();

        Link(Socket ctrl) throws IOException {
            this.ctrl = ctrl;
            ctrl.setTcpNoDelay(true);
            out = ctrl.getOutputStream();
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(ctrl.getInputStream());
                byte[] head = new byte[7];
                while (true) {
                    in.readFully(head);
                    int id = (head[1] & 0xff) | (head[2] & 0xff) << 8;
                    byte[] body = new byte[Bytes.getInt(head, 3)];
                    in.readFully(body);
                    handle(id, body);
                }
            } catch (IOException | RuntimeException e) {
                // the app closed the connection
            } finally {
                end();
            }
        }

        private void handle(int id, byte[] body) throws IOException {
            switch (id) {
                case 22:
                    onLogin(body);
                    break;
                case 23:
                    synchronized (StandInCms.this) {
                        waitingForData = this;
                    }
                    break;
                case 24:
                    close(data);
                    data = null;
                    break;
                case 29:
                    onChildMessage(body);
                    break;
                case 45:
                    send(124, Replies.pollStatus(0));
                    break;
                case 60:
                    // the server's own live channels: the children stream what the app asks of each
                    break;
                default:
                    StandInDvr.log("CMS: message " + id + " (" + body.length + " bytes) not handled");
                    break;
            }
        }

        private void onLogin(byte[] body) {
            boolean ok = body.length >= 30
                    && Arrays.equals(Bytes.field(body, 0, 15), Bytes.field(user.getBytes(), 0, 15))
                    && Arrays.equals(Bytes.field(body, 15, 15), Bytes.field(password.getBytes(), 0, 15));
            if (!ok) {
                send(102, new byte[]{1});
                return;
            }
            listed = children;
            byte[] b = new byte[5 + 135 * listed.size()];
            Bytes.putInt(b, 1, listed.size());
            for (int i = 0; i < listed.size(); i++) {
                Child c = listed.get(i);
                int r = 5 + 135 * i;
                byte[] ip = InetAddress.getLoopbackAddress().getAddress();
                System.arraycopy(ip, 0, b, r, 4);
                Bytes.putShort(b, r + 4, c.dvr.controlPort());
                Bytes.putShort(b, r + 6, c.dvr.dataPort());
                Bytes.putText(b, r + 8, 81, c.name);
                Bytes.putText(b, r + 89, 15, c.user);
                Bytes.putText(b, r + 104, 15, c.password);
            }
            send(102, b);
        }

        void attachData(Socket sock) throws IOException {
            sock.setTcpNoDelay(true);
            data = sock;
            send(103, new byte[]{0});
        }

        /** A wrapped message for child magic_no: sent on to the child over its own connection. */
        private void onChildMessage(byte[] body) throws IOException {
            int magic = Bytes.getInt(body, 0) & 0xffff;
            if (magic >= listed.size()) {
                StandInDvr.log("CMS: message for unknown child " + magic);
                return;
            }
            Relay r;
            synchronized (relays) {
                r = relays.get(magic);
                if (r == null) {
                    r = new Relay(this, magic, listed.get(magic));
                    relays.put(magic, r);
                }
            }
            int innerId = (body[86] & 0xff) | (body[87] & 0xff) << 8;
            int len = Bytes.getInt(body, 88);
            byte[] inner = new byte[7 + len];
            inner[0] = body[85];
            Bytes.putShort(inner, 1, innerId);
            Bytes.putInt(inner, 3, len);
            System.arraycopy(body, 92, inner, 7, len);
            r.toChild(inner, innerId == 58);
        }

        /** Sends a child's message to the app, wrapped as message 29. */
        void fromChild(int magic, String name, byte[] frame) {
            int len = frame.length - 7;
            byte[] b = new byte[92 + len];
            Bytes.putInt(b, 0, magic);
            Bytes.putText(b, 4, 81, name);
            b[85] = frame[0];
            System.arraycopy(frame, 1, b, 86, 2);
            Bytes.putInt(b, 88, len);
            System.arraycopy(frame, 7, b, 92, len);
            send(29, b);
        }

        /** Sends a child's data packet to the app behind the outer head with the child's token. */
        void dataFromChild(int magic, byte[] packet) {
            Socket d = data;
            if (d == null) {
                return;
            }
            byte[] p = new byte[28 + packet.length];
            Bytes.putInt(p, 0, 0xFF5656FF);
            Bytes.putInt(p, 4, packet.length);
            Bytes.putInt(p, 8, magic);
            System.arraycopy(packet, 0, p, 28, packet.length);
            try {
                synchronized (d) {
                    d.getOutputStream().write(p);
                }
            } catch (IOException e) {
                close(d);
            }
        }

        void send(int id, byte[] body) {
            byte[] f = new byte[7 + body.length];
            Bytes.putShort(f, 1, id);
            Bytes.putInt(f, 3, body.length);
            System.arraycopy(body, 0, f, 7, body.length);
            try {
                synchronized (out) {
                    out.write(f);
                }
            } catch (IOException e) {
                end();
            }
        }

        void end() {
            synchronized (StandInCms.this) {
                links.remove(this);
                if (waitingForData == this) {
                    waitingForData = null;
                }
            }
            close(ctrl);
            close(data);
            synchronized (relays) {
                for (Relay r : relays.values()) {
                    r.end();
                }
                relays.clear();
            }
        }
    }

    /** The server's own connection to one child DVR for one app connection. */
    private static final class Relay {
        private final Link link;
        private final int magic;
        private final Child child;
        private final Socket ctrl;
        private volatile Socket data;

        Relay(Link link, int magic, Child child) throws IOException {
            this.link = link;
            this.magic = magic;
            this.child = child;
            ctrl = new Socket(InetAddress.getLoopbackAddress(), child.dvr.controlPort());
            ctrl.setTcpNoDelay(true);
            thread("standin-cms-child", this::readControl);
        }

        /**
         * Sends a message on to the child. After a stream connect (58) the server opens the child's
         * data port 2.5 s later, so the child's 137 reaches the app after the app's first 1 s wait
         * has timed out (it takes none before); the app's child polls its queue 1000 times with a
         * 1 ms sleep, which lasts well over a second on a busy machine.
         */
        void toChild(byte[] frame, boolean streamConnect) throws IOException {
            synchronized (ctrl) {
                ctrl.getOutputStream().write(frame);
            }
            if (streamConnect && data == null) {
                thread("standin-cms-child-data", () -> {
                    try {
                        Thread.sleep(2500);
                        Socket d = new Socket(InetAddress.getLoopbackAddress(), child.dvr.dataPort());
                        data = d;
                        readData(d);
                    } catch (IOException | InterruptedException e) {
                        // the child ended the stream
                    } finally {
                        close(data);
                        data = null;
                    }
                });
            }
        }

        private void readControl() {
            try {
                DataInputStream in = new DataInputStream(ctrl.getInputStream());
                byte[] head = new byte[7];
                while (true) {
                    in.readFully(head);
                    byte[] f = Arrays.copyOf(head, 7 + Bytes.getInt(head, 3));
                    in.readFully(f, 7, f.length - 7);
                    link.fromChild(magic, child.name, f);
                }
            } catch (IOException e) {
                // the child or the server closed the connection
            }
        }

        private void readData(Socket d) throws IOException {
            DataInputStream in = new DataInputStream(d.getInputStream());
            byte[] head = new byte[28];
            while (true) {
                in.readFully(head);
                byte[] p = Arrays.copyOf(head, 28 + Bytes.getInt(head, 4));
                in.readFully(p, 28, p.length - 28);
                link.dataFromChild(magic, p);
            }
        }

        void end() {
            close(ctrl);
            close(data);
        }
    }

    private static ServerSocket bind() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return ss;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}

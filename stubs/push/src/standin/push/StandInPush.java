/*
 * A stand-in for the push service that delivers a DVR's alarm to the phone. It is not that
 * service: it runs beside the app (in the same process, as the phone's push client would) and
 * hands the app's manifest receiver com.google.android.gcm.GCMBroadcastReceiver the two intents the
 * app's GCMIntentService reads:
 *   com.google.android.c2dm.intent.REGISTRATION with registration_id, an id this stand-in issues;
 *   com.google.android.c2dm.intent.RECEIVE with a message's extras.
 * Devices send messages on one localhost TCP port, one line per message, as URL-encoded
 * key=value pairs joined by '&': "to" names the registration id, every other pair becomes a
 * string extra (alert, CtrlPort, DVRURL, ...). A message to an id it did not issue is dropped.
 */
package standin.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class StandInPush {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String RECEIVER = "com.google.android.gcm.GCMBroadcastReceiver";

    private final Context app;
    private final Set<String> issued = new HashSet<>();
    private ServerSocket server;
    private int count;

    public StandInPush(Context app) {
        this.app = app;
    }

    /** Listens for devices' messages on the loopback port (0: any free one). */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServerSocket s = server;
        Thread t = new Thread(() -> accept(s), "standin-push");
        t.setDaemon(true);
        t.start();
    }

    public synchronized int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Issues a registration id for the app ("standin-1", then "standin-2", ...) and hands it over,
     * as the service answers a register request.
     */
    public String register() {
        String id;
        synchronized (this) {
            id = "standin-" + ++count;
            issued.add(id);
        }
        Intent i = new Intent(ACTION_REGISTRATION);
        i.putExtra("registration_id", id);
        deliver(i);
        return id;
    }

    private void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try (Socket c = s.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    message(line);
                }
            } catch (IOException e) {
                // closed by stop, or the device went away
            }
        }
    }

    private void message(String line) {
        Intent i = new Intent(ACTION_RECEIVE);
        String to = null;
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (k.equals("to")) {
                to = v;
            } else {
                i.putExtra(k, v);
            }
        }
        synchronized (this) {
            if (to == null || !issued.contains(to)) {
                System.err.println("[stand-in push] message to unknown registration id dropped: " + to);
                return;
            }
        }
        deliver(i);
    }

    /** Broadcasts to the app's push receiver on the app's main thread. */
    private void deliver(Intent i) {
        i.setClassName(app.getPackageName(), RECEIVER);
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(i));
    }
}

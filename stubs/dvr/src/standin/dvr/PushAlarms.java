/*
 * Part of the stand-in DVR (see StandInDvr): the phones registered for push alarms (VTC 66/67/68,
 * body Reg_AlarmNotify_Param) and the alarm message sent for each of them, through the push
 * service stand-in (standin.push.StandInPush), when an alarm input is raised (StandInDvr.setAlarms).
 *
 * The message, one line of URL-encoded pairs: to (the phone's registration id), alert
 * ("<name>, Alarm <input> occurred at hh:mm:ss, yyyy/mm/dd." in the device's time, input 1-based),
 * CtrlPort, DVRURL and the name as the phone registered them, FocusCh (the input's camera,
 * 0-based), PreRecordTime and PostRecordTime.
 */
package standin.dvr;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PushAlarms {
    /** Reply codes of a (un)registration: 0 done; the app treats every other one as a failure. */
    static final int OK = 0;
    static final int NOT_SUPPORTED = 1;
    static final int TOO_MANY_CLIENTS = 2;
    static final int NOT_REGISTERED = 3;

    /** A phone as it registered: the name, address and control port it knows this device by. */
    private static final class Phone {
        final String name;
        final String url;
        final int ctrlPort;

        Phone(String name, String url, int ctrlPort) {
            this.name = name;
            this.url = url;
            this.ctrlPort = ctrlPort;
        }
    }

    private final StandInDvr.Settings s;
    private final Map<String, Phone> phones = new LinkedHashMap<>();

    PushAlarms(StandInDvr.Settings s, int ctrlPort) {
        this.s = s;
        for (String token : s.pushRegistered) {
            phones.put(token, new Phone(s.dvrName, s.pushAddress, ctrlPort));
        }
    }

    /** The body's token (length at 190, bytes from 192). */
    static String token(byte[] body) {
        if (body.length < 192) {
            return "";
        }
        int len = Math.min((body[190] & 0xFF) | (body[191] & 0xFF) << 8, body.length - 192);
        return new String(body, 192, len, StandardCharsets.UTF_8);
    }

    /** The status byte: 0xFF without push support, else bit 0 push on, bit 1 this token registered. */
    synchronized int status(byte[] body) {
        if (s.pushStatus < 0) {
            return 0xFF;
        }
        return (s.pushStatus & 0x01) | (phones.containsKey(token(body)) ? 0x02 : 0);
    }

    synchronized int register(byte[] body) {
        String token = token(body);
        if (s.pushStatus < 0 || token.isEmpty()) {
            return NOT_SUPPORTED;
        }
        if (!phones.containsKey(token) && phones.size() >= s.pushMaxClients) {
            return TOO_MANY_CLIENTS;
        }
        phones.put(token, new Phone(new String(Bytes.field(body, 39, 17), StandardCharsets.UTF_8),
                new String(Bytes.field(body, 56, 81), StandardCharsets.UTF_8),
                (body[138] & 0xFF) | (body[139] & 0xFF) << 8));
        return OK;
    }

    synchronized int unregister(byte[] body) {
        return phones.remove(token(body)) != null ? OK : NOT_REGISTERED;
    }

    synchronized List<String> registered() {
        return new ArrayList<>(phones.keySet());
    }

    /** Sends input's (0-based) alarm to every registered phone, now in the device's time. */
    void raise(int input) {
        if (s.pushServer == null || s.pushStatus < 0 || (s.pushStatus & 0x01) == 0) {
            return;
        }
        LocalDateTime t = LocalDateTime.now(ZoneOffset.ofTotalSeconds(s.tzOffsetMinutes * 60));
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Phone> e : phones.entrySet()) {
                Phone p = e.getValue();
                String alert = String.format("%s, Alarm %d occurred at %02d:%02d:%02d, %d/%02d/%02d.", p.name,
                        input + 1, t.getHour(), t.getMinute(), t.getSecond(), t.getYear(), t.getMonthValue(),
                        t.getDayOfMonth());
                lines.add(pair("to", e.getKey()) + "&" + pair("alert", alert) + "&" + pair("CtrlPort", "" + p.ctrlPort)
                        + "&" + pair("DVRURL", p.url) + "&" + pair("FocusCh", "" + input)
                        + "&" + pair("PreRecordTime", "" + s.preRecordSeconds)
                        + "&" + pair("PostRecordTime", "" + s.postRecordSeconds));
            }
        }
        String[] hp = s.pushServer.split(":");
        try (Socket sock = new Socket(hp[0], Integer.parseInt(hp[1]))) {
            OutputStream out = sock.getOutputStream();
            for (String line : lines) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
            StandInDvr.log("alarm " + (input + 1) + " pushed to " + lines.size() + " phone(s)");
        } catch (IOException e) {
            StandInDvr.log("alarm " + (input + 1) + " not pushed: " + e.getMessage());
        }
    }

    private static String pair(String k, String v) {
        return k + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8);
    }
}

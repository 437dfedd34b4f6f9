/*
 * Part of the stand-in DVR (see StandInDvr): what the device keeps across its connections for the
 * PTZ keys, the alarm inputs, outputs and extension, the reboot, and the talk (audio broadcast)
 * channel, with the audio the app sent decoded back to PCM.
 */
package standin.dvr;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class Controls {
    /** PTZ key codes the stand-in acts on (the app's VtSendPtzKey values). */
    static final int KEY_GOTO_PRESET = 12;
    static final int KEY_SET_PRESET = 13;
    static final int KEY_CLR_PRESET = 26;

    /** Every PTZ key message: keyState, keyCode, ch, param. */
    final List<int[]> ptzKeys = new ArrayList<>();
    /** Presets set per camera, and the preset each camera last went to (-1 none). */
    final Map<Integer, TreeSet<Integer>> presets = new TreeMap<>();
    final Map<Integer, Integer> atPreset = new TreeMap<>();
    volatile int alarmIn;
    volatile int alarmEx;
    volatile int alarmOut;
    final List<Long> triggers = new ArrayList<>();
    volatile int reboots;
    /** Logins accepted, over every connection. */
    volatile int logins;
    /** The session that holds the talk channel, or null. */
    Session talker;
    /** 16-bit PCM decoded from the app's talk packets, little-endian. */
    final ByteArrayOutputStream heard = new ByteArrayOutputStream();

    synchronized void ptzKey(int state, int code, int ch, int param) {
        ptzKeys.add(new int[]{state, code, ch, param});
        if (state != 1) {
            return;
        }
        TreeSet<Integer> set = presets.computeIfAbsent(ch, k -> new TreeSet<>());
        if (code == KEY_SET_PRESET) {
            set.add(param);
        } else if (code == KEY_CLR_PRESET) {
            set.remove(param);
        } else if (code == KEY_GOTO_PRESET && set.contains(param)) {
            atPreset.put(ch, param);
        }
    }

    synchronized void heard(byte[] pcm) {
        heard.write(pcm, 0, pcm.length);
    }

    /** Asks for the talk channel: granted unless another connection (or the settings) holds it. */
    synchronized boolean takeTalk(Session s, boolean takenElsewhere) {
        if (takenElsewhere || (talker != null && talker != s)) {
            return false;
        }
        talker = s;
        return true;
    }

    synchronized void releaseTalk(Session s) {
        if (talker == s) {
            talker = null;
        }
    }

    /** Fills the alarm fields of a 69-byte poll reply: wAI at 5, the extension at 65..68. */
    void pollFields(byte[] b, int ptzCams, boolean alarmExSupport) {
        Bytes.putShort(b, 5, alarmIn);
        Bytes.putShort(b, 7, alarmOut);
        Bytes.putShort(b, 13, ptzCams);
        if (alarmExSupport) {
            // The app reads wAIEx at 65 to find changes and at 67 to keep it; 66 is the support flag.
            b[65] = (byte) alarmEx;
            b[66] = 1;
            Bytes.putShort(b, 67, alarmEx);
        }
    }
}

package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import standin.dvr.StandInDvr;

/** PTZ, alarm I/O, reboot, listening and talking, from the app's screens against the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlsTest {
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();
    /**
     * Non-null only in the alarm tests; the teardown uses it to close the screen.
     */
    private ActivityController<AlarmIO> alarmIO;
    private Intent alarmRequest;
    /**
     * Registered on a static shadow, so it must be removed or it would keep collecting audio in
     * later tests.
     */
    private ShadowAudioTrack.OnAudioDataWrittenListener played;

    @After
    public void close() throws Exception {
        if (alarmIO != null) {
            // Leaves AlarmIO with its back button and gives the viewer the RESULT_OK it waits for,
            // so app.close finds it back in the foreground.
            alarmIO.get().findViewById(R.id.AlarmIO_back_Btn).performClick();
            shadowOf(app.view).receiveResult(alarmRequest, android.app.Activity.RESULT_OK, null);
        }
        if (played != null) {
            ShadowAudioTrack.removeAudioDataListener(played);
        }
        // The microphone source is static too and is cleared for the next test.
        ShadowAudioRecord.clearSource();
        app.close();
    }

    /** Single view of channel 1, as a user picks it from the split menu. */
    private void single() throws Exception {
        app.view.findViewById(R.id.split_Btn).performClick();
        app.view.findViewById(R.id.split_1).performClick();
        app.waitUntil("channel 1 alone", () -> app.showsVideo(R.id.picture_01), 20);
    }

    private static void press(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single event at (x, y), dispatched through the view so that its own touch listener
        // handles it.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void hold(View v) {
        // A down and an up on the same spot, which makes a pressed button send a key with state 1
        // and then state 0.
        press(v, MotionEvent.ACTION_DOWN, 5, 5);
        press(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private void click(int id) {
        app.view.findViewById(id).performClick();
    }

    /**
     * Fills an edit field and presses the button that accepts it.
     */
    private void type(int field, String text, int ok) {
        ((EditText) app.view.findViewById(field)).setText(text);
        click(ok);
    }

    private boolean shown(int id) {
        return app.view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ptzBarsMoveZoomAndKeepPresets() throws Exception {
        // Bit 0 of ptzCams is set, so channel 1 reports PTZ and the PTZ button becomes enabled.
        dvr.ptzCams = 0x1;
        app.add("Dome", dvr, dvr.password, "Extra").openLive();
        single();
        View ptz = app.view.findViewById(R.id.rightarrow_Btn);
        app.waitUntil("the PTZ button", ptz::isEnabled, 15);
        ptz.performClick();
        assertTrue(shown(R.id.ptzCtrlBar_0));

        // Pan and tilt: a touch right of the screen's centre, then one above it.
        View tile = app.view.findViewById(R.id.picture_01);
        // Centre of the display size the app uses; the touches land 200 px right of it and then
        // 200 px above it.
        int cx = ActivityCommonAction.DM_WIDTH / 2;
        int cy = ActivityCommonAction.DM_HEIGHT / 2;
        press(tile, MotionEvent.ACTION_DOWN, cx + 200, cy);
        press(tile, MotionEvent.ACTION_UP, cx + 200, cy);
        press(tile, MotionEvent.ACTION_DOWN, cx, cy - 200);
        press(tile, MotionEvent.ACTION_UP, cx, cy - 200);
        hold(app.view.findViewById(R.id.zoomin_Btn));
        hold(app.view.findViewById(R.id.zoomout_Btn));
        hold(app.view.findViewById(R.id.pan_btn));
        hold(app.view.findViewById(R.id.seq_btn));
        // Presets 0-5 on bar 3; the seventh button types a number.
        click(R.id.goto_Btn);
        assertTrue(shown(R.id.ptzCtrlBar_2));
        click(R.id.PTZ_Btn2);
        click(R.id.goto_Btn);
        click(R.id.PTZ_Btn);
        type(R.id.PTZ_Goto_Text, "12", R.id.PTZ_Goto_Ok_Btn);
        assertTrue(shown(R.id.ptzCtrlBar_0));
        // The second bar, by its arrow: focus, iris, set and clear.
        click(R.id.rightrow_Btn2);
        assertTrue(shown(R.id.ptzCtrlBar_1));
        hold(app.view.findViewById(R.id.focusout_Btn));
        hold(app.view.findViewById(R.id.focusin_Btn));
        hold(app.view.findViewById(R.id.irisout_Btn));
        hold(app.view.findViewById(R.id.irisin_Btn));
        click(R.id.setpreset_Btn);
        type(R.id.PTZ_SetPreset_Text, "2", R.id.PTZ_SetPreset_Ok_Btn);
        click(R.id.setpreset_Btn);
        type(R.id.PTZ_SetPreset_Text, "12", R.id.PTZ_SetPreset_Ok_Btn);
        click(R.id.setpreset_Btn);
        type(R.id.PTZ_SetPreset_Text, "", R.id.PTZ_SetPreset_Ok_Btn);   // empty: nothing sent
        assertTrue(shown(R.id.ptzCtrlBar_1));
        click(R.id.clearpreset_Btn);
        type(R.id.PTZ_ClearPreset_Text, "2", R.id.PTZ_ClearPreset_Ok_Btn);
        click(R.id.leftrow_Btn2);
        click(R.id.goto_Btn);
        click(R.id.PTZ_Btn);
        type(R.id.PTZ_Goto_Text, "12", R.id.PTZ_Goto_Ok_Btn);

        // Each row is state, code and an optional parameter that defaults to 0, in the order the
        // actions above were made. The last four rows carry the typed numbers 2, 12, 2 and 12 for
        // the set, set, clear and goto. The empty entry sends no key.
        int[][] expected = {{1, 3}, {0, 3}, {1, 0}, {0, 0}, {1, 4}, {0, 4}, {1, 5}, {0, 5}, {1, 15}, {0, 0},
            {1, 20}, {0, 0}, {1, 12, 2}, {1, 12, 12}, {1, 6}, {0, 6}, {1, 7}, {0, 7}, {1, 10}, {0, 10},
            {1, 9}, {0, 9}, {1, 13, 2}, {1, 13, 12}, {1, 26, 2}, {1, 12, 12}};
        // Waits for at least as many keys as expected, so that an extra key still fails the exact
        // count below.
        app.waitUntil("every key at the device", () -> app.dvr.ptzKeys().size() >= expected.length, 10);
        List<int[]> keys = app.dvr.ptzKeys();
        assertEquals(expected.length, keys.size());
        for (int i = 0; i < expected.length; i++) {
            int[] k = keys.get(i);
            assertEquals("key " + i + " state", expected[i][0], k[0]);
            assertEquals("key " + i + " code", expected[i][1], k[1]);
            // Every key is for channel 1, which the device numbers 0.
            assertEquals("key " + i + " channel", 0, k[2]);
            assertEquals("key " + i + " param", expected[i].length > 2 ? expected[i][2] : 0, k[3]);
        }
        // Presets 2 and 12 were set and 2 was cleared, leaving only 12; the final goto leaves
        // camera 0 at preset 12.
        assertEquals(List.of(12), app.dvr.presets(0));
        assertEquals(12, app.dvr.atPreset(0));
    }

    @Test
    public void alarmIoShowsInputsAndSwitchesOutputs() throws Exception {
        // With the extension on, AlarmIO also shows alarmExLayout with its Set and Panic lamps.
        dvr.alarmEx = true;
        app.add("Gate", dvr, dvr.password, "Extra").openLive();
        // Inputs 0x5 set bits 0 and 2, so inputs 1 and 3 read red and input 2 reads green.
        app.dvr.setAlarms(0x5, 0x2);
        click(R.id.alarmIO_Btn);
        alarmRequest = shadowOf(app.view).getNextStartedActivityForResult().intent;
        // Runs AlarmIO as its own activity on the intent the viewer started, kept in the fields
        // for the teardown.
        alarmIO = Robolectric.buildActivity(AlarmIO.class, alarmRequest).setup();
        AlarmIO screen = alarmIO.get();
        ToggleButton out2 = screen.findViewById(R.id.ToggleButton02);
        // The toggles stay disabled until the outputs have been read from the device.
        app.waitUntil("the outputs read", out2::isEnabled, 15);
        app.waitUntil("the inputs shown", () -> lamp(screen, R.id.ImageView03).equals("red"), 10);
        assertEquals("green", lamp(screen, R.id.ImageView02));
        assertEquals("red", lamp(screen, R.id.ImageView01));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmExLayout).getVisibility());
        assertEquals("green", lamp(screen, R.id.ImageViewSet));
        assertEquals("red", lamp(screen, R.id.ImageViewPanic));

        out2.performClick();
        // Outputs are a bit mask: output 2 is 0x2, adding output 4 (0x8) gives 0xA, and dropping
        // output 2 leaves 0x8. Each wait also needs the toggle enabled again, meaning the app has
        // finished the request.
        app.waitUntil("output 2 on", () -> app.dvr.alarmOutputs() == 0x2 && out2.isEnabled(), 15);
        assertTrue(out2.isChecked());
        ToggleButton out4 = screen.findViewById(R.id.ToggleButton04);
        out4.performClick();
        app.waitUntil("output 4 on", () -> app.dvr.alarmOutputs() == 0xA && out4.isEnabled(), 15);
        out2.performClick();
        app.waitUntil("output 2 off", () -> app.dvr.alarmOutputs() == 0x8 && out2.isEnabled(), 15);
        assertFalse(out2.isChecked());
        assertTrue(out4.isChecked());
    }

    @Test
    public void alarmIoWithoutExtensionAndAfterTheDeviceGoes() throws Exception {
        app.add("Gate", dvr, dvr.password, "Extra").openLive();
        app.dvr.setAlarms(0x1, 0);
        click(R.id.alarmIO_Btn);
        alarmRequest = shadowOf(app.view).getNextStartedActivityForResult().intent;
        alarmIO = Robolectric.buildActivity(AlarmIO.class, alarmRequest).setup();
        AlarmIO screen = alarmIO.get();
        ToggleButton out1 = screen.findViewById(R.id.ToggleButton01);
        app.waitUntil("the inputs shown", () -> lamp(screen, R.id.ImageView01).equals("red") && out1.isEnabled(), 15);
        // Without alarmEx set on the DVR, the extension block is hidden entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.alarmExLayout).getVisibility());

        app.dvr.refuseConnections();
        // Once the device is gone the lamps turn gray and output 1 can no longer be switched.
        app.waitUntil("the lamps gray", () -> lamp(screen, R.id.ImageView01).equals("gray"), 20);
        assertFalse(out1.isEnabled());
    }

    /**
     * Names the resource a lamp was created from, for example red, green or gray, so tests compare
     * colours by name.
     */
    private String lamp(AlarmIO screen, int id) {
        return app.app.getResources().getResourceEntryName(
                shadowOf(((android.widget.ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rebootFromEditDeviceDropsAndComesBack() throws Exception {
        dvr.rebootMillis = 500;
        app.add("Shed", dvr, dvr.password, "Extra").startList();
        app.waitUntil("the device online", () -> "online".equals(app.rowState(1)), 30);
        // Row 1 is the device; its edit button starts EditDevice, whose intent waitForStart
        // returns.
        app.list.getListView().getChildAt(1).findViewById(R.id.enterEditDevice_Btn).performClick();
        EditDevice form = Robolectric.buildActivity(EditDevice.class, app.waitForStart(5)).setup().get();
        form.findViewById(R.id.reboot_Btn).performClick();
        // The first reboot is cancelled with the negative button, so exactly one reboot must reach
        // the device.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        form.findViewById(R.id.reboot_Btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.app.getString(R.string.STR_REBOOT_MSG), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login count is taken before the reboot so that a later login proves a reconnect.
        int logins = app.dvr.logins();
        app.waitUntil("the reboot at the device", () -> app.dvr.reboots() > 0, 30);
        // The app's connection drops with the device and logs in again once it is back.
        app.waitUntil("the app logged in again", () -> app.dvr.logins() > logins, 30);
        assertEquals("one reboot, the cancelled one not sent", 1, app.dvr.reboots());
    }

    @Test
    public void listenPlaysTheDevicesTone() throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Called on the audio thread for each write; the lock keeps the buffer consistent with the
        // reads made on the test thread.
        played = (track, data, format) -> {
            synchronized (pcm) {
                pcm.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(played);
        dvr.toneHz = 500;
        app.add("Hall", dvr, dvr.password, "Extra").openLive();
        single();
        click(R.id.audioRecv_Btn);
        // 16000 bytes is 8000 16-bit samples, one second at 8 kHz.
        app.waitUntil("a second of audio played", () -> size(pcm) >= 16000, 15);
        short[] samples;
        synchronized (pcm) {
            samples = toShorts(pcm.toByteArray());
        }
        assertEquals(8000, Audio_Struct.m_player.getSampleRate());
        assertTone(samples, 500, 8000);
        click(R.id.audioRecv_Btn);
        // A second press stops listening, and the player is then released to null.
        app.waitUntil("the player stopped", () -> Audio_Struct.m_player == null, 10);
    }

    @Test
    public void talkSendsTheMicrophoneToTheDevice() throws Exception {
        // The shadowed microphone returns a 400 Hz tone for the app to send.
        ShadowAudioRecord.setSource(sine(400));
        app.add("Door", dvr, dvr.password, "Extra").openLive();
        click(R.id.audioSend_Btn);
        // heardAudio holds samples, so 8192 is about one second at 8 kHz.
        app.waitUntil("a second of talk at the device", () -> app.dvr.heardAudio().length >= 8192, 15);
        click(R.id.audioSend_Btn);
        // Stopping talk releases the recorder at once, with no wait needed.
        assertNull(Audio_Struct.m_recorder);
        assertTone(app.dvr.heardAudio(), 400, 8000);
    }

    @Test
    public void talkWhileAnotherClientTalksShowsTheMessage() throws Exception {
        dvr.talkTaken = true;
        ShadowAudioRecord.setSource(sine(400));
        app.add("Door", dvr, dvr.password, "Extra").openLive();
        click(R.id.audioSend_Btn);
        app.waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10);
        assertEquals("Door " + app.app.getString(R.string.AUDIO_BROADCAST_EJECT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Audio_Struct.m_recorder);
        // Nothing is sent and no recorder is left open when the device refuses talk.
        assertEquals(0, app.dvr.heardAudio().length);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A microphone that hears a steady tone at 8 kHz, delivered in real time. */
    private static ShadowAudioRecord.AudioRecordSource sine(int hz) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter across calls, so the wave continues without jumps between reads.
            long at;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Fills whole 16-bit samples, low byte first, at amplitude 10000.
                int n = len / 2;
                for (int i = 0; i < n; i++, at++) {
                    short s = (short) (10000 * Math.sin(2 * Math.PI * hz * at / 8000.0));
                    b[off + 2 * i] = (byte) s;
                    b[off + 2 * i + 1] = (byte) (s >> 8);
                }
                // n samples at 8 kHz last n/8 ms, so the app receives audio no faster than real
                // time.
                SystemClock.sleep(n / 8);
                return n * 2;
            }
        };
    }

    /**
     * Takes the same lock as the audio listener, so the size is not read during a write.
     */
    private static int size(ByteArrayOutputStream b) {
        synchronized (b) {
            return b.size();
        }
    }

    private static short[] toShorts(byte[] b) {
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            // Little endian: the low byte is masked to 0 to 255, and the sign comes from the
            // shifted high byte.
            s[i] = (short) ((b[2 * i] & 0xff) | b[2 * i + 1] << 8);
        }
        return s;
    }

    /** Most of the signal's power (after the first packet) is at {@code hz}. */
    private static void assertTone(short[] s, int hz, int rate) {
        double total = 0, re = 0, im = 0;
        int from = 1024;
        int n = s.length - from;
        for (int i = from; i < s.length; i++) {
            total += (double) s[i] * s[i];
            re += s[i] * Math.cos(2 * Math.PI * hz * i / rate);
            im += s[i] * Math.sin(2 * Math.PI * hz * i / rate);
        }
        double atTone = 2 * (re * re + im * im) / n;
        // Mean square above 1e6 means an RMS above 1000; the test sine at 10000 gives about 5e7.
        assertTrue("signal present", total / n > 1e6);
        assertTrue("tone share " + atTone / total, atTone / total > 0.9);
    }
}

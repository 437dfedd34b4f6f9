/*
 * Tests a DVR whose StandInDvr settings turn on RTSP, with StandInCamera serving the RTSP streams
 * on its own port. It covers live video in four tiles, live audio, the disconnect dialog and
 * reconnection when the camera restarts, and playback after a time search. Setup starts both
 * servers and stores one device that points at the DVR's control and data ports and the camera's
 * RTSP port. It then opens DeviceList and the viewer on row 1; teardown leaves the viewer, then
 * stops both servers.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static velvitro.tw.com.auviss.AppSteps.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.dvr.StandInDvr;

/** A DVR whose system info says it streams over RTSP: the stand-in DVR with the stand-in camera as its RTSP side. */
@RunWith(RobolectricTestRunner.class)
public class RtspDvrTest {
    private StandInCamera cam;
    private StandInDvr dvr;
    private DeviceList list;
    private DeviceView view;

    @Before
    public void start() throws Exception {
        // Sends Android log output to stdout, so the app's own logging shows up with a failing
        // test.
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The credentials match "aa"/"11" in the device row, and four cameras match the four tiles
        // checked below.
        cam = StandInCamera.start("--user=aa", "--password=11", "--cameras=4");
        StandInDvr.Settings s = StandInDvr.Settings.parse("--rtsp=1", "--cameras=4");
        dvr = new StandInDvr(s);
        dvr.start();
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // Unlike the QR-only row in QrConnectTest, this row has a loopback address, the DVR's live
        // ports and the camera's RTSP port, and an empty QR code.
        db.addObject("DVR", "Dvr", "127.0.0.1", String.valueOf(dvr.controlPort()), String.valueOf(dvr.dataPort()),
                "aa", "11", "N", "Extra", "0", "4", "4", "", "Y", String.valueOf(cam.rtspPort), "", "80", "");
        db.close();
        list = startList();
        view = openInViewer(list, 1);
    }

    @After
    public void stop() throws Exception {
        if (view != null) leave(list, view);
        // Null checks let teardown run even if setup failed before a server started.
        if (cam != null) cam.stop();
        if (dvr != null) dvr.stop();
    }

    @Test
    public void liveCamerasAudioAndALostStreamThatComesBack() throws Exception {
        int[] pictures = {R.id.picture_01, R.id.picture_02, R.id.picture_03, R.id.picture_04};
        for (int id : pictures) {
            ImageView p = view.findViewById(id);
            waitFor(() -> bitmap(p) != null, 20);
        }
        // The first request the camera logged asks for all four cameras in one h264 stream.
        assertTrue(cam.lines.get(0).startsWith("stand-in camera: play /live_video?profile=h264&camera=1,2,3,4&resolution="));

        // live audio of the first camera, in single view, then off
        view.findViewById(R.id.split_Btn).performClick();
        view.findViewById(R.id.split_1).performClick();
        idle();
        assertTrue(view.findViewById(R.id.audioRecv_Btn).isEnabled());
        AtomicLong played = new AtomicLong();
        // Sums the bytes written to any AudioTrack, so played grows only once decoded audio
        // reaches a player.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        view.findViewById(R.id.audioRecv_Btn).performClick();
        waitFor(() -> played.get() > 8000, 10);
        // The app's static player must run at 8000 Hz.
        assertEquals(8000, Audio_Struct.m_player.getSampleRate());
        assertTrue(cam.lines.contains("stand-in camera: play /live_audio?profile=dvi4&camera=1"));
        view.findViewById(R.id.audioRecv_Btn).performClick();
        // A second click turns audio off, and the static player is cleared.
        assertNull(Audio_Struct.m_player);

        // the RTSP side goes away: the device is reported lost; it comes back: the streams are reopened
        int port = cam.rtspPort;
        cam.stop();
        // Waits until the dialog is showing, not just created.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15);
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dvr  " + RuntimeEnvironment.getApplication().getString(R.string.DEVICE_DISCONNECT),
                shadowOf(lost).getMessage().toString());
        cam = StandInCamera.start("--user=aa", "--password=11", "--cameras=4", "--rtsp-port=" + port);
        waitFor(() -> !lost.isShowing() && !cam.lines.isEmpty(), 15);
        // After reconnecting, the first request asks for camera 1 alone, matching the single view
        // still selected.
        assertTrue(cam.lines.get(0).startsWith("stand-in camera: play /live_video?profile=h264&camera=1&"));
    }

    @Test
    public void searchByTimePlaysTheRecordingBack() throws Exception {
        ImageView first = view.findViewById(R.id.picture_01);
        waitFor(() -> bitmap(first) != null, 20);
        view.findViewById(R.id.SearchByTime_Btn).performClick();
        // Robolectric only records the started activity, so the test builds SearchByTime from the
        // recorded intent itself.
        Intent ask = shadowOf(view).getNextStartedActivityForResult().intent;
        SearchByTime search = Robolectric.buildActivity(SearchByTime.class, ask).setup().get();
        ((DatePicker) search.findViewById(R.id.DatePicker01)).updateDate(2024, 0, 15);
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setHour(10);
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setMinute(30);
        search.findViewById(R.id.SearchByTime_ok_Btn).performClick();
        // Delivers the search result to the viewer by hand, since the two activities are built
        // separately.
        shadowOf(view).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // the live RTSP streams close, the device's own data port plays the recording from 10:30
        TextView clock = view.findViewById(R.id.labelTimer);
        // Matches any label from 10:30:00 to 10:30:09, i.e. playback within ten seconds of the
        // chosen time.
        waitFor(() -> clock.getText().toString().contains("10:30:0"), 20);
        // The static RTSP connection list being empty shows the live streams were closed.
        assertTrue(RTSPConnectList.m_rtsp_list.isEmpty());
    }
}

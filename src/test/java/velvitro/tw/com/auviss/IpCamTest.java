package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static velvitro.tw.com.auviss.AppSteps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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

/** IP cameras over RTSP, against the stand-in camera of stubs/ipcam. */
@RunWith(RobolectricTestRunner.class)
public class IpCamTest {
    private StandInCamera cam;
    private DeviceList list;
    private DeviceView view;

    @Before
    public void storage() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() throws Exception {
        if (view != null) leave(list, view);
        if (cam != null) cam.stop();
    }

    @Test
    public void addAnIpCameraAndWatchItLiveWithAudioOnAndOff() throws Exception {
        cam = StandInCamera.start("--user=admin", "--password=1234", "--profiles=320x240,160x120", "--audio=1");
        list = startList();
        list.findViewById(R.id.add_Btn).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        EditDevice edit = Robolectric.buildActivity(EditDevice.class, add).setup().get();
        ((Spinner) edit.findViewById(R.id.deviceType_spinner)).setSelection(1);
        idle();
        ((Spinner) edit.findViewById(R.id.ipcamModel_spinner)).setSelection(2);
        idle();
        type(edit, R.id.deviceName_textField, "Cam");
        type(edit, R.id.address_textField, "127.0.0.1");
        type(edit, R.id.rtspPort_textField, String.valueOf(cam.rtspPort));
        type(edit, R.id.userName_textField, "admin");
        type(edit, R.id.password_textField, "1234");
        edit.findViewById(R.id.ok_Btn).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        idle();

        // the stored camera opens in the camera form, with its model
        ListView rows = list.getListView();
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.enterEditDevice_Btn).performClick();
        edit = Robolectric.buildActivity(EditDevice.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("SHANY", ((Spinner) edit.findViewById(R.id.ipcamModel_spinner)).getSelectedItem());
        assertEquals(View.GONE, edit.findViewById(R.id.tableRow_controlPort).getVisibility());
        edit.findViewById(R.id.cancel_Btn).performClick();

        view = openInViewer(list, 1);
        ImageView picture = view.findViewById(R.id.picture_01);
        waitFor(() -> bitmap(picture) != null, 20);
        // the cell is 320 wide, so the model's sub stream (the stand-in's second profile) is asked for
        assertEquals(160, bitmap(picture).getWidth());
        assertTrue(cam.lines.contains("stand-in camera: play /h264sub"));

        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        view.findViewById(R.id.audioRecv_Btn).performClick();
        waitFor(() -> played.get() > 8000, 10);
        assertEquals(8000, Audio_Struct.m_player.getSampleRate());
        view.findViewById(R.id.audioRecv_Btn).performClick();
        assertNull(Audio_Struct.m_player);
        Thread.sleep(500);
        idle();
        assertNull(Audio_Struct.m_player);
    }

    @Test
    public void onvifCameraGivesItsProfilesAndTheFittingOneIsOpened() throws Exception {
        cam = StandInCamera.start("--user=admin", "--password=1234", "--profiles=640x480,320x240");
        addCamera("Onvif", "ONVIF", "1234");
        list = startList();
        view = openInViewer(list, 1);
        ImageView picture = view.findViewById(R.id.picture_01);
        waitFor(() -> bitmap(picture) != null, 20);
        // both profiles are kept with openable URIs; the 320x240 cell gets the 320x240 profile
        String main = "rtsp://admin:1234@127.0.0.1:" + cam.rtspPort + "/onvif/profile1";
        assertEquals(main, ONVIFDeviceProfileList.getProfileStreamInfo("Onvif", 1280, 720));
        assertEquals(main.replace("profile1", "profile2"), ONVIFDeviceProfileList.getProfileStreamInfo("Onvif", 300, 200));
        assertEquals(320, bitmap(picture).getWidth());
        assertTrue(cam.lines.contains("stand-in camera: play /onvif/profile2"));
    }

    @Test
    public void refusedLoginAndUnshownStreamGiveTheirMessages() throws Exception {
        cam = StandInCamera.start("--user=admin", "--password=1234", "--video=vp8");
        addCamera("Wrong", "SPC", "4321");
        addCamera("Onvif", "ONVIF", "4321");
        addCamera("Vp8", "SPC", "1234");
        list = startList();
        assertEquals("Wrong  " + text(R.string.ERROR_LOGIN), dialogAfterOpening(1));
        assertEquals("Onvif  " + text(R.string.ERROR_CONNECT_FAIL), dialogAfterOpening(2));
        assertEquals("Vp8  " + text(R.string.ERROR_VIDEO_FORMAT), dialogAfterOpening(3));
    }

    /** Opens the row's camera, answers the error dialog that comes, and is back in the list. */
    private String dialogAfterOpening(int row) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view = openInViewer(list, row);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        leave(list, view);
        view = null;
        return message;
    }

    private void addCamera(String name, String model, String password) {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.addObject("IPCAM", name, "127.0.0.1", "67", "68", "admin", password, "N", "Extra", "0",
                "1", "1", "", "Y", String.valueOf(cam.rtspPort), model, String.valueOf(cam.onvifPort), "");
        db.close();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

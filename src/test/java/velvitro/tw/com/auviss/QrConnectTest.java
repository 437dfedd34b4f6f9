/*
 * Checks that DeviceList and DeviceView reach a DVR stored with only a QR code, and that an
 * unknown code or a silent P2P server ends in the viewer's connect-failure dialog. Setup starts
 * StandInDvr and a StandInP2P that maps one code to the DVR's loopback address and ports. Each
 * test then writes one device row, opens DeviceList and opens the viewer on row 1. closeApp shuts
 * things down in reverse order: the viewer, the list, then the two servers.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static velvitro.tw.com.auviss.AppSteps.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import standin.dvr.StandInDvr;
import standin.p2p.StandInP2P;

/**
 * Devices stored with only a QR code: the app asks the stand-in P2P server (on the port P2P_SERVER
 * names, set by the build) where the device is, then connects to the stand-in DVR it names.
 */
@RunWith(RobolectricTestRunner.class)
public class QrConnectTest {
    private StandInDvr dvr;
    private StandInP2P p2p;
    /**
     * Null until openList runs, so closeApp can tell whether the app was ever started.
     */
    private ActivityController<DeviceList> app;
    private DeviceList list;
    private DeviceView view;

    @Before
    public void startStandIns() throws Exception {
        // Reports external storage as mounted, so any app code that checks its state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dvr = new StandInDvr(new StandInDvr.Settings());
        dvr.start();
        StandInP2P.Settings s = new StandInP2P.Settings();
        // Greedy ".*:" strips everything through the last colon, so a value shaped "host:port"
        // leaves only the port digits. If P2P_SERVER is unset, getenv returns null and setup fails
        // here.
        s.port = Integer.parseInt(System.getenv("P2P_SERVER").replaceFirst(".*:", ""));
        // Only QR-0001 is registered, which is why QR-9999 in the failure test gets no match.
        p2p = new StandInP2P(s.device("QR-0001", "127.0.0.1", dvr.controlPort(), dvr.dataPort()));
        p2p.start();
    }

    /** Leaves the viewer, then the app with Back, so its connections and P2P clients close. */
    @After
    public void closeApp() throws Exception {
        // view stays null when a test fails before openViewer.
        if (view != null) leave(list, view);
        if (app != null) {
            list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.pause().stop().destroy();
        }
        p2p.stop();
        dvr.stop();
    }

    @Test
    public void aDeviceKnownByItsQrCodeIsOnlineAndPlaysLive() throws Exception {
        // "Y" is passed in the same column where the failure test passes "N". With it, the row
        // turns online before the viewer opens.
        openList("QR-0001", "Y");
        waitFor(() -> "online".equals(state()), 15);
        openViewer();
        ImageView tile = view.findViewById(R.id.picture_01);
        // An identity-based set counts distinct Bitmap objects, not equal contents. add is false
        // for an object already seen, so the wait ends only on a poll that brings a new object
        // after six have been collected (a null counts once).
        Set<Object> frames = Collections.newSetFromMap(new IdentityHashMap<>());
        waitFor(() -> frames.add(bitmap(tile)) && frames.size() > 5, 15); // live pictures keep coming
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnknownQrCodeOrNoAnswerFailsToConnect() throws Exception {
        // The expected message is the device name "byqr" set in openList, two spaces, then the
        // connect-failure string.
        String connectFailed = "byqr  " + RuntimeEnvironment.getApplication().getString(R.string.ERROR_CONNECT_FAIL);
        openList("QR-9999", "N");
        openViewer();
        assertEquals(connectFailed, failure(5));

        // Second case: same unknown code, but the P2P server is stopped first, so the query gets
        // no answer at all.
        leave(list, view);
        p2p.stop();
        openViewer();
        assertEquals(connectFailed, failure(15)); // the query gives up after 10 s
    }

    /** The device list with one DVR known only by its QR code. */
    private void openList(String qrCode, String autoConnect) {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // The address column is empty and the QR code comes last, so the device can only be found
        // through the P2P lookup.
        db.addObject("DVR", "byqr", "", "67", "68", "aa", "11", autoConnect, "Extra", "0",
                "4", "4", "", "N", "554", "", "80", qrCode);
        db.close();
        app = Robolectric.buildActivity(DeviceList.class, new Intent().putExtra("isStartByNotify", false)).setup();
        list = app.get();
        idle();
    }

    private void openViewer() {
        // Without this reset, the second openViewer would find the first test half's dialog at
        // once, and failure() would return before the new attempt fails.
        ShadowAlertDialog.reset();
        view = openInViewer(list, 1);
    }

    private String state() {
        ListView rows = list.getListView();
        // Builds a fresh row view for adapter position 1, the same position openInViewer opens.
        View row = rows.getAdapter().getView(1, null, rows);
        // Returns the resource entry name of the drawable the state background was created from,
        // e.g. "online".
        return row.getResources().getResourceEntryName(
                shadowOf(row.findViewById(R.id.DeviceState).getBackground()).getCreatedFromResId());
    }

    /** Waits for the viewer's error dialog, answers OK and returns its message. */
    private String failure(int seconds) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, seconds);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // OK finishes the viewer; the next line waits up to 5 s for that.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(view::isFinishing, 5);
        return message;
    }
}

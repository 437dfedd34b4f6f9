/*
 * Checks the error each refusal case shows. The cases are a wrong password, a customer code the
 * app refuses, a DVR that does not answer, and a live connection that drops and returns.
 * listRefuses waits until the list's own auto-connect has failed, and refusal then opens the row
 * and reads the error dialog. refusal also presses OK and waits for the viewer to finish. The last
 * test instead stays in the live view and waits for the dialog to close by itself once the DVR
 * accepts connections again.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.dvr.StandInDvr;

/** Job 6: what the app shows when a DVR refuses it, is not there, or goes away and comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRefusalTest {
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();

    @After
    public void close() throws Exception {
        app.close();
    }

    /** Starts the app and waits for the list's auto-connect to be refused: the row stays offline. */
    private void listRefuses() throws Exception {
        app.startList();
        // IsERROR turns nonzero once the app has recorded a failure for the device named Shop.
        app.waitUntil("auto-connect to fail", () -> MapCtrl.IsERROR("Shop") != 0, 30);
        // Gives the list a second to redraw the row after the failure, before its state is read.
        app.idle(1000);
        assertEquals("offline", app.rowState(1));
    }

    /** Opens the device's row and returns the error DeviceView shows; its OK goes back to the list. */
    private String refusal() throws Exception {
        app.openRow(1);
        app.waitUntil("an error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 40);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the device name, two spaces, and then the localized error text, which is
        // how the tests below compare it.
        String message = shadowOf(dialog).getMessage().toString();
        // OK is expected to close DeviceView; the wait below fails the test if it does not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("OK to leave DeviceView", app.view::isFinishing, 10);
        return message;
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        // The stored password "wrong" does not match the DVR's own, so the login is refused.
        app.add("Shop", dvr, "wrong", "Extra");
        listRefuses();
        assertEquals("Shop  " + app.app.getString(R.string.ERROR_LOGIN), refusal());
    }

    @Test
    public void customerCodeOfAnotherGroupIsRefused() throws Exception {
        // A customer code of 30 on the DVR makes the app refuse the connection, and it reports a
        // connect failure rather than a login error.
        dvr.customCode = 30;
        app.add("Shop", dvr, dvr.password, "Extra");
        listRefuses();
        assertEquals("Shop  " + app.app.getString(R.string.ERROR_CONNECT_FAIL), refusal());
    }

    @Test
    public void deviceThatDoesNotAnswerShowsConnectFailed() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra");
        // The DVR stops taking connections before the app starts, so no connection ever succeeds.
        app.dvr.refuseConnections();
        app.startList(); // the user opens it while auto-connect still tries (for 20 s)
        // No wait for the auto-connect to fail here, so refusal opens the row while the list is
        // still trying.
        assertEquals("Shop  " + app.app.getString(R.string.ERROR_CONNECT_FAIL), refusal());
    }

    @Test
    public void droppedConnectionShowsTheDisconnectDialogUntilItReconnects() throws Exception {
        // Opens live view first, so the connection is up before the DVR starts refusing.
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        app.dvr.refuseConnections();
        app.waitUntil("the disconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shop  " + app.app.getString(R.string.DEVICE_DISCONNECT), shadowOf(dialog).getMessage().toString());

        app.dvr.acceptConnections();
        // The dialog is not pressed; it must close by itself once the app reconnects.
        app.waitUntil("the dialog to go on reconnecting", () -> !dialog.isShowing(), 40);
        // Keeps the current frame object so that the next wait can tell a newly decoded frame by
        // identity.
        Bitmap before = app.bitmap(R.id.picture_01);
        app.waitUntil("new video", () -> app.bitmap(R.id.picture_01) != before && app.showsVideo(R.id.picture_01), 20);
        // The viewer stays open through the whole drop and return.
        assertFalse(app.view.isFinishing());
    }
}

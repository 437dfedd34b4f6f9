package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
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
    private ActivityController<DeviceList> list;
    private DeviceView view;

    @Before
    public void startStandIns() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dvr = new StandInDvr(new StandInDvr.Settings());
        dvr.start();
        StandInP2P.Settings s = new StandInP2P.Settings();
        s.port = Integer.parseInt(System.getenv("P2P_SERVER").replaceFirst(".*:", ""));
        p2p = new StandInP2P(s.device("QR-0001", "127.0.0.1", dvr.controlPort(), dvr.dataPort()));
        p2p.start();
    }

    @After
    public void closeApp() throws Exception {
        if (view != null && !view.isFinishing()) {
            view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(10, view::isFinishing);
        }
        if (list != null) {
            list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            list.pause().stop().destroy();
        }
        p2p.stop();
        dvr.stop();
    }

    @Test
    public void aDeviceKnownByItsQrCodeIsOnlineAndPlaysLive() throws Exception {
        openList("QR-0001", "Y");
        waitFor(15, () -> "online".equals(state()));
        openDeviceView();
        Set<Object> frames = Collections.newSetFromMap(new IdentityHashMap<>());
        waitFor(15, () -> {
            Drawable tile = ((ImageView) view.findViewById(R.id.picture_01)).getDrawable();
            if (tile instanceof BitmapDrawable) frames.add(((BitmapDrawable) tile).getBitmap());
            return frames.size() > 5; // live pictures keep coming
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnknownQrCodeOrNoAnswerFailsToConnect() throws Exception {
        String connectFailed = "byqr  " + RuntimeEnvironment.getApplication().getString(R.string.ERROR_CONNECT_FAIL);
        openList("QR-9999", "N");
        openDeviceView();
        assertEquals(connectFailed, failure(5));

        p2p.stop();
        openDeviceView();
        assertEquals(connectFailed, failure(15)); // the query gives up after 10 s
    }

    /** The device list with one DVR known only by its QR code. */
    private void openList(String qrCode, String autoConnect) {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.addObject("DVR", "byqr", "", "67", "68", "aa", "11", autoConnect, "Extra", "0",
                "4", "4", "", "N", "554", "", "80", qrCode);
        db.close();
        list = Robolectric.buildActivity(DeviceList.class,
                new Intent().putExtra("isStartByNotify", false)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row() {
        return ((ListView) list.get().findViewById(android.R.id.list)).getChildAt(1);
    }

    /** Taps the row's view button and shows the viewer it starts; a viewer before it ends first. */
    private void openDeviceView() {
        if (view != null) {
            shadowOf(list.get()).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), null);
        }
        ShadowAlertDialog.reset();
        row().findViewById(R.id.enterDeviceView_Btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        view = Robolectric.buildActivity(DeviceView.class, next).setup().get();
    }

    private String state() {
        return row().getResources().getResourceEntryName(
                shadowOf(row().findViewById(R.id.DeviceState).getBackground()).getCreatedFromResId());
    }

    /** Waits for the viewer's error dialog, answers OK and returns its message. */
    private String failure(int seconds) throws InterruptedException {
        waitFor(seconds, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(5, view::isFinishing);
        return message;
    }

    private static void waitFor(int seconds, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

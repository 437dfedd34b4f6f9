package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import standin.dvr.StandInCms;
import standin.dvr.StandInDvr;

/** A CMS server in the device list, with its child DVRs, and the multiple-device view. */
@RunWith(RobolectricTestRunner.class)
public class CmsServerTest {
    /**
     * Drives the list and viewer activities, and owns the DVR that app.add starts; it is closed
     * first in the teardown.
     */
    private final AppWithDvr app = new AppWithDvr();
    /**
     * Every child DVR started by child(), kept only so the teardown can stop each one.
     */
    private final List<StandInDvr> dvrs = new ArrayList<>();
    /**
     * Set by addServer; null when a test adds no server, which the teardown checks.
     */
    private StandInCms cms;

    @After
    public void close() throws Exception {
        app.close();
        if (cms != null) {
            cms.stop();
        }
        for (StandInDvr d : dvrs) {
            d.stop();
        }
    }

    private StandInCms.Child child(String name, String camera) throws Exception {
        StandInDvr.Settings s = new StandInDvr.Settings();
        s.cameraNames = List.of(camera);
        StandInDvr d = new StandInDvr(s);
        d.start();
        // Registered before it is returned so that it is stopped even if the test fails later.
        dvrs.add(d);
        return new StandInCms.Child(name, d, s.user, s.password);
    }

    /** Starts the server with its children and stores it as EditDevice stores a "CMS Server". */
    private void addServer(String name, StandInCms.Child... children) throws Exception {
        // Reports external storage as mounted before the server is started and the database
        // opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server's own login; the same two strings are stored below so the app signs in with
        // them.
        cms = new StandInCms("aa", "11", List.of(children));
        cms.start();
        DataBase db = new DataBase(app.app);
        // Host and both ports come from the running server; the remaining values are passed in the
        // column order addObject takes.
        db.addObject("CMS Server", name, "127.0.0.1", String.valueOf(cms.controlPort()),
                String.valueOf(cms.dataPort()), "aa", "11", "Y", "Extra", "0", "4", "4", "", "N", "554", "",
                "80", "");
        // Closed before startList so the list activity reads the row from a database that is no
        // longer held open here.
        db.close();
    }

    @Test
    public void serverShowsItsChildrenAndTheirVideoAndTellsOfAChangedList() throws Exception {
        StandInCms.Child shop = child("Shop", "Till");
        StandInCms.Child yard = child("Yard", "Gate");
        addServer("Hub", shop, yard);
        app.startList();
        app.waitUntil("the server online", () -> "online".equals(app.rowState(1)), 30);
        app.openRow(1);
        app.waitUntil("the first child's video", () -> app.text(app.view, R.id.ch01_textview).equals("Till")
                && app.showsVideo(R.id.picture_01), 30);

        // The spinner names each child as server.child, so "Hub.Yard" is child Yard of server Hub.
        Spinner picker = app.view.findViewById(R.id.DEVICES_spinner);
        List<Object> items = items(picker);
        assertTrue(items.toString(), items.contains("Hub.Yard"));
        picker.setSelection(items.indexOf("Hub.Yard"));
        app.waitUntil("the second child's video", () -> app.text(app.view, R.id.ch01_textview).equals("Gate")
                && app.showsVideo(R.id.picture_01), 30);

        // Drops Shop from the server while the viewer is open; the app is expected to notice and
        // show a dialog.
        cms.setChildren(List.of(yard));
        app.waitUntil("the notice of a changed device list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10);
        // Confirming the notice finishes the viewer; the next wait proves that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil("the viewer to close", app.view::isFinishing, 20);

        // opened again, the server lists only the child it has now
        shadowOf(app.list).receiveResult(app.view.getIntent(), 0, null);
        app.waitUntil("the server online again", () -> "online".equals(app.rowState(1)), 30);
        app.openRow(1);
        app.waitUntil("the remaining child's video", () -> app.text(app.view, R.id.ch01_textview).equals("Gate")
                && app.showsVideo(R.id.picture_01), 30);
        items = items(app.view.findViewById(R.id.DEVICES_spinner));
        assertTrue(items.toString(), items.contains("Hub.Yard"));
        // Shop is gone from the spinner, so the list was fetched again rather than kept from the
        // first visit.
        assertFalse(items.toString(), items.contains("Hub.Shop"));
    }

    @Test
    public void multipleDeviceViewShowsTilesOfTwoDevicesKeepsThemAndPlaysBackFromATile() throws Exception {
        StandInDvr.Settings shop = new StandInDvr.Settings();
        shop.cameraNames = List.of("Till", "Door");
        // Shop is stored with its own password and becomes the DVR that app.dvr refers to.
        app.add("Shop", shop, shop.password, "Extra");
        addServer("Hub", child("Yard", "Gate"));
        app.startList();
        app.waitUntil("both devices online", () -> "online".equals(app.rowState(1))
                && "online".equals(app.rowState(2)), 30);
        // Row 0 is opened here, not a device row, and it shows the first device's first camera in
        // tile 1.
        app.openRow(0);
        app.waitUntil("the first device's camera in tile 1", () -> app.text(app.view, R.id.ch01_textview).equals("Till")
                && app.showsVideo(R.id.picture_01), 30);

        // tile 2: the server first, which then offers its children, then the child's camera 1
        setTile(R.id.picture_02, "Hub");
        // Choosing the server for tile 2 fills the spinner with its children; only then can the
        // child itself be chosen.
        Spinner picker = app.view.findViewById(R.id.DEVICES_spinner);
        app.waitUntil("the server's child in the picker", () -> items(picker).contains("Hub.Yard"), 20);
        setTile(R.id.picture_02, "Hub.Yard");
        app.waitUntil("the child's camera in tile 2 beside the DVR's in tile 1", () -> app.showsVideo(R.id.picture_02)
                && app.text(app.view, R.id.ch02_textview).equals("Gate") && app.showsVideo(R.id.picture_01), 30);
        // Group 0, zero-based position 1, which is tile 2. The saved slot names the child, its
        // server, and camera index 0, which is camera 1.
        MultipleDeviceGroupData slot = new DataBase(app.app).getMultipleDeviceGroupDataByPos(0, 1);
        assertEquals("Hub.Yard", slot.m_dev_name);
        assertEquals("Hub", slot.m_cms_server_name);
        assertEquals(0, slot.m_camera_id);

        app.view.findViewById(R.id.split_Btn).performClick();
        app.view.findViewById(R.id.split_9_1).performClick();
        // The 9-way split shows tiles 1 to 9. A swipe by -1 on tile 1 shows the next page, 10 to
        // 18, and a swipe by +1 on tile 10 returns.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), app.visibleTiles());
        app.swipe(R.id.picture_01, -1);
        assertEquals(List.of(10, 11, 12, 13, 14, 15, 16, 17, 18), app.visibleTiles());
        app.swipe(R.id.picture_10, 1);
        // 25 and 36 from the chooser's own rows, as a user picks them
        app.view.findViewById(R.id.split_Btn).performClick();
        // The 25 and 36 entries are pressed only once the chooser opened by split_Btn shows them.
        assertTrue(app.view.findViewById(R.id.split_25).isShown());
        app.view.findViewById(R.id.split_25).performClick();
        assertEquals(25, app.visibleTiles().size());
        app.view.findViewById(R.id.split_Btn).performClick();
        assertTrue(app.view.findViewById(R.id.split_36).isShown());
        app.view.findViewById(R.id.split_36).performClick();
        assertEquals(36, app.visibleTiles().size());
        // After the 36-way split both saved tiles are playing again.
        app.waitUntil("both tiles again", () -> app.showsVideo(R.id.picture_02) && app.showsVideo(R.id.picture_01), 30);

        // leave, come back: the tiles are read back from the database
        AppSteps.leave(app.list, app.view);
        app.openRow(0);
        app.waitUntil("the child's camera in tile 2 again", () -> app.showsVideo(R.id.picture_02)
                && app.text(app.view, R.id.ch02_textview).equals("Gate"), 40);

        // playback by time from the child's tile
        tap(R.id.picture_02);
        app.view.findViewById(R.id.SearchByTime_Btn).performClick();
        // Takes the search screen's intent from the viewer, runs that screen on its own, and feeds
        // its result back by hand.
        Intent ask = shadowOf(app.view).getNextStartedActivityForResult().intent;
        SearchByTime search = Robolectric.buildActivity(SearchByTime.class, ask).setup().get();
        ((DatePicker) search.findViewById(R.id.DatePicker01)).updateDate(2024, 0, 15);
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setHour(10);
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setMinute(30);
        search.findViewById(R.id.SearchByTime_ok_Btn).performClick();
        shadowOf(app.view).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        TextView clock = app.view.findViewById(R.id.labelTimer);
        // Playback must start at 10:30 with seconds 00 to 09, so the clock contains "10:30:0".
        app.waitUntil("the recordings from 10:30", () -> clock.getText().toString().contains("10:30:0"), 30);
        app.waitUntil("the child's recording in tile 2", () -> app.showsVideo(R.id.picture_02), 10);
    }

    /** Selects the tile, opens the device list of the channel button, picks the device and its camera 1. */
    private void setTile(int tileId, String device) throws InterruptedException {
        // Tile selection comes first because the device choice and camera 1 are applied to the
        // selected tile.
        tap(tileId);
        app.view.findViewById(R.id.BTN_choice_CH).performClick();
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        List<Object> names = new ArrayList<>();
        // Reads the names straight from the dialog's list, so the assertion shows every name
        // offered when the wanted one is missing.
        for (int i = 0; i < devices.getListView().getCount(); i++) {
            names.add(devices.getListView().getItemAtPosition(i));
        }
        assertTrue(names.toString(), names.contains(device));
        shadowOf(devices).clickOnItem(names.indexOf(device));
        // Camera 1 of the chosen device goes into the selected tile.
        app.view.findViewById(R.id.ch_01).performClick();
    }

    /**
     * Copies the spinner's entries into a list for contains and indexOf checks.
     */
    private static List<Object> items(Spinner picker) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < picker.getCount(); i++) {
            items.add(picker.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * Sends a down and then an up at the same time and point straight to the viewer's onTouch
     * handler. It then lets the app idle for 200 ms so that the selection takes effect.
     */
    private void tap(int tileId) throws InterruptedException {
        View tile = app.view.findViewById(tileId);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share down time and event time t, so the pair reads as a tap at (10, 10)
            // and not a drag.
            MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
            app.view.onTouch(tile, e);
            // Obtained events come from a pool, so each one is recycled after use.
            e.recycle();
        }
        app.idle(200);
    }
}

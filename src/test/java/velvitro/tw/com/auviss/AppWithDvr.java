package velvitro.tw.com.auviss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import standin.dvr.StandInDvr;

/**
 * Not a test: the user's side of the DVR jobs. Starts the stand-in DVR on free ports, stores a
 * device pointing at it as EditDevice stores one, starts the app at EnterView, taps the device's
 * row in DeviceList, and at the end leaves the viewer by its back button as a user would.
 */
final class AppWithDvr {
    final Application app = RuntimeEnvironment.getApplication();
    StandInDvr dvr;
    DeviceList list;
    DeviceView view;
    private ActivityController<DeviceList> listController;

    /**
     * Starts the stand-in and stores it as device {@code name}, auto-connect on, the camera count
     * of the stand-in, view 4. Not as the default device, which DeviceList would open by itself.
     */
    AppWithDvr add(String name, StandInDvr.Settings settings, String password, String stream) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dvr = new StandInDvr(settings);
        dvr.start();
        DataBase db = new DataBase(app);
        db.addObject("DVR", name, "127.0.0.1", String.valueOf(dvr.controlPort()), String.valueOf(dvr.dataPort()),
                settings.user, password, "Y", stream, "0", String.valueOf(settings.cameras), "4", "", "N", "554", "",
                "80", "");
        db.close();
        return this;
    }

    /** EnterView, then the DeviceList it starts after its 2 s. */
    DeviceList startList() throws Exception {
        Robolectric.buildActivity(EnterView.class).setup();
        Intent next = waitForStart(10);
        listController = Robolectric.buildActivity(DeviceList.class, next).setup();
        list = listController.get();
        return list;
    }

    /** Clicks row {@code row} of DeviceList and starts the DeviceView it asks for. */
    DeviceView openRow(int row) throws Exception {
        list.getListView().getChildAt(row).findViewById(R.id.enterDeviceView_Btn).performClick();
        view = Robolectric.buildActivity(DeviceView.class, waitForStart(5)).setup().get();
        return view;
    }

    /** From the app's start to a DeviceView whose first tile shows video and whose progress spinner is gone. */
    DeviceView openLive() throws Exception {
        startList();
        waitUntil("the device online", () -> "online".equals(rowState(1)), 30);
        openRow(1);
        View connecting = view.findViewById(R.id.progressLinearLayout);
        waitUntil("connecting done", () -> connecting.getVisibility() == View.GONE, 30);
        waitUntil("video in the first tile", () -> showsVideo(R.id.picture_01), 20);
        return view;
    }

    String rowState(int row) {
        View state = list.getListView().getChildAt(row).findViewById(R.id.DeviceState);
        return app.getResources().getResourceEntryName(shadowOf(state.getBackground()).getCreatedFromResId());
    }

    Intent waitForStart(int seconds) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /** testsrc's colour bars across the top of its picture: black, red, magenta, blue, yellow, green, cyan, white. */
    static final int[] BARS = {0x000000, 0xFF0000, 0xFF00FF, 0x0000FF, 0xFFFF00, 0x00FF00, 0x00FFFF, 0xFFFFFF};

    /** The colours of a tile's picture at the middle of each bar, near its top edge. */
    static int[] barColours(Bitmap b) {
        int[] c = new int[BARS.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = b.getPixel((2 * i + 1) * b.getWidth() / 16, b.getHeight() / 20) & 0xFFFFFF;
        }
        return c;
    }

    /** Whether the colour is within {@code tolerance} of the expected one in every component. */
    static boolean near(int colour, int expected, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((colour >> shift & 0xFF) - (expected >> shift & 0xFF)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    /** Whether the tile shows a decoded picture of the stand-in's stream (not a placeholder). */
    boolean showsVideo(int tileId) {
        Bitmap b = bitmap(tileId);
        if (b == null) {
            return false;
        }
        int[] colours = barColours(b);
        for (int i = 0; i < BARS.length; i++) {
            if (!near(colours[i], BARS[i], 96)) {
                return false;
            }
        }
        return true;
    }

    /** The numbers (1..36) of the tiles DeviceView shows. */
    List<Integer> visibleTiles() {
        List<Integer> shown = new ArrayList<>();
        for (int n = 1; n <= 36; n++) {
            if (view.findViewById(id(String.format("picture_%02d", n))).getVisibility() == View.VISIBLE) {
                shown.add(n);
            }
        }
        return shown;
    }

    /** A finger down on the tile, moved two thirds of the screen to the right (+1) or left (-1), and up. */
    void swipe(int tileId, int direction) throws Exception {
        View tile = view.findViewById(tileId);
        int width = ActivityCommonAction.DM_WIDTH;
        float from = direction > 0 ? width / 6f : width * 5 / 6f;
        float to = from + direction * width * 2 / 3f;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to},
                {MotionEvent.ACTION_UP, to}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], step[1], 100, 0);
            view.onTouch(tile, e);
            e.recycle();
        }
        idle(300);
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    Bitmap bitmap(int tileId) {
        return AppSteps.bitmap(view.findViewById(tileId));
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper alongside the app's own threads until the condition holds. */
    void waitUntil(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void idle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil("", () -> System.currentTimeMillis() >= end, millis / 1000 + 5);
    }

    /** Leaves the viewer, which DeviceList answers by disconnecting everything; stops the stand-in. */
    void close() throws Exception {
        if (view != null) {
            AppSteps.leave(list, view);
        }
        if (listController != null) {
            listController.pause().stop().destroy();
        }
        if (dvr != null) {
            dvr.stop();
        }
    }
}

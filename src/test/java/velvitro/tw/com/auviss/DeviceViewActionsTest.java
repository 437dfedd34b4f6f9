/*
 * Runs DeviceView live against DVRs set up through AppWithDvr and StandInDvr.Settings, then checks
 * the device picker, touch zoom and pan on a single tile, and snapshot saving. Each test adds a
 * device and opens live view, then uses waitUntil to wait for titles or video before it acts. A
 * second AppWithDvr adds a device with its own settings to the same list, and @After closes both.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.dvr.StandInDvr;

/** Jobs 3 to 5 on a live DeviceView: the device picker, digital zoom and the snapshot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceViewActionsTest {
    private final AppWithDvr app = new AppWithDvr();
    private final AppWithDvr other = new AppWithDvr();
    /**
     * Settings for the first device; each test changes them before calling add.
     */
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();

    @After
    public void close() throws Exception {
        app.close();
        other.close();
    }

    @Test
    public void devicePickerSwitchesToAnotherDevice() throws Exception {
        dvr.cameraNames = List.of("Till");
        StandInDvr.Settings second = new StandInDvr.Settings();
        second.cameraNames = List.of("Dock");
        app.add("Shop", dvr, dvr.password, "Extra");
        other.add("Store", second, second.password, "Extra");
        app.openLive();
        app.waitUntil("the first device's titles", () -> app.text(app.view, R.id.ch01_textview).equals("Till"), 10);

        Spinner picker = app.view.findViewById(R.id.DEVICES_spinner);
        // The second device's name sits at position 2 of the picker.
        assertEquals("Store", picker.getItemAtPosition(2));
        picker.setSelection(2);
        app.waitUntil("the second device's video", () -> app.text(app.view, R.id.ch01_textview).equals("Dock")
                && app.showsVideo(R.id.picture_01), 30);
        // Once another device is picked, the first reports as not connected.
        assertEquals(0, MapCtrl.IsDeviceConnected("Shop"));
    }

    @Test
    public void pinchZoomsDragPansAndDoubleTapResets() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // Split, then split_1, shows channel 1 alone, so the tile is large enough to pinch.
        app.view.findViewById(R.id.split_Btn).performClick();
        app.view.findViewById(R.id.split_1).performClick();
        app.waitUntil("channel 1 alone", () -> app.showsVideo(R.id.picture_01), 20);
        ImageView tile = app.view.findViewById(R.id.picture_01);

        // Two fingers spread from 180 to 310 px; Android starts a pinch once they are 27 mm
        // (170 px here) apart and have moved further than its slop.
        long t = SystemClock.uptimeMillis();
        // One finger goes down first, then a second at x 250, 180 px away; the pointer index is
        // shifted into the action.
        touch(tile, t, MotionEvent.ACTION_DOWN, 70, 120);
        touch(tile, t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 70, 120, 250, 120);
        // The spread goes 180, 206, 232, 258, 284, 310, always centred on x 160.
        for (int spread = 180; spread <= 310; spread += 26) {
            touch(tile, t += 20, MotionEvent.ACTION_MOVE, 160 - spread / 2f, 120, 160 + spread / 2f, 120);
        }
        touch(tile, t += 20, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 5, 120, 315, 120);
        touch(tile, t += 20, MotionEvent.ACTION_UP, 5, 120);
        // Zooming switches the tile to MATRIX scaling so the matrix below can be read.
        assertEquals(ImageView.ScaleType.MATRIX, tile.getScaleType());
        float zoomed = matrix(tile)[Matrix.MSCALE_X];

        float x = matrix(tile)[Matrix.MTRANS_X];
        // The drag moves 80 px right in two steps, so the translation must grow.
        touch(tile, t += 500, MotionEvent.ACTION_DOWN, 100, 120);
        touch(tile, t += 50, MotionEvent.ACTION_MOVE, 140, 120);
        touch(tile, t += 50, MotionEvent.ACTION_MOVE, 180, 120);
        touch(tile, t += 50, MotionEvent.ACTION_UP, 180, 120);
        assertTrue("dragged right", matrix(tile)[Matrix.MTRANS_X] > x);

        // Lets time pass after the drag so the taps below stand apart from it.
        app.idle(500);
        t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart form the double tap.
        touch(tile, t, MotionEvent.ACTION_DOWN, 160, 120);
        touch(tile, t += 50, MotionEvent.ACTION_UP, 160, 120);
        touch(tile, t += 100, MotionEvent.ACTION_DOWN, 160, 120);
        touch(tile, t += 50, MotionEvent.ACTION_UP, 160, 120);
        float[] reset = matrix(tile);
        // This is the scale at which the picture fills the tile's width; for example, a 320 px
        // tile showing a 640 px frame gives 0.5.
        float fitted = tile.getWidth() / (float) app.bitmap(R.id.picture_01).getWidth();
        assertEquals("back to the picture fitted to the tile", fitted, reset[Matrix.MSCALE_X], 1e-3);
        assertEquals(0, reset[Matrix.MTRANS_X], 1e-3);
        assertTrue("pinched out: " + zoomed + " over " + fitted, zoomed > fitted * 1.3);
    }

    @Test
    public void snapshotSavesTheTilesAsJpeg() throws Exception {
        // The phone's storage at the path the code names, as a phone has it.
        File sdcard = new File("/sdcard");
        File folder = new File(sdcard, "DCIM/dvr_image");
        File made = !sdcard.exists() ? sdcard : !folder.getParentFile().exists() ? folder.getParentFile()
                : !folder.exists() ? folder : null;
        assertTrue(folder.getParentFile().isDirectory() || folder.getParentFile().mkdirs());
        // Names already present are kept so the new snapshot can be found by difference.
        List<String> before = folder.exists() ? List.of(folder.list()) : List.of();
        try {
            app.add("Shop", dvr, dvr.password, "Extra").openLive();
            app.view.findViewById(R.id.split_Btn).performClick();
            app.view.findViewById(R.id.split_1).performClick();
            app.waitUntil("channel 1 alone", () -> app.showsVideo(R.id.picture_01), 20);
            app.view.findViewById(R.id.screenPrint_Btn).performClick();

            File[] saved = folder.listFiles((dir, name) -> !before.contains(name));
            assertEquals(1, saved.length);
            // The name is four digits followed by five underscore-separated pairs of digits, then
            // .jpg.
            assertTrue(saved[0].getName().matches("\\d{4}(_\\d\\d){5}\\.jpg"));
            byte[] bytes = Files.readAllBytes(saved[0].toPath());
            Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(640, jpeg.getWidth());
            assertEquals(480, jpeg.getHeight());
            // Each colour bar must lie within 48 of its expected colour.
            int[] colours = AppWithDvr.barColours(jpeg);
            for (int i = 0; i < colours.length; i++) {
                assertTrue(String.format("bar %d: %06X", i, colours[i]), AppWithDvr.near(colours[i], AppWithDvr.BARS[i], 48));
            }
            saved[0].delete();
        } finally {
            if (made != null) {
                delete(made);
            }
        }
    }

    private static float[] matrix(ImageView tile) {
        // Nine values, read through the Matrix index constants.
        float[] values = new float[9];
        tile.getImageMatrix().getValues(values);
        return values;
    }

    /** One MotionEvent with one or two fingers at the given x, y pairs, into DeviceView.onTouch. */
    private void touch(ImageView tile, long time, int action, float... xy) {
        // The x, y pairs give the pointer count; each pointer's id is its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // The event goes straight to onTouch, bypassing view dispatch.
        app.view.onTouch(tile, e);
        e.recycle();
    }

    private static void delete(File f) {
        // Depth first, so each directory is empty before it is deleted; listFiles gives null for a
        // plain file.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}

package velvitro.tw.com.auviss;

import static org.junit.Assert.*;

import android.view.View;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.dvr.StandInDvr;

/** Jobs 1 and 2: connecting from DeviceList and watching live video in DeviceView. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * JUnit makes a fresh instance for each test method, so settings changed in one test never
     * reach the next.
     */
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void listShowsTheDeviceOnlineAndOpensItLive() throws Exception {
        dvr.cameraNames = List.of("Door", "FrontGarden"); // the second is longer than the 9-byte title field
        // 120 minutes east of UTC; the label check below parses in GMT+02:00 to match it.
        dvr.tzOffsetMinutes = 120;
        app.add("Shop", dvr, dvr.password, "Extra").startList();
        app.waitUntil("the device online", () -> "online".equals(app.rowState(1)), 30);
        app.openRow(1);
        for (int tile : new int[]{R.id.picture_01, R.id.picture_02, R.id.picture_03, R.id.picture_04}) {
            app.waitUntil("video in each of the four tiles", () -> app.showsVideo(tile), 30);
        }
        // Each tile's title comes with its own frames, so all three are awaited together.
        app.waitUntil("the camera titles Door, FrontGarden and CAM3",
                () -> app.text(app.view, R.id.ch01_textview).equals("Door")
                && app.text(app.view, R.id.ch02_textview).equals("FrontGarden")
                && app.text(app.view, R.id.ch03_textview).equals("CAM3"), 10);
        // The label shows the frame time in the device's zone (GMT+2 here).
        SimpleDateFormat device = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsing in the device's zone turns the label back into an instant, which must lie within
        // 10 s of the phone's clock; a label in the phone's own zone would be two hours off.
        device.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        long shown = device.parse(app.text(app.view, R.id.labelTimer)).getTime();
        assertEquals(System.currentTimeMillis(), shown, 10_000);
    }

    @Test
    public void everySplitShowsItsTiles() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // The part after the first underscore is the tile count: split_9_1 gives 9, split_25 gives
        // 25, split_1 gives 1; split_4_1 runs last.
        for (String split : new String[]{"split_1", "split_9_1", "split_16_1", "split_25", "split_36", "split_4_1"}) {
            // The split button opens the chooser, whose entries are looked up by resource name
            // through app.id.
            app.view.findViewById(R.id.split_Btn).performClick();
            app.view.findViewById(app.id(split)).performClick();
            int count = Integer.parseInt(split.split("_")[1]);
            assertEquals(split, count, app.visibleTiles().size());
            for (int ch = 1; ch <= dvr.cameras; ch++) {
                int tile = app.id(String.format("picture_%02d", ch));
                // With one tile only picture_01 is shown, so every other channel passes without
                // video; with more tiles each channel up to dvr.cameras must show video.
                app.waitUntil("video in tile " + ch + " of " + split,
                        () -> app.showsVideo(tile) || count == 1 && tile != R.id.picture_01, 20);
            }
        }
    }

    @Test
    public void channelButtonsPagesAndSwipes() throws Exception {
        // Eight cameras make two pages of four, so split_4_2 shows channels 5 to 8.
        dvr.cameras = 8;
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        app.view.findViewById(R.id.split_Btn).performClick();
        app.view.findViewById(R.id.split_4_2).performClick();
        assertEquals(List.of(5, 6, 7, 8), app.visibleTiles());
        app.waitUntil("video on the second page", () -> app.showsVideo(R.id.picture_08), 20);

        // The second argument gives the swipe's direction as the messages name it: +1 to the
        // right, -1 to the left.
        app.swipe(R.id.picture_05, +1);
        assertEquals("a swipe to the right goes back a page", List.of(1, 2, 3, 4), app.visibleTiles());

        app.view.findViewById(R.id.BTN_choice_CH).performClick();
        assertTrue(app.view.findViewById(R.id.chView).isShown());
        app.view.findViewById(R.id.ch_03).performClick();
        assertEquals(List.of(3), app.visibleTiles());
        // A single channel is expected to decode at dvr.extraWidth, the width of the stream the
        // device was added with.
        app.waitUntil("channel 3 alone, at the stream's size",
                () -> app.showsVideo(R.id.picture_03) && app.bitmap(R.id.picture_03).getWidth() == dvr.extraWidth, 20);

        app.swipe(R.id.picture_03, -1);
        assertEquals("a swipe to the left goes to the next channel", List.of(4), app.visibleTiles());
        app.waitUntil("channel 4", () -> app.showsVideo(R.id.picture_04), 20);
    }

    @Test
    public void turningThePhoneShowsTheLandscapeChannelBar() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // setQualifiers changes the configuration without recreating the running DeviceView, so
        // the test hands it the new configuration itself.
        RuntimeEnvironment.setQualifiers("+land");
        app.view.onConfigurationChanged(app.view.getResources().getConfiguration());
        app.view.findViewById(R.id.BTN_choice_CH).performClick();
        assertTrue(app.view.findViewById(R.id.chViewLand).isShown());
        assertFalse(app.view.findViewById(R.id.chView).isShown());
        app.view.findViewById(R.id.ch_02_land).performClick();
        assertEquals(List.of(2), app.visibleTiles());
        app.waitUntil("channel 2 alone", () -> app.showsVideo(R.id.picture_02), 20);
        View tile = app.view.findViewById(R.id.picture_02);
        // The main looper runs for a while so the tile is laid out before its size is read; its
        // height is expected to equal DM_WIDTH.
        app.idle(200);
        assertEquals("the screen's full height", ActivityCommonAction.DM_WIDTH, tile.getHeight());
        assertTrue("wider than high", tile.getWidth() > tile.getHeight());
    }

    @Test
    public void mainStreamAsEditDeviceSetsIt() throws Exception {
        // With "Record" in place of "Extra", the tile is expected at the main stream's full size,
        // mainWidth by mainHeight.
        app.add("Shop", dvr, dvr.password, "Record").openLive();
        app.view.findViewById(R.id.split_Btn).performClick();
        app.view.findViewById(R.id.split_1).performClick();
        app.waitUntil("the main stream's picture",
                () -> app.showsVideo(R.id.picture_01) && app.bitmap(R.id.picture_01).getWidth() == dvr.mainWidth, 20);
        assertEquals(dvr.mainHeight, app.bitmap(R.id.picture_01).getHeight());
    }

    @Test
    public void gpsLineShowsThePositionTheStreamCarries() throws Exception {
        dvr.gps = new double[]{-33.4489, -70.6693};
        app.add("Boat", dvr, dvr.password, "Extra").openLive();
        app.waitUntil("the GPS line", () -> !app.text(app.view, R.id.GPSTextView).isEmpty(), 20);
        // Longitude comes first. 70.6693° is 70° plus 0.6693×60 = 40.158′, that is 40′ plus
        // 0.158×60 = 9.48″, marked W for its minus sign. 33.4489° gives 26.934′, that is 26′
        // 56.04″, marked S.
        assertEquals("070 40' 09.48\" W, 033 26' 56.04\" S, 0.0 km/h", app.text(app.view, R.id.GPSTextView));
    }

    @Test
    public void decodedTileShowsTheTestPatternColours() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // barColours gives one colour per bar; each is compared index by index with BARS, within
        // 24 as near measures it.
        int[] colours = AppWithDvr.barColours(app.bitmap(R.id.picture_01));
        for (int i = 0; i < colours.length; i++) {
            String bar = String.format("bar %d: %06X, testsrc has %06X", i, colours[i], AppWithDvr.BARS[i]);
            assertTrue(bar, AppWithDvr.near(colours[i], AppWithDvr.BARS[i], 24));
        }
    }
}

package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.dvr.StandInDvr;

/** Jobs 2 to 4 on a DVR that streams on its own data port: search by time, the playback controls, no recording and its end. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The four tiles the playback view is expected to fill; allTilesShowVideo needs video in each.
     */
    private static final int[] TILES = {R.id.picture_01, R.id.picture_02, R.id.picture_03, R.id.picture_04};
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();
    /** A whole minute well inside the recording (epoch ms). */
    private final long minute = System.currentTimeMillis() / 60_000 * 60_000 - 30 * 60_000;

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void searchByTimePlaysTheFourChannelsAndTheControlsMoveThePlayback() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // labelAfter takes epoch seconds, so the picked minute is converted once here.
        long t = minute / 1000;
        searchByTime(minute);
        // Up to 10 s past the picked time means playback started there and not at live time.
        app.waitUntil("the four channels played back from the time picked", () -> allTilesShowVideo()
                && labelAfter(app, t) >= 0 && labelAfter(app, t) < 10, 30);
        assertEquals(List.of(1, 2, 3, 4), app.visibleTiles());

        click(R.id.playback_PlayAndPause);
        app.waitUntil("paused", () -> MapCtrl.PB_State("Shop") == 2, 10);
        long paused = labelAfter(app, t);
        // A label unchanged after 1.5 s of idling shows that the picture stopped along with the
        // state.
        app.idle(1500);
        assertEquals(paused, labelAfter(app, t));
        click(R.id.playback_PlayAndPause);
        app.waitUntil("playing", () -> MapCtrl.PB_State("Shop") == 1 && labelAfter(app, t) > paused, 10);

        click(R.id.playback_Forward);
        long a = labelAfter(app, t);
        // Forward must move the clock at least 5 s during 2 s of idling, so faster than real time.
        app.idle(2000);
        long b = labelAfter(app, t);
        assertTrue("fast forward: " + a + " to " + b, b - a >= 5);
        click(R.id.playback_Rewind);
        app.waitUntil("rewinding", () -> labelAfter(app, t) < b - 2, 10);
        click(R.id.playback_ForwardToEnd);
        long c = labelAfter(app, t);
        // ForwardToEnd, slow forward here, moves it by 1 or 2 s in the same 2 s.
        app.idle(2000);
        long d = labelAfter(app, t);
        assertTrue("slow forward: " + c + " to " + d, d > c && d - c <= 2);

        // back 5 seconds: reopened before the time reached, playing again
        click(R.id.playback_PlayAndPause);
        app.idle(1500);
        // e is taken while paused, so going back shows as a label below it and playing on as one
        // above it.
        long e = labelAfter(app, t);
        click(R.id.playback_GoBack_Btn);
        app.waitUntil("gone back", () -> labelAfter(app, t) < e, 10);
        app.waitUntil("playing on", () -> labelAfter(app, t) > e, 10);

        click(R.id.playback_Stop_Btn);
        // now is in epoch seconds at the stop; live video must show a clock within 10 s of it
        // either way, which the signed result of labelAfter allows.
        long now = System.currentTimeMillis() / 1000;
        app.waitUntil("live again, the playback stopped", () -> Math.abs(labelAfter(app, now)) < 10
                && allTilesShowVideo() && MapCtrl.PB_State("Shop") == 0, 20);
    }

    @Test
    public void aTimeWithNoRecordingAndTheRecordingsEnd() throws Exception {
        // The DVR records from an hour before minute to 8 s after it.
        dvr.recordFrom = minute - 3_600_000;
        dvr.recordEnd = minute + 8000;
        app.add("Shop", dvr, dvr.password, "Extra").openLive();

        // Two hours back lies before the recording starts: no video comes and the state stays 0.
        long before = minute - 2 * 3_600_000;
        searchByTime(before);
        app.idle(3000);
        assertFalse(app.showsVideo(R.id.picture_01));
        assertEquals(0, MapCtrl.PB_State("Shop"));
        // Stop returns to live even though nothing played.
        click(R.id.playback_Stop_Btn);
        app.waitUntil("live again", this::allTilesShowVideo, 20);

        long t = minute / 1000;
        searchByTime(minute);
        app.waitUntil("played back", () -> labelAfter(app, t) >= 0 && allTilesShowVideo(), 30);
        app.waitUntil("playing reported", () -> MapCtrl.PB_State("Shop") == 1, 10);
        // The state comes in the poll, the clock with the frames: both are awaited.
        app.waitUntil("the end reported with the clock 7-8 s on", () -> MapCtrl.PB_State("Shop") == 0
                && labelAfter(app, t) >= 7 && labelAfter(app, t) <= 8, 20);
        // recordEnd is minute + 8000 ms, so the clock stops 7 or 8 s past t and must then stay
        // put.
        long end = labelAfter(app, t);
        app.idle(1500);
        assertEquals(end, labelAfter(app, t));
    }

    /** The search-by-time button, the time picked in SearchByTime (the device's clock, UTC here) and OK. */
    private void searchByTime(long epochMs) throws Exception {
        // Picked in UTC, the device's clock here; DatePicker months count from 0, so the month
        // value is lowered by one.
        LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC);
        app.view.findViewById(R.id.SearchByTime_Btn).performClick();
        // DeviceView starts SearchByTime for a result; the test builds that activity itself from
        // the recorded intent.
        Intent ask = shadowOf(app.view).getNextStartedActivityForResult().intent;
        ActivityController<SearchByTime> c = Robolectric.buildActivity(SearchByTime.class, ask).setup();
        SearchByTime search = c.get();
        ((DatePicker) search.findViewById(R.id.DatePicker01)).updateDate(at.getYear(), at.getMonthValue() - 1,
                at.getDayOfMonth());
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setHour(at.getHour());
        ((TimePicker) search.findViewById(R.id.TimePicker01)).setMinute(at.getMinute());
        search.findViewById(R.id.SearchByTime_ok_Btn).performClick();
        assertTrue(search.isFinishing());
        // Delivers the result code and data SearchByTime set back to DeviceView as its activity
        // result.
        shadowOf(app.view).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        c.pause().stop().destroy();
    }

    private void click(int id) throws Exception {
        app.view.findViewById(id).performClick();
        // Each click is followed by 200 ms of idling, so the next read sees its effect.
        app.idle(200);
    }

    private boolean allTilesShowVideo() {
        for (int id : TILES) {
            if (!app.showsVideo(id)) {
                return false;
            }
        }
        return true;
    }

    /** Seconds from the time (epoch s) to DeviceView's clock label, within a day; -99999 while it shows none. */
    static long labelAfter(AppWithDvr app, long time) {
        // The label may also hold a date; find takes the first hh:mm:ss in it.
        Matcher m = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)").matcher(app.text(app.view, R.id.labelTimer));
        if (!m.find()) {
            return -99999;
        }
        long shown = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
        // Both times become seconds of the day and their difference is taken modulo a day, then
        // anything over 12 h turns negative. With t at 23:59:55 (86395), a label of 00:00:03 (3)
        // gives floorMod(3 - 86395, 86400) = 8. A label of 23:59:50 gives 86395, which is over
        // 43200, so the result is -5.
        long d = Math.floorMod(shown - Math.floorMod(time, 86400), 86400);
        return d > 43200 ? d - 86400 : d;
    }
}

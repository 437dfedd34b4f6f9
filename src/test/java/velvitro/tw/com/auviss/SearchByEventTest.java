package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import standin.dvr.StandInDvr;

/**
 * Job 1, search by event, from DeviceView: the stand-in's 25 events (alarm, motion, video loss on
 * channels 1..4 in turn, newest first) make pages of 11, 11 and 3.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByEventTest {
    private static final int[] ROWS = {R.id.Event01, R.id.Event02, R.id.Event03, R.id.Event04, R.id.Event05,
            R.id.Event06, R.id.Event07, R.id.Event08, R.id.Event09, R.id.Event10, R.id.Event11};
    private static final int[] TYPES = {R.id.Event01_Type, R.id.Event02_Type, R.id.Event03_Type, R.id.Event04_Type,
            R.id.Event05_Type, R.id.Event06_Type, R.id.Event07_Type, R.id.Event08_Type, R.id.Event09_Type,
            R.id.Event10_Type, R.id.Event11_Type};
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();
    private ActivityController<SearchByEvent> searchScreen;
    private SearchByEvent search;

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void eventsFiltersSystemLogAndAnEventPlayedBack() throws Exception {
        dvr.eventMinutes = 7;
        dvr.recordEnd = System.currentTimeMillis() / 60_000 * 60_000;
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        Intent ask = open();
        assertRows("p.1", 11, 0);
        assertEquals(app.app.getString(R.string.TYPE_ALARM), text(TYPES[0]));
        assertEquals(app.app.getString(R.string.TYPE_MOTION), text(TYPES[1]));
        assertEquals(app.app.getString(R.string.TYPE_LOSS), text(TYPES[2]));

        click(R.id.SearchByEvent_down_Btn);
        assertRows("p.2", 11, 11);
        click(R.id.SearchByEvent_down_Btn);
        assertRows("p.3", 3, 22);

        // alarm and motion off: the reload shows video losses alone, events 2, 5, ..., 23
        click(R.id.alarm_Btn);
        click(R.id.motion_Btn);
        click(R.id.SearchByEvent_reload_Btn);
        waitForPage("p.1");
        assertEquals("03-01-01", text(ROWS[0]));
        assertEquals("02-01-01", text(ROWS[1]));
        assertEquals(app.app.getString(R.string.TYPE_LOSS), text(TYPES[7]));
        assertEquals("", text(ROWS[8]));

        // the system log: 14 entries, log-in, log-out and power-on in turn, none to choose
        click(R.id.sysLog_Btn);
        waitForPage("p.1");
        assertEquals(app.app.getString(R.string.TYPE_POWER_ON), text(TYPES[2]));
        assertFalse(search.findViewById(TYPES[0]).isEnabled());
        click(R.id.SearchByEvent_down_Btn);
        waitForPage("p.2");
        assertEquals(app.app.getString(R.string.TYPE_POWER_ON), text(TYPES[0]));
        assertEquals("", text(TYPES[3]));
        click(R.id.sysLog_Btn);
        waitForPage("p.1");
        assertEquals("04-01-01", text(ROWS[3]));

        // the fourth video loss (event 11, channel 4, 84 minutes before the stand-in started)
        search.findViewById(TYPES[3]).performClick();
        assertTrue(search.isFinishing());
        shadowOf(app.view).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        long event = dvr.recordEnd / 1000 - 12 * 7 * 60;
        app.waitUntil("the event's channel played back alone", () -> app.visibleTiles().equals(List.of(4))
                && app.showsVideo(R.id.picture_04) && after(event) >= 0, 30);
        app.idle(1500);
        assertTrue("the playback moves on from the event", after(event) > 0 && after(event) < 15);
    }

    @Test
    public void pagingStopsAtTheFirstAndLastPagesAndGoToAtTheLast() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        open();
        click(R.id.SearchByEvent_up_Btn);
        assertRows("p.1", 11, 0);
        goTo("9");
        assertRows("p.3", 3, 22);
        click(R.id.SearchByEvent_down_Btn);
        assertRows("p.3", 3, 22);
        goTo("");
        assertRows("p.3", 3, 22);
        goTo("2");
        assertRows("p.2", 11, 11);
        goTo("3");
        assertRows("p.3", 3, 22);
        // below half the current page: read from the first page again
        goTo("1");
        assertRows("p.1", 11, 0);
        // the page screen left the search and the viewer open and connected
        assertFalse(search.isFinishing());
        assertFalse(app.view.isFinishing());
        assertNotEquals(0, MapCtrl.IsDeviceConnected("Shop"));
    }

    /**
     * The page button, the page typed into EventLogPageGotoAct and OK, the result back to SearchByEvent. As on a
     * phone, the search is paused under the page screen, and stopped only if that screen's window covers it.
     */
    private void goTo(String page) throws Exception {
        search.findViewById(R.id.SearchByEvent_page_Btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        searchScreen.pause();
        EventLogPageGotoAct go = Robolectric.buildActivity(EventLogPageGotoAct.class, started.intent).setup().get();
        TypedArray window = go.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean covered = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        if (covered) {
            searchScreen.stop();
        }
        ((EditText) go.findViewById(R.id.EventPageGoto_Text)).setText(page);
        go.findViewById(R.id.EventPageGoto_Ok_Btn).performClick();
        assertTrue(go.isFinishing());
        if (covered) {
            searchScreen.restart();
        }
        shadowOf(search).receiveResult(started.intent, shadowOf(go).getResultCode(), shadowOf(go).getResultIntent());
        searchScreen.resume();
        app.idle(200);
    }

    /** Taps the event search button and starts the SearchByEvent it asks for; waits for the first page. */
    private Intent open() throws Exception {
        app.view.findViewById(R.id.SearchByEvent_Btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(app.view).getNextStartedActivityForResult();
        searchScreen = Robolectric.buildActivity(SearchByEvent.class, started.intent).setup();
        search = searchScreen.get();
        waitForPage("p.1");
        return started.intent;
    }

    private void click(int id) throws Exception {
        search.findViewById(id).performClick();
        app.idle(100);
    }

    private void waitForPage(String page) throws Exception {
        View progress = search.findViewById(R.id.ProgressBar01);
        app.waitUntil("page " + page, () -> text(R.id.SearchByEvent_page_Btn).equals(page)
                && progress.getVisibility() == View.GONE, 15);
    }

    /** The page shows {@code n} events from number {@code first} on: channel first % 4 + 1, then empty rows. */
    private void assertRows(String page, int n, int first) throws Exception {
        waitForPage(page);
        for (int i = 0; i < 11; i++) {
            String expected = i < n ? String.format("%02d-01-01", (first + i) % 4 + 1) : "";
            assertEquals("row " + (i + 1) + " of " + page, expected, text(ROWS[i]));
            assertEquals(i < n, search.findViewById(ROWS[i]).isEnabled());
        }
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    /** Seconds from the time (epoch s, the device's UTC clock) to DeviceView's clock label; -99999 without one. */
    private long after(long time) {
        return PlaybackTest.labelAfter(app, time);
    }
}

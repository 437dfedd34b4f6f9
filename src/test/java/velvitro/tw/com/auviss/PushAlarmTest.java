/*
 * Tests push alarms end to end: a StandInPush server on a local port and a StandInDvr pointed at
 * it. The app keeps its push registration and alarm queue in static fields, which start() clears
 * first. The app starts services through intents that Robolectric only records, so until() builds
 * and runs each recorded service before every check and keeps the controllers for close().
 * Activities the app starts, such as AlarmIO, DeviceView and UnregisterNotification, are also
 * built by hand from the recorded intents. close() backs out of open AlarmIO screens, then closes
 * app, the list, the push server and the services in that order.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;
import standin.dvr.StandInDvr;
import standin.push.StandInPush;

/**
 * Push alarms through the stand-in DVR and the stand-in push service: registering this phone in
 * AlarmIO, receiving an alarm, its dialog, playing it back, and unregistering an unknown device.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
    private final AppWithDvr app = new AppWithDvr();
    private final StandInDvr.Settings dvr = new StandInDvr.Settings();
    /**
     * Given the app's Application; start() starts it on port 0, and push.port() then gives the
     * port the DVR is pointed at.
     */
    private final StandInPush push = new StandInPush(app.app);
    /**
     * Controllers of the services runStartedServices ran, each destroyed in close(); the keyguard
     * test destroys the GCMIntentService ones early.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /** AlarmIO screens opened, left by their back button at the end so their alarm pollers stop. */
    private final List<AlarmIO> alarmIOs = new ArrayList<>();
    /** The list the notification's start opened, closed at the end as AppWithDvr closes its own. */
    private ActivityController<DeviceList> list;
    private final NotificationManager notes = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void start() throws Exception {
        // a process of its own: no alarm and no push registration left from an earlier test
        AlarmNotifyReceiveQueue.m_alarmNotifyQueue.clear();
        // Cleared before each test, so the assertions on queue order, check state and registration
        // id start from nothing queued or registered.
        AlarmNotifyReceiveQueue.m_current_alarm_notify = null;
        AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
        GCMIntentService.GCM_REGISTRATION_ID = "";
        GCMIntentService.m_reg_param = null;
        // A dialog left showing would let alarmDialog() return at once.
        if (ActivityCommonAction.getPushAlarmDialog() != null) {
            ActivityCommonAction.getPushAlarmDialog().dismiss();
        }
        push.start(0);
        dvr.pushServer = "127.0.0.1:" + push.port();
        dvr.pushStatus = 1;
        // postRecordSeconds 1 reaches the queued alarm as m_post_playback_sec 1.
        dvr.postRecordSeconds = 1;
        // the device records while its alarms come in
        dvr.recordEnd = System.currentTimeMillis() + 3_600_000;
    }

    @After
    public void close() throws Exception {
        for (AlarmIO io : alarmIOs) {
            // Screens already finished, such as the one the refused-registration test leaves, are
            // skipped.
            if (!io.isFinishing()) {
                io.findViewById(R.id.AlarmIO_back_Btn).performClick();
            }
        }
        app.close();
        if (list != null) {
            list.pause().stop().destroy();
        }
        push.stop();
        for (ServiceController<?> s : services) {
            s.destroy();
        }
    }

    @Test
    public void alarmIOSwitchRegistersAndUnregistersThisPhone() throws Exception {
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        // register() runs first, so GCM_REGISTRATION_ID holds the id that the DVR's list is later
        // checked for.
        String id = register();
        ToggleButton toggle = openAlarmIO().findViewById(R.id.notification_toggle);
        until("the switch enabled, off", () -> toggle.isEnabled() && !toggle.isChecked(), 15);

        toggle.performClick();
        // Success is read on the DVR's side: its pushRegistered list holds this id, and is empty
        // after the second click.
        until("registered", () -> toggle.isEnabled() && dvr().contains(id), 15);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        until("unregistered", () -> toggle.isEnabled() && dvr().isEmpty(), 15);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void refusedRegistrationShowsTheFailureAndNoPushHidesTheSwitch() throws Exception {
        // With no client slots on the DVR, the registration is refused.
        dvr.pushMaxClients = 0;
        app.add("Shop", dvr, dvr.password, "Extra").openLive();
        register();
        AlarmIO io = openAlarmIO();
        ToggleButton toggle = io.findViewById(R.id.notification_toggle);
        until("the switch enabled", toggle::isEnabled, 15);
        toggle.performClick();
        until("the failure message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15);
        assertEquals(app.app.getString(R.string.STR_REGISTRATION_FAIL_MSG),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        until("the switch back off", () -> toggle.isEnabled() && !toggle.isChecked(), 5);

        // a device without push alarms (status 0xFF) has no switch; the viewer asks when it connects
        dvr.pushStatus = -1;
        // The new status is read only when the viewer connects again, so the test backs out of
        // AlarmIO and DeviceView and reopens row 1.
        io.findViewById(R.id.AlarmIO_back_Btn).performClick();
        AppSteps.leave(app.list, app.view);
        app.openRow(1);
        View row = openAlarmIO().findViewById(R.id.alarmNotifyLayout);
        until("the switch hidden", () -> row.getVisibility() == View.GONE, 20);
    }

    @Test
    public void pushedAlarmIsQueuedAndNotifiedAMalformedOneToo() throws Exception {
        String id = register();
        // The DVR already lists this phone, so alarms are pushed without going through AlarmIO.
        dvr.pushRegistered = List.of(id);
        dvr.preRecordSeconds = 4;
        app.add("Shop", dvr, dvr.password, "Extra");
        // Bit 2 (value 4) in the first mask; the queued entry reports it as m_ch_bits[0] 0x04 and
        // m_alarm_ch 2.
        app.dvr.setAlarms(1 << 2, 0);
        until("the notification", () -> notifications().size() == 1, 10);
        // the screen was woken for it and is not kept on; the keyguard was dismissed for it (the
        // service's last step), and is back once the service is done, as Android destroys it then
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(
                ((KeyguardManager) app.app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
        // The dismissal can come after the notification, so it is waited for.
        until("the keyguard dismissed", () -> !keyguard.isEnabled(), 5);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // destroy() returns its controller, so the predicate is true after destroying; each
        // GCMIntentService is destroyed and removed in one pass, and the keyguard must then be
        // enabled again.
        services.removeIf(s -> s.get() instanceof GCMIntentService && s.destroy() != null);
        assertTrue(keyguard.isEnabled());
        // peek() gives the oldest queued alarm, the one the DVR pushed.
        AlarmNotufyInfo a = AlarmNotifyReceiveQueue.m_alarmNotifyQueue.peek();
        assertEquals("StandInDVR", a.m_device_name);
        assertEquals("127.0.0.1", a.m_device_url);
        assertEquals(app.dvr.controlPort(), a.m_ctrl_port);
        assertEquals(2, a.m_alarm_ch);
        assertEquals(0x04, a.m_ch_bits[0]);
        // 4 is dvr.preRecordSeconds set above, and 1 is the postRecordSeconds set in start().
        assertEquals(4, a.m_pre_record_sec);
        assertEquals(1, a.m_post_playback_sec);

        // no "alert": ignored; an alert without the time: queued as far as it was read, and shown
        send("to=" + id + "&DVRURL=127.0.0.1");
        // The line before has no alert, so nothing is queued for it and the wait still looks for
        // two notifications, not three. In this one the URL-encoded alert has Gate before its
        // first comma, and CtrlPort=x is not a number.
        send("to=" + id + "&alert=Gate%2C+Alarm+x+occurred%2C+broken&DVRURL=10.0.0.9&CtrlPort=x");
        until("the second notification", () -> notifications().size() == 2, 10);
        // The queue is copied into a list to reach its second entry by index.
        AlarmNotufyInfo bad = new ArrayList<>(AlarmNotifyReceiveQueue.m_alarmNotifyQueue).get(1);
        assertEquals("Gate", bad.m_device_name);
        assertEquals("", bad.m_device_url);
        assertEquals(0, bad.m_notify_Id);
    }

    @Test
    public void alarmDialogOnTheScreenInFront() throws Exception {
        String id = register();
        dvr.pushRegistered = List.of(id);
        app.add("Shop", dvr, dvr.password, "Extra").startList();
        app.dvr.setAlarms(1 << 0, 0);
        // The first channel bit, from a device that is in the list: the message names StandInDVR
        // and channel 1.
        AlertDialog d = alarmDialog();
        assertEquals(String.format(app.app.getString(R.string.STR_ALARM_NOTIFY_DEV_EXIST_MSG), "StandInDVR", 1),
                shadowOf(d).getMessage().toString());
        // Declining returns the check state to NOT_CHECK and leaves no notification behind.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppSteps.idle();
        assertEquals(AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK, AlarmNotifyReceiveQueue.m_check_state);
        assertTrue(notifications().isEmpty());

        // An alarm from a device not in the list gets the other message, which carries only its
        // name.
        StandInDvr gate = gate(id);
        gate.setAlarms(1 << 1, 0);
        d = alarmDialog();
        assertEquals(String.format(app.app.getString(R.string.STR_ALARM_NOTIFY_DEV_NOT_EXIST_MSG), "Gate"),
                shadowOf(d).getMessage().toString());
        // gate is not part of app, so it is stopped here.
        gate.stop();
    }

    @Test
    public void choosingTheAlarmPlaysItsWindowAndClosesPlayback() throws Exception {
        String id = register();
        dvr.pushRegistered = List.of(id);
        app.add("Shop", dvr, dvr.password, "Extra").startList();
        app.dvr.setAlarms(1 << 0, 0);
        Notification note = notification();
        // while the app runs, the notification opens EmptyActivity, which only brings the app forward
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        // setup() runs the activity through to resumed, so isFinishing straight after means
        // EmptyActivity ended itself.
        assertTrue(Robolectric.buildActivity(EmptyActivity.class, tap).setup().get().isFinishing());
        alarmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts DeviceView; waitForStart yields the intent the app started, which is
        // built here into the activity.
        app.view = Robolectric.buildActivity(DeviceView.class, app.waitForStart(5)).setup().get();
        playsAlarmWindow(note);
    }

    @Test
    public void notificationStartsTheAppAndPlaysTheAlarm() throws Exception {
        // the app is not running: a new process, whose MapCtrl has never been started
        java.lang.reflect.Field state = MapCtrl.class.getDeclaredField("m_state");
        // m_state is private and static: reflection opens it, and setInt with a null target writes
        // the static field.
        state.setAccessible(true);
        state.setInt(null, -1);
        String id = register();
        dvr.pushRegistered = List.of(id);
        app.add("Shop", dvr, dvr.password, "Extra");
        app.dvr.setAlarms(1 << 0, 0);
        Notification note = notification();
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        // With MapCtrl not started, the tap opens EnterView instead of EmptyActivity.
        assertEquals(EnterView.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(EnterView.class, tap).setup();
        // EnterView starts DeviceList, which starts DeviceView; each is built from the awaited
        // intent, and the list's controller is kept in list so close() tears it down.
        list = Robolectric.buildActivity(DeviceList.class, app.waitForStart(10)).setup();
        app.list = list.get();
        app.view = Robolectric.buildActivity(DeviceView.class, app.waitForStart(10)).setup().get();
        playsAlarmWindow(note);
    }

    @Test
    public void unknownDeviceIsUnregistered() throws Exception {
        String id = register();
        app.add("Shop", dvr, dvr.password, "Extra").startList();
        StandInDvr gate = gate(id);
        gate.setAlarms(1 << 0, 0);
        alarmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSteps.idle();
        // past EnterView's start of the list, also on record
        Intent ask;
        // The app starts other activities for a result first, so recorded intents are skipped
        // until the one for UnregisterNotification.
        do {
            ask = shadowOf(app.list).getNextStartedActivityForResult().intent;
        } while (!ask.getComponent().getClassName().equals(UnregisterNotification.class.getName()));
        UnregisterNotification un = Robolectric.buildActivity(UnregisterNotification.class, ask).setup().get();
        assertEquals("Gate", app.text(un, R.id.deviceName_textView));
        // localhost is the gate's pushAddress, set in gate().
        assertEquals("localhost", app.text(un, R.id.address_textField));
        // a cleared port field: OK leaves the screen open
        ((EditText) un.findViewById(R.id.dataPort_textField)).setText("");
        un.findViewById(R.id.ok_Btn).performClick();
        assertFalse(un.isFinishing());
        ((EditText) un.findViewById(R.id.dataPort_textField)).setText(String.valueOf(gate.dataPort()));
        un.findViewById(R.id.ok_Btn).performClick();
        assertTrue(un.isFinishing());
        until("the phone unregistered", () -> gate.pushRegistered().isEmpty(), 15);
        gate.stop();
    }

    /** The push service hands the app its registration id, as it answers the app's register request. */
    private String register() throws Exception {
        // The id is returned here at once, while the app's copy comes later, so GCMIntentService's
        // static id is waited for.
        String id = push.register();
        until("the registration id", () -> id.equals(GCMIntentService.GCM_REGISTRATION_ID), 10);
        return id;
    }

    /** A device not in the list, at an address the phone once knew it by, with this phone registered. */
    private StandInDvr gate(String id) throws Exception {
        StandInDvr.Settings g = new StandInDvr.Settings();
        // Gate shares the push server and status 1 with dvr and already lists this phone, but app
        // never adds it.
        g.dvrName = "Gate";
        g.pushAddress = "localhost";
        g.pushRegistered = List.of(id);
        g.pushServer = dvr.pushServer;
        g.pushStatus = 1;
        StandInDvr gate = new StandInDvr(g);
        gate.start();
        return gate;
    }

    private AlarmIO openAlarmIO() {
        app.view.findViewById(R.id.alarmIO_Btn).performClick();
        // DeviceView starts AlarmIO for a result; the test builds it from the recorded intent and
        // keeps it for close().
        Intent ask = shadowOf(app.view).getNextStartedActivityForResult().intent;
        AlarmIO io = Robolectric.buildActivity(AlarmIO.class, ask).setup().get();
        alarmIOs.add(io);
        return io;
    }

    private List<String> dvr() {
        return app.dvr.pushRegistered();
    }

    private List<Notification> notifications() {
        return shadowOf(notes).getAllNotifications();
    }

    private Notification notification() throws Exception {
        // Waits for exactly one notification, then returns it.
        until("the notification", () -> notifications().size() == 1, 10);
        return notifications().get(0);
    }

    private AlertDialog alarmDialog() throws Exception {
        // Read through ActivityCommonAction, where the app keeps the alarm dialog it shows.
        until("the alarm dialog", () -> ActivityCommonAction.getPushAlarmDialog() != null
                && ActivityCommonAction.getPushAlarmDialog().isShowing(), 10);
        return ActivityCommonAction.getPushAlarmDialog();
    }

    /** The viewer plays from a few seconds before the alarm's time, then goes back to live. */
    private void playsAlarmWindow(Notification note) throws Exception {
        String text = shadowOf(note).getContentText().toString();
        // The alarm time is the second-to-last word of the notification text with its comma
        // removed: for a text ending "12:30:05, x", the word "12:30:05," becomes 12:30:05.
        LocalTime alarm = LocalTime.parse(text.split(" ")[text.split(" ").length - 2].replace(",", ""));
        TextView clock = app.view.findViewById(R.id.labelTimer);
        // DeviceView.isPlayBack is a static flag; it must be set while the clock lies in the
        // alarm's window.
        until("playback of the alarm", () -> DeviceView.isPlayBack && near(clock.getText().toString(), alarm), 30);
        // Playback then closes by itself, and the check state is back at NOT_CHECK.
        until("playback closed", () -> !DeviceView.isPlayBack, 30);
        assertEquals(AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK, AlarmNotifyReceiveQueue.m_check_state);
    }

    /** Whether the clock's time of day is within the alarm's window (a few seconds around it). */
    private static boolean near(String clock, LocalTime alarm) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{2}:\\d{2}:\\d{2}").matcher(clock);
        if (!m.find()) {
            return false;
        }
        LocalTime t = LocalTime.parse(m.group());
        // between(alarm, t) is t minus alarm: a clock 10 s before the alarm gives -10, which is
        // inside the window; 6 s after gives 6, which is outside.
        long d = java.time.Duration.between(alarm, t).getSeconds();
        return d >= -15 && d <= 5;
    }

    /** Sends one message line to the push stand-in, as a device does. */
    private void send(String line) throws Exception {
        // One connection per line; try-with-resources closes the socket after the write.
        try (Socket s = new Socket("127.0.0.1", push.port())) {
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Waits, running the services the app starts as Android would. */
    private void until(String what, BooleanSupplier condition, int seconds) throws Exception {
        app.waitUntil(what, () -> {
            // Started services run before each check, since what the app does in them only happens
            // once they are run here.
            runStartedServices();
            return condition.getAsBoolean();
        }, seconds);
    }

    /**
     * Class.forName gives Class<?>, so the cast to a Service subclass is unchecked.
     */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent i;
        while ((i = shadowOf(app.app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                ServiceController<? extends Service> s = Robolectric.buildService(c, i).create();
                // Start ids count up with the services already run: 1, then 2, then 3.
                s.startCommand(0, services.size() + 1);
                services.add(s);
            } catch (ClassNotFoundException e) {
                // An intent naming a class that does not exist fails the test as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Drives DeviceList through Robolectric as a user would. Each test seeds the DataBase with
 * earlier-session devices through store and storeGroupSlot, then builds the list with startList.
 * It clicks buttons and row views and checks both the rows shown and what a fresh DataBase reads
 * back. When the list starts EditDevice, the calls must run in order: openEditDevice pauses the
 * list and builds the form from the captured intent, then returnToList destroys the form and
 * delivers its result code and data through receiveResult. Interactions end in settle, which lets
 * posted main-thread work run before any assert.
 */
package velvitro.tw.com.auviss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The device list's jobs, run from DeviceList as a user runs them: its buttons, rows and dialogs,
 * with EditDevice started from them and its result handed back as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Each check opens a new DataBase(app) rather than keeping one, so it reads whatever the
     * screens have just written.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startList runs; leave uses this null check to skip tests that never opened the
     * list.
     */
    private ActivityController<DeviceList> list;
    private ActivityController<EditDevice> edit;
    /**
     * Kept from openEditDevice so returnToList can hand the result back against the same request
     * intent.
     */
    private Intent editRequest;

    @Before
    public void mountExternalStorage() {
        // Runs before every test; export and import write under getExternalStorageDirectory and
        // need mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The user leaves with Back, so onDestroy closes the app and its threads stop. */
    @After
    public void leave() {
        // returnToList normally destroys the form already; this only catches a test that stopped
        // while the form was still open.
        if (edit != null && !edit.get().isDestroyed())
            edit.pause().stop().destroy();
        // Skipped when the test already finished the list itself, as backLeavesTheApp does.
        if (list != null && !list.get().isFinishing()) {
            // Back is sent before destroy so the app's own leaving path runs, rather than a bare
            // teardown.
            list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            list.pause().stop().destroy();
        }
    }

    @Test
    public void addsADvrThroughEditDevice() {
        startList();
        click(list.get().findViewById(R.id.add_Btn));
        EditDevice form = openEditDevice();
        // With no device stored, the form proposes DVR-1; with one stored it proposes DVR-2, as
        // the next test checks.
        assertEquals("DVR-1", text(form, R.id.deviceName_textField));
        type(form, R.id.deviceName_textField, "Gate");
        type(form, R.id.address_textField, "127.0.0.1");
        type(form, R.id.controlPort_textField, "6700");
        type(form, R.id.dataPort_textField, "6800");
        type(form, R.id.userName_textField, "admin");
        type(form, R.id.password_textField, "1234");
        type(form, R.id.numberofCameras_textField, "8");
        // Index 1 of this spinner is stored as "Record", and index 3 of the default-view spinner
        // as 16, as asserted below.
        select(form, R.id.videoStream_spinner, 1);
        select(form, R.id.defaultView_spinner, 3);
        click(form.findViewById(R.id.autoConnect_uiswitch));
        click(form.findViewById(R.id.ok_Btn));
        returnToList();

        // the first device stored becomes the default one
        assertEquals(List.of("Custom/Multiple", "* Gate"), rowNames());
        // Index 0 holds the Custom/Multiple entry, so the first added device is read at index 1.
        DeviceData gate = new DataBase(app).getDeviceData(1);
        assertEquals("DVR", gate.m_dev_type);
        assertEquals("127.0.0.1", gate.m_ip_addr);
        assertEquals(6700, gate.m_ctrl_port);
        assertEquals(6800, gate.m_data_port);
        assertEquals("admin", gate.m_username);
        assertEquals("1234", gate.m_password);
        assertEquals(8, gate.m_number_of_cameras);
        assertEquals("Record", gate.m_video_stream);
        assertEquals(16, gate.m_default_view);
        assertTrue(gate.m_auto_connnect);
        assertEquals(1, gate.m_is_default_DVR);
    }

    @Test
    public void addsACmsServerAndAnIpCamera() {
        startList();
        click(list.get().findViewById(R.id.add_Btn));
        EditDevice form = openEditDevice();
        type(form, R.id.deviceName_textField, "Hub");
        type(form, R.id.address_textField, "127.0.0.1");
        // RTSP is turned on first so the next click can show that choosing CMS Server clears it.
        click(form.findViewById(R.id.rtsp_uiswitch));
        click(form.findViewById(R.id.cmsServer_uiswitch));
        assertFalse(((CheckBox) form.findViewById(R.id.rtsp_uiswitch)).isChecked());
        click(form.findViewById(R.id.ok_Btn));
        returnToList();

        click(list.get().findViewById(R.id.add_Btn));
        form = openEditDevice();
        assertEquals("DVR-2", text(form, R.id.deviceName_textField));
        // Type index 1 is stored as "IPCAM"; choosing it hides the control-port row and turns RTSP
        // on.
        select(form, R.id.deviceType_spinner, 1);
        assertEquals(View.GONE, form.findViewById(R.id.tableRow_controlPort).getVisibility());
        assertTrue(((CheckBox) form.findViewById(R.id.rtsp_uiswitch)).isChecked());
        // Model index 1 is stored as "AMTK" and disables the ONVIF port field.
        select(form, R.id.ipcamModel_spinner, 1);
        assertFalse(form.findViewById(R.id.onvifPort_textField).isEnabled());
        type(form, R.id.deviceName_textField, "Door");
        type(form, R.id.address_textField, "127.0.0.1");
        click(form.findViewById(R.id.ok_Btn));
        returnToList();

        assertEquals(List.of("Custom/Multiple", "* Hub", "Door"), rowNames());
        DataBase db = new DataBase(app);
        DeviceData hub = db.getDeviceData(1);
        assertEquals("CMS Server", hub.m_dev_type);
        assertEquals("Hub", hub.m_server_name);
        assertFalse(hub.m_rtsp);
        DeviceData door = db.getDeviceData(2);
        assertEquals("IPCAM", door.m_dev_type);
        assertEquals("AMTK", door.m_ipcam_model);
        // An IP camera is stored with one camera and default view 1, whatever the DVR fields held.
        assertEquals(1, door.m_number_of_cameras);
        assertEquals(1, door.m_default_view);
        assertTrue(door.m_rtsp);
        // Hub took the default mark first, so the second device added is not the default.
        assertEquals(0, door.m_is_default_DVR);
    }

    @Test
    public void editDeviceRefusesADuplicateNameAndAWrongCameraCount() {
        store("DVR", "one", false);
        startList();
        click(list.get().findViewById(R.id.add_Btn));
        EditDevice form = openEditDevice();
        // Both the name of a stored device and the fixed row-0 name are refused with the same
        // duplicate message.
        for (String name : new String[] {"one", "Custom/Multiple"}) {
            type(form, R.id.deviceName_textField, name);
            click(form.findViewById(R.id.ok_Btn));
            assertRefused(form, R.string.STR_DEVICE_NAME_DUP_MSG);
        }
        type(form, R.id.deviceName_textField, "two");
        // An empty count, 0 and 33 are each refused; the count of 8 in addsADvrThroughEditDevice
        // passes.
        for (String cameras : new String[] {"", "0", "33"}) {
            type(form, R.id.numberofCameras_textField, cameras);
            click(form.findViewById(R.id.ok_Btn));
            assertRefused(form, R.string.STR_NUMBER_OF_CAMERAS32_ERROR_MSG);
        }
        // Cancel finishes the form with RESULT_CANCELED, and the list stays as it was.
        click(form.findViewById(R.id.cancel_Btn));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        returnToList();
        assertEquals(List.of("Custom/Multiple", "one"), rowNames());
        // The count includes the Custom/Multiple entry, so one stored device gives 2.
        assertEquals(2, new DataBase(app).GetDevicesCount());
    }

    @Test
    public void editsADevice() {
        store("DVR", "one", false);
        store("IPCAM", "cam", false);
        // The slot names "one", so the rename below must carry through to the multiple view.
        storeGroupSlot("one");
        startList();
        // made the default device in edit mode, then edited in list mode
        click(list.get().findViewById(R.id.edit_Btn));
        click(row(1).findViewById(R.id.enterDeviceView_Btn));
        click(list.get().findViewById(R.id.edit_Btn));
        click(row(1).findViewById(R.id.enterEditDevice_Btn));
        EditDevice form = openEditDevice();
        // The row position is passed as db_index, matching the getDeviceData index.
        assertEquals(1, editRequest.getIntExtra("db_index", -1));
        assertEquals("one", text(form, R.id.deviceName_textField));
        assertEquals("6700", text(form, R.id.controlPort_textField));
        type(form, R.id.deviceName_textField, "front");
        type(form, R.id.address_textField, "127.0.0.2");
        type(form, R.id.password_textField, "secret");
        click(form.findViewById(R.id.ok_Btn));
        returnToList();

        assertEquals(List.of("Custom/Multiple", "* front", "cam"), rowNames());
        DataBase db = new DataBase(app);
        DeviceData front = db.getDeviceData(1);
        assertEquals("127.0.0.2", front.m_ip_addr);
        assertEquals("secret", front.m_password);
        assertEquals(1, front.m_is_default_DVR);
        assertEquals("front", db.getMultipleDeviceGroupData(0, 0).m_dev_name);

        // an IP camera opens in its own form and may keep its own name
        click(row(2).findViewById(R.id.enterEditDevice_Btn));
        form = openEditDevice();
        assertEquals(View.GONE, form.findViewById(R.id.tableRow_controlPort).getVisibility());
        type(form, R.id.userName_textField, "guest");
        click(form.findViewById(R.id.ok_Btn));
        returnToList();
        DeviceData cam = db.getDeviceData(2);
        assertEquals("guest", cam.m_username);
        assertEquals("IPCAM", cam.m_dev_type);
    }

    @Test
    public void deletesADevice() {
        store("DVR", "one", false);
        store("DVR", "two", false);
        store("DVR", "three", false);
        storeGroupSlot("two");
        startList();
        // Edit mode relabels the button "Done" and disables Add, as the next two asserts show.
        click(list.get().findViewById(R.id.edit_Btn));
        assertEquals("Done", ((Button) list.get().findViewById(R.id.edit_Btn)).getText().toString());
        assertFalse(list.get().findViewById(R.id.add_Btn).isEnabled());
        // Makes "three" the default, to show that deleting a row above it keeps the mark.
        click(row(3).findViewById(R.id.enterDeviceView_Btn));
        delete(2);
        // the default device below keeps its mark
        assertEquals(List.of("Custom/Multiple", "one", "* three"), rowNames());
        DataBase db = new DataBase(app);
        // Two devices remain plus the Custom/Multiple entry.
        assertEquals(3, db.GetDevicesCount());
        // the multiple view no longer shows it
        assertEquals("", db.getMultipleDeviceGroupData(0, 0).m_dev_name);
        assertFalse(db.getMultipleDeviceData(0).m_have_data);
    }

    @Test
    public void setsAndUnsetsTheDefaultDevice() {
        store("DVR", "one", false);
        store("DVR", "two", false);
        startList();
        click(list.get().findViewById(R.id.edit_Btn));
        click(row(2).findViewById(R.id.enterDeviceView_Btn));
        assertEquals(List.of("Custom/Multiple", "one", "* two"), rowNames());
        // only one device is the default
        click(row(1).findViewById(R.id.enterDeviceView_Btn));
        assertEquals(List.of("Custom/Multiple", "one", "* two"), rowNames());
        assertEquals(1, new DataBase(app).getDeviceData(2).m_is_default_DVR);
        // Clicking the default row again removes its mark.
        click(row(2).findViewById(R.id.enterDeviceView_Btn));
        assertEquals(List.of("Custom/Multiple", "one", "two"), rowNames());
        assertEquals(0, new DataBase(app).getDeviceData(2).m_is_default_DVR);
        // No screen is started in edit mode, because these clicks only change the mark.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reordersDevices() {
        store("DVR", "one", false);
        store("DVR", "two", false);
        store("DVR", "three", false);
        startList();
        click(list.get().findViewById(R.id.edit_Btn));
        click(row(1).findViewById(R.id.enterDeviceView_Btn));
        // the order icon, then the place in the spinner's list
        click(row(1).findViewById(R.id.enterEditDevice_Btn));
        // Item 3 moves "one" from the top to the end.
        chooseInSpinnerDialog(3);
        assertEquals(List.of("Custom/Multiple", "two", "three", "* one"), rowNames());
        click(row(3).findViewById(R.id.enterEditDevice_Btn));
        // Item 0 moves "one" back to the top.
        chooseInSpinnerDialog(0);
        assertEquals(List.of("Custom/Multiple", "* one", "two", "three"), rowNames());
        DataBase db = new DataBase(app);
        // The database order follows the rows, and the default flag travels with its device.
        assertEquals("three", db.getDeviceData(3).m_dev_name);
        assertEquals(1, db.getDeviceData(1).m_is_default_DVR);
    }

    @Test
    public void exportsTheListAndImportsItBack() throws Exception {
        // a password holding "=" comes back whole
        new DataBase(app).addObject("DVR", "one", "127.0.0.1", "6700", "6800", "aa", "ab=cd", "N", "Extra",
                "0", "16", "4", "", "N", "554", "", "80", "");
        store("DVR", "two", false);
        startList();
        exportAs("backup.txt");
        File file = new File(Environment.getExternalStorageDirectory(), "CMS_Device_List/backup.txt");
        String content = new String(Files.readAllBytes(file.toPath()));
        // Two stored devices plus the Custom/Multiple entry give 3.
        assertTrue(content, content.startsWith("NumOfDevice=3\n"));
        // Each field is written as a key with the device's index appended, so "two" at index 2
        // gives DeviceName2.
        assertTrue(content, content.contains("DeviceName2=two\nIPAddress2=127.0.0.1\n"));

        click(list.get().findViewById(R.id.edit_Btn));
        // Deletes "one", then leaves edit mode so that the export button can be clicked again.
        delete(1);
        click(list.get().findViewById(R.id.edit_Btn));
        // the same file name again: the user is warned and keeps the file
        exportAs("backup.txt");
        AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.STR_FILENAME_EXIST_MSG), shadowOf(exists).getMessage().toString());
        // The positive button on the name-exists warning backs out, and the file content is
        // unchanged.
        click(exists.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(content, new String(Files.readAllBytes(file.toPath())));

        click(list.get().findViewById(R.id.import_Btn));
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // The import dialog lists the files in the export folder.
        assertEquals("backup.txt", shadowOf(files).getItems()[0].toString());
        shadowOf(files).clickOnItem(0);
        settle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.STR_OVERWRITE_DATABASE), shadowOf(warning).getMessage().toString());
        // In these dialogs the negative button confirms, here agreeing to overwrite the database.
        click(warning.getButton(DialogInterface.BUTTON_NEGATIVE));
        // the list's reload thread shows the new rows
        awaitRows(List.of("Custom/Multiple", "one", "two"));
        DataBase db = new DataBase(app);
        DeviceData one = db.getDeviceData(1);
        // Every field of "one" comes back as it was stored before the delete, including "ab=cd".
        assertEquals(List.of("one", "127.0.0.1", 6700, 6800, "aa", "ab=cd", 16, 4, "Extra"), List.of(one.m_dev_name,
                one.m_ip_addr, one.m_ctrl_port, one.m_data_port, one.m_username, one.m_password,
                one.m_number_of_cameras, one.m_default_view, one.m_video_stream));
        // After the import, view 0 holds 36 slots, the same count that
        // row0OpensTheMultipleDeviceView builds.
        assertEquals(36, db.GetMultipleDevicesGroupCount(0));
    }

    @Test
    public void row0WithNoDeviceShowsTheAlert() {
        startList();
        // With no device stored, row 0 shows MULTIPLE_DEVICE_ALERT and starts nothing.
        click(row(0).findViewById(R.id.enterDeviceView_Btn));
        assertEquals(app.getString(R.string.MULTIPLE_DEVICE_ALERT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void row0OpensTheMultipleDeviceView() {
        store("DVR", "one", false);
        store("DVR", "two", false);
        startList();
        click(row(0).findViewById(R.id.enterDeviceView_Btn));
        // Row 0 starts DeviceView with row 0 selected and the multiple flag set.
        assertOpensDeviceView(0, true);
        DataBase db = new DataBase(app);
        // Opening builds 36 slots for view 0; the slot at position 35 points to camera 35 of
        // "one".
        assertEquals(36, db.GetMultipleDevicesGroupCount(0));
        assertEquals("one", db.getMultipleDeviceGroupDataByPos(0, 35).m_dev_name);
        assertEquals(35, db.getMultipleDeviceGroupDataByPos(0, 35).m_camera_id);
        assertTrue(db.getMultipleDeviceData(0).m_have_data);
        // Entry 0 keeps its name but takes the port of the stored devices.
        assertEquals("Custom/Multiple", db.getDeviceData(0).m_dev_name);
        assertEquals(6700, db.getDeviceData(0).m_ctrl_port);
    }

    @Test
    public void row0OpensTheMultipleDeviceViewOfAnEarlierSession() {
        store("DVR", "one", false);
        store("CMS Server", "two", false);
        storeGroupSlot("two");
        startList();
        click(row(0).findViewById(R.id.enterDeviceView_Btn));
        assertOpensDeviceView(0, true);
        DeviceData multiple = new DataBase(app).getDeviceData(0);
        assertEquals("Custom/Multiple", multiple.m_dev_name);
        // Entry 0 takes its type from the device named in the stored slot, here the CMS Server
        // "two".
        assertEquals("CMS Server", multiple.m_dev_type);
    }

    @Test
    public void aRowOpensItsDeviceView() {
        store("DVR", "one", false);
        store("DVR", "two", false);
        startList();
        click(row(2).findViewById(R.id.enterDeviceView_Btn));
        assertOpensDeviceView(2, false);
    }

    @Test
    public void theDefaultDeviceOpensOnStart() {
        store("DVR", "one", false);
        store("DVR", "two", true);
        startList();
        // No click is needed, because starting the list opens DeviceView for the stored default at
        // row 2.
        assertOpensDeviceView(2, false);
    }

    @Test
    public void backLeavesTheApp() {
        startList();
        DeviceList screen = list.get();
        // onKeyDown returns true, which shows the list consumed Back.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
        list.pause().stop().destroy();
        // Destroying the list stops NotificationService and kills the process.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- the app's screens, as a user and Android drive them ----

    private DeviceList startList() {
        Bundle bundle = new Bundle();
        // The false flag marks a normal start rather than one from a notification.
        bundle.putBoolean(Config_H.STR_PARAM_IS_START_BY_NOTIFY, false);
        Intent intent = new Intent().setClass(app, DeviceList.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtras(bundle);
        // setup runs the list through create, start and resume before any click.
        list = Robolectric.buildActivity(DeviceList.class, intent).setup();
        settle();
        return list.get();
    }

    /** Builds EditDevice from the intent DeviceList started; DeviceList goes to the background. */
    private EditDevice openEditDevice() {
        // getNextStartedActivity consumes the intent, so each call handles one start of
        // EditDevice.
        editRequest = shadowOf(app).getNextStartedActivity();
        assertEquals(EditDevice.class.getName(), editRequest.getComponent().getClassName());
        // The list is paused and stopped while the form covers it, as Android would do.
        list.pause().stop();
        edit = Robolectric.buildActivity(EditDevice.class, editRequest).setup();
        settle();
        return edit.get();
    }

    /** EditDevice has finished: its result goes back to DeviceList, which comes to the front. */
    private void returnToList() {
        EditDevice form = edit.get();
        assertTrue(form.isFinishing());
        int code = shadowOf(form).getResultCode();
        Intent data = shadowOf(form).getResultIntent();
        edit.pause().stop().destroy();
        // The result is delivered after restart and before resume, the order Android uses for
        // onActivityResult.
        list.restart();
        shadowOf(list.get()).receiveResult(editRequest, code, data);
        list.resume();
        settle();
    }

    private static void settle() {
        // Runs main-looper tasks that fall due within 50 ms; work posted with a longer delay stays
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(View view) {
        // Refuses hidden or disabled views, so a test fails on a button the user could not reach.
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        settle();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void select(Activity screen, int id, int item) {
        ((Spinner) screen.findViewById(id)).setSelection(item);
        // Settles so the spinner's item-selected callback runs before the next step.
        settle();
    }

    /** A device stored in an earlier session. */
    private void store(String type, String name, boolean isDefault) {
        new DataBase(app).addObject(type, name, "127.0.0.1", "6700", "6800", "aa", "11", "N", "Extra",
                isDefault ? "1" : "0", "16", "4", "", "N", "554", "", "80", "");
    }

    /** The multiple view of an earlier session, showing the device's first camera. */
    private void storeGroupSlot(String device) {
        DataBase db = new DataBase(app);
        db.addMultipleDeviceGroupObject("0", "4", "0", device, "0", "0", "", "DVR", "N");
        db.insertMultipleDeviceObject(0, "0", "Y");
    }

    /** Edit mode: the row's delete icon, then its delete button. */
    private void delete(int position) {
        // The delete icon reveals the row's delete button, so both clicks are needed.
        click(row(position).findViewById(R.id.DeleteState));
        click(row(position).findViewById(R.id.delete_Btn));
    }

    private void exportAs(String name) {
        click(list.get().findViewById(R.id.export_Btn));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.STR_ENTER_FILE_NAME_MSG), shadowOf(prompt).getMessage().toString());
        ((EditText) shadowOf(prompt).getView()).setText(name);
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private static void assertRefused(EditDevice form, int message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal alert is dismissed with its positive button, and the form stays open for
        // another try.
        assertEquals(form.getString(message), shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(form.isFinishing());
    }

    private void assertOpensDeviceView(int row, boolean multiple) {
        ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
        // DeviceView is started for a result with request code 2.
        assertEquals(2, started.requestCode);
        Intent intent = started.intent;
        assertEquals(DeviceView.class.getName(), intent.getComponent().getClassName());
        assertEquals(row, intent.getIntExtra("nowSelectDevice", -1));
        assertEquals(DeviceList.DEVICE_LIST_ACTIVITY, intent.getIntExtra("ActivityFrom", -1));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(multiple, intent.getBooleanExtra("isMultipleDevice", !multiple));
    }

    /** The reorder spinner's dialog, as the order icon opened it. */
    private static void chooseInSpinnerDialog(int item) {
        // Takes the latest dialog, which is the one the order icon just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    private View row(int position) {
        settle();
        ListView rows = list.get().getListView();
        // Child views exist only for rows on screen, so the position is shifted by the first
        // visible one.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private void awaitRows(List<String> names) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s, then asserts so a failure shows the last rows
        // seen.
        for (int i = 0; i < 50 && !names.equals(rowNames()); i++)
            Thread.sleep(100);
        assertEquals(names, rowNames());
    }

    private List<String> rowNames() {
        settle();
        List<String> names = new ArrayList<>();
        ListView rows = list.get().getListView();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((Button) rows.getChildAt(i).findViewById(R.id.enterDeviceView_Btn)).getText().toString());
        return names;
    }
}

package velvitro.tw.com.auviss;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import standin.dvr.StandInCms;
import standin.dvr.StandInDvr;

/** Issue 10: a CMS server in the device list, with its child DVRs, and the multiple-device view. */
@RunWith(RobolectricTestRunner.class)
public class CmsServerTest {
    private final AppWithDvr app = new AppWithDvr();
    private final List<StandInDvr> dvrs = new ArrayList<>();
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
        dvrs.add(d);
        return new StandInCms.Child(name, d, s.user, s.password);
    }

    /** Starts the server with its children and stores it as EditDevice stores a "CMS Server". */
    private void addServer(String name, StandInCms.Child... children) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cms = new StandInCms("aa", "11", List.of(children));
        cms.start();
        DataBase db = new DataBase(app.app);
        db.addObject("CMS Server", name, "127.0.0.1", String.valueOf(cms.controlPort()),
                String.valueOf(cms.dataPort()), "aa", "11", "Y", "Extra", "0", "4", "4", "", "N", "554", "",
                "80", "");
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

        Spinner picker = app.view.findViewById(R.id.DEVICES_spinner);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < picker.getCount(); i++) {
            items.add(picker.getItemAtPosition(i));
        }
        assertTrue(items.toString(), items.contains("Hub.Yard"));
        picker.setSelection(items.indexOf("Hub.Yard"));
        app.waitUntil("the second child's video", () -> app.text(app.view, R.id.ch01_textview).equals("Gate")
                && app.showsVideo(R.id.picture_01), 30);

        cms.setChildren(List.of(yard));
        app.waitUntil("the notice of a changed device list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil("the viewer to close", app.view::isFinishing, 20);
    }
}

package velvitro.tw.com.auviss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.push.StandInPush;

/**
 * Does the host's part, not a test: Robolectric plays Android, starts the manifest's launcher
 * activity, runs its looper, starts each activity the app asks for, and prints what the screen
 * shows and the app's log. The README's start command runs it; START_SECONDS sets how long.
 * It also starts the services the app asks for, and with PUSH_PORT set, the push stand-in on that
 * port, which hands the app its registration id.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        addDevice(app, System.getenv("DEVICE"));
        StandInPush push = null;
        if (System.getenv("PUSH_PORT") != null) {
            push = new StandInPush(app);
            push.start(Integer.parseInt(System.getenv("PUSH_PORT")));
            System.out.println("== push stand-in on port " + push.port() + ", registration id " + push.register());
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity front = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getenv().getOrDefault("START_SECONDS", "6"));
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
                        .create().startCommand(0, 1);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                front = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                System.out.println("== screen: " + front.getClass().getSimpleName());
            }
        }
        if (push != null) {
            push.stop();
        }
        System.out.println("== screen: " + front.getClass().getSimpleName());
        print(front.getWindow().getDecorView(), "");
    }

    /**
     * DEVICE=name,address,control port,data port,user,password[,QR code]: the DVR a user would have
     * added in EditDevice (type DVR, 4 cameras, view 4, extra stream, auto-connect on), stored with
     * the app's own DataBase.addObject; with a QR code, stored as EditDevice stores a device known by
     * it (address and ports empty), found through the P2P server. The first device stored becomes
     * the default, which DeviceList opens at start.
     */
    private static void addDevice(Application app, String device) {
        if (device == null) return;
        String[] d = device.split(",", -1);
        String qr = d.length > 6 ? d[6] : "";
        if (!qr.isEmpty()) d[1] = d[2] = d[3] = "";
        DataBase db = new DataBase(app);
        db.addObject("DVR", d[0], d[1], d[2], d[3], d[4], d[5], "Y", Config_H.STR_VIDEO_STREAMS[0],
                db.GetDevicesCount() == 1 ? "1" : "0", "4", "4", "", "N", "554", "", "80", qr);
        db.close();
    }

    /** The visible texts of the screen, and each list row's name and online state. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        } else if (view.getId() == R.id.DeviceState) {
            int state = shadowOf(view.getBackground()).getCreatedFromResId();
            System.out.println(indent + "state: " + view.getResources().getResourceEntryName(state));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), view instanceof ListView ? indent + "  row: " : indent);
        }
    }
}

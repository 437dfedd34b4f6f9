package velvitro.tw.com.auviss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** What a user does with the device list and the viewer, as the tests of the viewer share it. */
final class AppSteps {
    private AppSteps() {
    }

    static DeviceList startList() {
        return Robolectric.buildActivity(DeviceList.class, new Intent().putExtra("isStartByNotify", false))
                .setup().get();
    }

    /** Taps the row's name, as a user opens a device, and starts the viewer it asks for. */
    static DeviceView openInViewer(DeviceList list, int row) {
        ListView rows = list.getListView();
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.enterDeviceView_Btn).performClick();
        return Robolectric.buildActivity(DeviceView.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The viewer's back button (unless it is leaving already), and its return to the list. */
    static void leave(DeviceList list, DeviceView view) throws InterruptedException {
        if (!view.isFinishing()) {
            view.findViewById(R.id.BTN_Back_Choice).performClick();
        }
        waitFor(view::isFinishing, 15);
        shadowOf(list).receiveResult(view.getIntent(), 0, null);
    }

    static Bitmap bitmap(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier cond, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

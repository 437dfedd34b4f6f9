package velvitro.tw.com.auviss;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Target of the push alarm notification while the app is running. Starting it brings the app's
 * task to the front; it then finishes at once, so the screen that was in front shows again and its
 * one-second poller shows the alarm dialog.
 */
public class EmptyActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.empty);
        finish();
    }
}

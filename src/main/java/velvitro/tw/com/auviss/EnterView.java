/*
 * Full-screen start screen that runs common app init, checks whether launch came from an alarm
 * notification, waits two seconds on a background thread, then opens DeviceList with that flag in
 * its extras and finishes itself.
 */
package velvitro.tw.com.auviss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class EnterView extends Activity  implements Message_H{
    private PowerManager mPowerManager;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.enterview);
        ActivityCommonAction.AppInit(this);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");

        // Read on the UI thread before the delay and held final so the worker thread can capture
        // it.
        final boolean bStartFromNotify = NotificationService.startAppFromAlarmNotify(this);

        new Thread() {
            public void run() {
                try {
                    sleep(2000);
                    Log.i("EnterView", "Enter DeviceList");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Config_H.STR_PARAM_IS_START_BY_NOTIFY, bStartFromNotify);

                    Intent mIntent = new Intent();
                    // REORDER_TO_FRONT brings an existing DeviceList forward instead of stacking
                    // another copy.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mIntent.setClass(EnterView.this, DeviceList.class);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                    // Finishing here keeps Back in DeviceList from returning to this screen.
                    EnterView.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

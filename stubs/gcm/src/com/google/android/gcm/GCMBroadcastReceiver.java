/*
 * Stand-in for the push library's GCMBroadcastReceiver (com.google.android.gcm), which no
 * package registry serves. The manifest names it as the receiver of the push service's
 * REGISTRATION and RECEIVE intents; it passes each one on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts <package>.GCMIntentService with the received intent, which keeps its action and
     * extras.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}

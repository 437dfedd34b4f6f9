/*
 * Stand-in for the push library's GCMRegistrar (com.google.android.gcm), which no package
 * registry serves. Written from the app's callers (ActivityCommonAction.AppInit): only
 * checkDevice, getRegistrationId and register, plus the store GCMBaseIntentService writes to.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {
    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String EXTRA_APP = "app";
    static final String EXTRA_SENDER = "sender";

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Nothing to check: this stand-in needs no push package on the device. A missing push
     * service shows up as a register request nobody answers.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The stored registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Sends the register request to the push service installed on the device, if there is one.
     * The answer comes back later as a REGISTRATION intent to GCMBroadcastReceiver. The "app"
     * extra tells the service which package asks (PendingIntent.getCreatorPackage).
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.putExtra(EXTRA_APP, PendingIntent.getBroadcast(context, 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds));
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null || service.serviceInfo == null) {
            Log.i(TAG, "no push service answers " + ACTION_REGISTER);
            return;
        }
        intent.setComponent(new ComponentName(service.serviceInfo.packageName,
                service.serviceInfo.name));
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

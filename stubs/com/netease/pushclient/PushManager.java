// Replacement for the push client's entry point (com.netease.pushclient.PushManager). The push server
// can't be had: the device side is real (its device id, its settings), and a pushed message reaches
// the app as a broadcast to its PushClientReceiver.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.ACTION_MESSAGE";
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.ACTION_NEW_DEVID";
    public static final String EXTRA_DEVID = "devid";

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    private static Context appContext;
    static boolean soundEnabled;
    static boolean vibrateEnabled;
    static boolean repeatProtectEnabled;

    public static void init(Context context, PushManagerCallback callback) {
        if (context == null) {
            callback.onInitFailed("context is null");
            return;
        }
        appContext = context.getApplicationContext();
        callback.onInitSuccess();
    }

    static Context getContext() {
        return appContext;
    }

    /** Registers the device: a device id is made once, kept, and handed to the app's receiver. */
    public static void startService() {
        if (appContext == null) {
            Log.e(TAG, "startService before init");
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("NGPush", Context.MODE_PRIVATE);
        if (prefs.getString(EXTRA_DEVID, null) == null) {
            String devId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(EXTRA_DEVID, devId).apply();
            appContext.sendBroadcast(new Intent(ACTION_NEW_DEVID).setPackage(appContext.getPackageName())
                    .putExtra(EXTRA_DEVID, devId));
        }
    }

    public static void enableSound(boolean enable) {
        soundEnabled = enable;
    }

    public static void enableVibrate(boolean enable) {
        vibrateEnabled = enable;
    }

    /** With repeat protection, a message that is delivered again updates its notification without alerting again. */
    public static void enableRepeatProtect(boolean enable) {
        repeatProtectEnabled = enable;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}

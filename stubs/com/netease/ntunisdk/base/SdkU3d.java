// Stand-in for the channel and sign-in SDK's Unity bridge (com.netease.ntunisdk.base.SdkU3d). No channel
// or sign-in service runs here: each lifecycle event is logged, and SDK callbacks go on to Unity.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkU3d implements GamerInterface {
    public static final String TAG = "SdkU3d";
    /** The Unity object and method that receive the SDK's JSON callbacks. */
    public static final String UNITY_OBJECT = "NtUniSdk";
    public static final String UNITY_METHOD = "OnSdkCallback";

    private static SdkU3d inst;

    public static GamerInterface getInst()
            throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) inst = new SdkU3d();
        return inst;
    }

    public static void init() {
        Log.d(TAG, "init");
    }

    public static void destroyInst() {
        inst = null;
    }

    public static void unity3dSendMessage(String json) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json);
    }

    public void handleOnNewIntent(Intent intent) {
        Log.d(TAG, "handleOnNewIntent");
    }

    public void handleOnPause() {
        Log.d(TAG, "handleOnPause");
    }

    public void handleOnResume() {
        Log.d(TAG, "handleOnResume");
    }

    public void handleOnStart() {
        Log.d(TAG, "handleOnStart");
    }

    public void handleOnRestart() {
        Log.d(TAG, "handleOnRestart");
    }

    public void handleOnStop() {
        Log.d(TAG, "handleOnStop");
    }

    public void handleOnBackPressed() {
        Log.d(TAG, "handleOnBackPressed");
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "handleOnConfigurationChanged");
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleOnActivityResult " + requestCode);
    }
}

/*
 * Static entry points that run each push operation on the UI thread of Unity's current activity.
 * StartPushServices initialises the remote push client. StartLocalPush builds and schedules a
 * LocalPushData. The two stop methods cancel alarms and keep the "AlarmIds" set in the "Push"
 * preferences in step with what LocalPushData recorded.
 */
package com.netease.ntunisdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;

public class LocalPushServices {

    public static void StartPushServices(){
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushManager.init(activity, new PushManager.PushManagerCallback() {
                    @Override
                    public void onInitSuccess() {
                        // The service start and the sound, vibration and repeat-protection
                        // settings wait for the init callback; a failed init is only logged.
                        PushManager.startService();

                        PushManager.enableSound(true);
                        PushManager.enableVibrate(true);
                        PushManager.enableRepeatProtect(true);
                    }

                    @Override
                    public void onInitFailed(String msg) {
                        Log.e("NgPush-L12", "onInitFailed:" + msg);
                    }

                });
            }
        });
    }

    public static void StartLocalPush(final String jsonStr)
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPushData data = new LocalPushData(jsonStr);

                data.StartPush();
            }
        });
    }
    public static void StopAllLocalPush(){
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = activity.getSharedPreferences("Push", Context.MODE_PRIVATE);
                // Copied because the returned set must not be modified; each stored ID is stopped,
                // then an empty set is saved.
                HashSet<String> set = new HashSet<String>(sharedPref.getStringSet("AlarmIds", new HashSet<String>()));

                for (String str : set) {
                    NativePushManager.stopPush(str);
                }
                set.clear();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putStringSet("AlarmIds", set);
                editor.apply();
            }
        });
        // Runs on the calling thread right after the runnable is posted, so when called off the UI
        // thread it can run before the stopPush loop above.
        NativePushManager.removeAllAlarms();
    }
    public static void StopLocalPush(final String pushId){
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = activity.getSharedPreferences("Push", Context.MODE_PRIVATE);
                HashSet<String> set = new HashSet<String>(sharedPref.getStringSet("AlarmIds", new HashSet<String>()));

                // The stored set is only rewritten when the ID was present, but stopPush and
                // removeAlarm run for any ID, stored or not.
                if(set.contains(pushId)){
                    set.remove(pushId);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putStringSet("AlarmIds", set);
                    editor.apply();
                }
                NativePushManager.stopPush(pushId);
                NativePushManager.removeAlarm(pushId);
            }
        });
    }

}

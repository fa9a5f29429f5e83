/*
 * Static entry points that log each argument under one tag and forward it to EnvManager. One call
 * sets up the SDK with the current Unity activity's base context, one switches its logging, and
 * two pass text for review and return its string result unchanged.
 */
package com.netease.tools;

import android.app.Activity;
import android.util.Log;

import com.netease.environment.EnvManager;
import com.unity3d.player.UnityPlayer;

public class Environment {
    private static final String TAG = "AndroidPlugin";

    public static void initEnvironmentSDK(String gameId, String secretKey, String host) {
        Log.i(TAG, "initEnvironmentSDK：" + host);
        Activity activity = UnityPlayer.currentActivity;
        EnvManager.initSDK(activity.getBaseContext(), gameId, secretKey, host);
    }

    public static void enableEnvironmentLog(boolean enable) {
        Log.i(TAG, "enableEnvironmentLog：" + enable);
        EnvManager.enableLog(enable);
    }

    public static String reviewNickname(String nickname) {
        Log.i(TAG, "reviewNickname：" + nickname);
        return EnvManager.reviewNicknameV2(nickname);
    }

    public static String reviewWords(String level, String channel, String content) {
        Log.i(TAG, "reviewWords：" + content);
        return EnvManager.reviewWordsV2(level, channel, content);
    }
}

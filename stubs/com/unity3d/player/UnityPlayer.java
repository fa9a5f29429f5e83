// Stand-in for Unity's player (com.unity3d.player.UnityPlayer). The Unity engine is not part of this
// project; this keeps Unity's current activity and logs each message that Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityStandIn";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}

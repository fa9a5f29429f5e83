// Stand-in for Unity's host activity (com.unity3d.player.UnityPlayerActivity). It runs no engine;
// it only makes itself Unity's current activity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

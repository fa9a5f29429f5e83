package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What Unity has received, read from the Unity stand-in's log lines, as "Object.Method(text)". */
public final class UnityMessages {
    public static List<String> all() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    public static UnityPlayerActivity startUnity() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }
}

// Replacement for the push client's message (com.netease.push.utils.NotifyMessage): a pushed or local
// message, carried in Intents as a serializable extra.
package com.netease.push.utils;

import android.content.Intent;

import java.io.Serializable;

public class NotifyMessage implements Serializable {
    public static final String EXTRA = "com.netease.push.utils.NotifyMessage";

    private final String id;
    private final String title;
    private final String msg;
    private final String ext;
    private final String activityName;
    private int icon;

    public NotifyMessage(String id, String title, String msg, String ext, String activityName) {
        this.id = id;
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.activityName = activityName;
    }

    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null) return null;
        return (NotifyMessage) intent.getSerializableExtra(EXTRA);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{id=" + id + ", title=" + title + ", msg=" + msg + ", ext=" + ext
                + ", activity=" + activityName + ", icon=" + icon + "}";
    }
}

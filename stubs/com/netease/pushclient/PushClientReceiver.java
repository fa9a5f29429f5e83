// Replacement for the push client's receiver (com.netease.pushclient.PushClientReceiver). It hands a
// new device id and each message on to its subclass; by default a message becomes a notification
// whose tap opens the message's activity with the message in its Intent.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

public class PushClientReceiver extends BroadcastReceiver {
    private static final String TAG = "PushClientReceiver";
    private boolean forceShowMsgOnFront = false;

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra(PushManager.EXTRA_DEVID));
            return;
        }
        NotifyMessage message = NotifyMessage.getFrom(intent);
        if (message != null) onReceiveNotifyMessage(context, message);
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!forceShowMsgOnFront && isAppOnFront(context)) {
            Log.d(TAG, "app on front, not shown: " + message);
            return;
        }
        Intent open = new Intent();
        if (message.getActivityName() == null || message.getActivityName().isEmpty()) {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            open.setClassName(context.getPackageName(), message.getActivityName());
        }
        open.putExtra(NotifyMessage.EXTRA, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notifyId = message.getId().hashCode();
        PendingIntent tap = PendingIntent.getActivity(context, notifyId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "push" + (PushManager.soundEnabled ? "_sound" : "") + (PushManager.vibrateEnabled ? "_vibrate" : "");
        NotificationChannel channel = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(PushManager.vibrateEnabled);
        if (!PushManager.soundEnabled) channel.setSound(null, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(message.getIcon())
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .setOnlyAlertOnce(PushManager.repeatProtectEnabled);
        manager.notify(notifyId, builder.build());
    }

    private static boolean isAppOnFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

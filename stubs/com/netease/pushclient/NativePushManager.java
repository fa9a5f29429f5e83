// Replacement for the push client's local notifications (com.netease.pushclient.NativePushManager). It
// schedules real AlarmManager alarms; a due alarm is a broadcast of the message to the app's
// PushClientReceiver. One id can hold several alarms. Week masks: bit 0 is Sunday, bit 6 Saturday.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativePushManager {
    private static class Alarm {
        String activityName, message, ext;
        int hour, minute, weekMask;
        int year = -1, month, day;
    }

    private static final Map<String, List<Alarm>> alarms = new HashMap<String, List<Alarm>>();
    private static final Map<String, List<PendingIntent>> scheduled = new HashMap<String, List<PendingIntent>>();
    private static int nextRequestCode = 1;

    public static boolean newAlarm(String id, String activityName, String message, String ext) {
        if (PushManager.getContext() == null) return false;
        Alarm alarm = new Alarm();
        alarm.activityName = activityName;
        alarm.message = message;
        alarm.ext = ext;
        if (!alarms.containsKey(id)) alarms.put(id, new ArrayList<Alarm>());
        alarms.get(id).add(alarm);
        return true;
    }

    private static Alarm last(String id) {
        List<Alarm> list = alarms.get(id);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static boolean setAlarmTime(String id, int hour, int minute) {
        Alarm alarm = last(id);
        if (alarm == null) return false;
        alarm.hour = hour;
        alarm.minute = minute;
        return true;
    }

    public static boolean setWeekRepeat(String id, int weekMask) {
        Alarm alarm = last(id);
        if (alarm == null) return false;
        alarm.weekMask = weekMask;
        return true;
    }

    /** month is Calendar's, counted from 0. */
    public static boolean setOnce(String id, int year, int month, int day) {
        Alarm alarm = last(id);
        if (alarm == null) return false;
        alarm.year = year;
        alarm.month = month;
        alarm.day = day;
        return true;
    }

    public static boolean startAlarm(String id) {
        Alarm alarm = last(id);
        Context context = PushManager.getContext();
        if (alarm == null || context == null) return false;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm.year >= 0) {
            Calendar when = Calendar.getInstance();
            when.set(alarm.year, alarm.month, alarm.day, alarm.hour, alarm.minute, 0);
            when.set(Calendar.MILLISECOND, 0);
            am.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), schedule(context, id, alarm));
            return true;
        }
        boolean any = false;
        for (int bit = 0; bit < 7; ++bit) {
            if ((alarm.weekMask & (1 << bit)) == 0) continue;
            Calendar when = Calendar.getInstance();
            when.set(Calendar.HOUR_OF_DAY, alarm.hour);
            when.set(Calendar.MINUTE, alarm.minute);
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
            int days = (Calendar.SUNDAY + bit - when.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            when.add(Calendar.DAY_OF_MONTH, days);
            if (when.getTimeInMillis() <= System.currentTimeMillis()) when.add(Calendar.DAY_OF_MONTH, 7);
            am.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                    schedule(context, id, alarm));
            any = true;
        }
        return any;
    }

    private static PendingIntent schedule(Context context, String id, Alarm alarm) {
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotifyMessage message = new NotifyMessage("local-" + id, title, alarm.message, alarm.ext, alarm.activityName);
        Intent intent = new Intent(PushManager.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra(NotifyMessage.EXTRA, message);
        PendingIntent pending = PendingIntent.getBroadcast(context, nextRequestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!scheduled.containsKey(id)) scheduled.put(id, new ArrayList<PendingIntent>());
        scheduled.get(id).add(pending);
        return pending;
    }

    /** Cancels every alarm scheduled under the id. */
    public static void stopPush(String id) {
        List<PendingIntent> list = scheduled.remove(id);
        Context context = PushManager.getContext();
        if (list == null || context == null) return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent pending : list) {
            am.cancel(pending);
            pending.cancel();
        }
    }

    public static void removeAlarm(String id) {
        alarms.remove(id);
    }

    public static void removeAllAlarms() {
        alarms.clear();
    }
}

/*
 * Checks LocalPushServices scheduling against Robolectric's shadow AlarmManager and
 * NotificationManager and the Push shared preferences. Each test builds a push as JSON with push()
 * and starts it. It then checks the alarms that were set, their times and repeat intervals, and
 * the IDs recorded under AlarmIds. setUp starts Unity and the push services and drains the main
 * looper, so the services' startup work is finished before any push is added.
 */
package com.netease.ntunisdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.lx12.R;
import com.netease.push.utils.NotifyMessage;
import com.unity3d.player.UnityMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalPushServicesTest {
    private static final String PLUGIN = "com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin";
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityMessages.startUnity();
        LocalPushServices.StartPushServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a push with minute 30 and interval 0, plus the given ID, hour, repeat count, weekday
     * cycle and weeks of month. Passing JSONObject.NULL keeps a key present but with a null value.
     */
    private static String push(int id, int hour, int count, Object cycle, Object weeks) throws Exception {
        return new JSONObject().put("ID", id).put("name", "n" + id).put("PushTime_Hour", hour)
                .put("PushTime_Minute", 30).put("RepeatCount", count).put("RepeatInterval", 0)
                .put("RepeatCycle", cycle).put("RepeatWeekOfMonth", weeks)
                .put("PushMessage", "energy is full").put("ActivityName", PLUGIN).toString();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Set<String> recordedIds() {
        // The IDs of active pushes as stored in preferences; an empty set when nothing was
        // recorded.
        return activity.getSharedPreferences("Push", Context.MODE_PRIVATE).getStringSet("AlarmIds", new HashSet<String>());
    }

    private static Calendar at(ScheduledAlarm alarm) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.getTriggerAtMs());
        return cal;
    }

    @Test
    public void repeatCountSchedulesAlarmsAnHourApart() throws Exception {
        // A repeat count of 3 with no cycle gives 21 alarms: seven for each of the times 9:30,
        // 10:30 and 11:30, every one repeating weekly, and only ID 7 is recorded.
        LocalPushServices.StartLocalPush(push(7, 9, 3, JSONObject.NULL, JSONObject.NULL));
        Set<String> times = new HashSet<String>();
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            times.add(at(alarm).get(Calendar.HOUR_OF_DAY) + ":" + at(alarm).get(Calendar.MINUTE));
        }
        assertEquals(21, alarms().size());
        assertEquals(new HashSet<String>(Arrays.asList("9:30", "10:30", "11:30")), times);
        assertEquals(new HashSet<String>(Arrays.asList("7")), recordedIds());
    }

    @Test
    public void repeatCycleRepeatsWeeklyOnItsDays() throws Exception {
        // A Monday and Friday cycle with count 0 gives one weekly alarm per listed day, so 2
        // alarms; a count of 0 still yields one time.
        LocalPushServices.StartLocalPush(push(8, 20, 0, new JSONArray().put(Calendar.MONDAY).put(Calendar.FRIDAY), JSONObject.NULL));
        Set<Integer> days = new HashSet<Integer>();
        for (ScheduledAlarm alarm : alarms()) days.add(at(alarm).get(Calendar.DAY_OF_WEEK));
        assertEquals(new HashSet<Integer>(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY)), days);
        assertEquals(2, alarms().size());
    }

    @Test
    public void weekOfMonthSetsOneTimeAlarmsOnTheRightWeekday() throws Exception {
        // With week 2 of the month, the Monday push becomes a single alarm with interval 0, set at
        // 8:00 in week 2 and lying in the future.
        LocalPushServices.StartLocalPush(push(9, 8, 0, new JSONArray().put(Calendar.MONDAY), new JSONArray().put(2)));
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(0, alarm.getIntervalMs());
        assertEquals(Calendar.MONDAY, at(alarm).get(Calendar.DAY_OF_WEEK));
        assertEquals(2, at(alarm).get(Calendar.WEEK_OF_MONTH));
        assertEquals(8, at(alarm).get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void missingKeyIsLoggedWithoutACrash() {
        // With name missing, the JSON error text is logged under PushTag, and no alarm is set.
        LocalPushServices.StartLocalPush("{\"ID\": 10}");
        List<String> errors = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushTag")) errors.add(item.msg);
        assertTrue(errors.toString(), errors.contains("No value for name"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void stopCancelsAlarmsAndUpdatesTheRecord() throws Exception {
        LocalPushServices.StartLocalPush(push(11, 9, 1, new JSONArray().put(Calendar.MONDAY), JSONObject.NULL));
        LocalPushServices.StartLocalPush(push(12, 9, 1, new JSONArray().put(Calendar.MONDAY), JSONObject.NULL));
        // Each push set one alarm. Stopping 11 removes its alarm and its ID and leaves 12's;
        // StopAllLocalPush then clears both.
        LocalPushServices.StopLocalPush("11");
        assertEquals(new HashSet<String>(Arrays.asList("12")), recordedIds());
        assertEquals(1, alarms().size());
        LocalPushServices.StopAllLocalPush();
        assertTrue(recordedIds().isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void dueAlarmPostsANotificationThatOpensThePlugin() throws Exception {
        LocalPushServices.StartLocalPush(push(13, 9, 1, new JSONArray().put(Calendar.MONDAY), JSONObject.NULL));
        // Sends the alarm's PendingIntent as if it had fired; idling the looper lets the receiver
        // post the notification.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.drawable.unisdk_push_fg_sv_icon, shown.get(0).getSmallIcon().getResId());
        assertEquals("energy is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the activity named in ActivityName and passes the text
        // along as a NotifyMessage.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(PLUGIN, tap.getComponent().getClassName());
        assertEquals("energy is full", NotifyMessage.getFrom(tap).getMsg());
    }

    @Test
    public void pushServiceStartLogsANewDeviceId() {
        boolean logged = false;
        // At start the push service logs its registration ID under the receiver's tag; the check
        // expects 32 lowercase hex characters.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RemotePushClientReceiver.TAG)) {
            logged |= item.msg.matches("regId:[0-9a-f]{32}");
        }
        assertTrue(logged);
    }
}

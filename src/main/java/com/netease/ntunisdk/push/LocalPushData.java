/*
 * Turns a JSON description of a local notification into fields and schedules it as one or more
 * alarms through NativePushManager. The constructor parses first. StartPush then reads the parsed
 * fields and picks one of three scheduling paths. It records every alarm ID it registers in the
 * private "Push" shared preferences under "AlarmIds", the set LocalPushServices reads to stop
 * alarms later. Weekdays are carried as a seven-bit mask, and week-of-month schedules become
 * concrete one-shot dates through GetNthOfMonth.
 */
package com.netease.ntunisdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.pushclient.NativePushManager;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushData {
    private static final String TAG = "PushTag";

    int ID;
    String name;

    int PushTime_Hour;
    int PushTime_Minute;

    int RepeatCount;
    int RepeatInterval;
    /**
     * Weekday mask: bit (d - 1) is set for Calendar day d, so Sunday (1) is bit 0 and Saturday (7)
     * is bit 6, and 0x7f means every day.
     */
    int RepeatCycle;
    /**
     * Week numbers within the month, used as Calendar WEEK_OF_MONTH values; null when the JSON
     * gives null or an empty array, which makes StartPush skip the monthly path.
     */
    int[] RepeatWeekOfMonth;

    String PushMessage;
    String ActivityName;

    /**
     * Reads keys in order; any JSONException, including one for a missing key, is caught and
     * logged, so fields from the failing key onward keep their defaults (0 or null).
     */
    private void ParseFromJson(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            this.ID = jsonObj.getInt("ID");
            this.name = jsonObj.getString("name");
            this.PushTime_Hour = jsonObj.getInt("PushTime_Hour");
            this.PushTime_Minute = jsonObj.getInt("PushTime_Minute");
            this.RepeatCount = jsonObj.getInt("RepeatCount");
            this.RepeatInterval = jsonObj.getInt("RepeatInterval");

            // Parse Weeks
            Object obj = jsonObj.get("RepeatCycle");
            // org.json's get throws for an absent key, so only an explicit JSON null reaches the
            // else branch and selects every day.
            if (obj != null && obj != JSONObject.NULL)
            {
                JSONArray RepeatCycleArr = jsonObj.getJSONArray("RepeatCycle");
                // Starts from no days; values outside 1..7 match no case and are dropped, so an
                // empty or all-invalid array leaves 0. Example: [2, 4] sets bits 1 and 3, giving
                // 0x0A.
                this.RepeatCycle = 0x00;
                for (int i = 0; i < RepeatCycleArr.length(); ++i) {
                    int weekday = RepeatCycleArr.getInt(i);
                    switch (weekday) {
                        case Calendar.SUNDAY:
                            this.RepeatCycle |= (1 << 0);
                            break;
                        case Calendar.MONDAY:
                            this.RepeatCycle |= (1 << 1);
                            break;
                        case Calendar.TUESDAY:
                            this.RepeatCycle |= (1 << 2);
                            break;
                        case Calendar.WEDNESDAY:
                            this.RepeatCycle |= (1 << 3);
                            break;
                        case Calendar.THURSDAY:
                            this.RepeatCycle |= (1 << 4);
                            break;
                        case Calendar.FRIDAY:
                            this.RepeatCycle |= (1 << 5);
                            break;
                        case Calendar.SATURDAY:
                            this.RepeatCycle |= (1 << 6);
                            break;
                    }
                }
            }
            else
            {
                this.RepeatCycle = 0x7f; // All
            }

            // Parse WeekofMonths
            obj = jsonObj.get("RepeatWeekOfMonth");
            if (obj != null && obj != JSONObject.NULL)
            {
                JSONArray RepeatWeekOfMonthArr = jsonObj.getJSONArray("RepeatWeekOfMonth");
                // An empty array is treated like null, so StartPush falls through to the
                // RepeatCount or single-alarm path.
                if (RepeatWeekOfMonthArr != null && RepeatWeekOfMonthArr.length() > 0) {
                    this.RepeatWeekOfMonth = new int[RepeatWeekOfMonthArr.length()];
                    for (int i = 0; i < RepeatWeekOfMonthArr.length(); ++i) {
                        this.RepeatWeekOfMonth[i] = RepeatWeekOfMonthArr.getInt(i);
                    }
                } else {
                    this.RepeatWeekOfMonth = null;
                }
            }
            else
            {
                this.RepeatWeekOfMonth = null;
            }
            this.PushMessage = jsonObj.getString("PushMessage");
            this.ActivityName = jsonObj.getString("ActivityName");
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Path precedence: a non-empty RepeatWeekOfMonth wins over RepeatCount > 0, and a single
     * weekly alarm is the fallback.
     */
    public void StartPush(){
        SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences("Push", Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place; the copy
        // gathers new IDs and replaces the stored set at the end.
        HashSet<String> set = new HashSet<String>(sharedPref.getStringSet("AlarmIds", new HashSet<String>()));

        // One one-shot alarm per listed week and selected weekday; e.g. weeks [1, 3] with mask
        // 0x0A (Monday, Wednesday) make four StartMonthRepeatAlarm calls.
        if(RepeatWeekOfMonth != null && RepeatWeekOfMonth.length > 0) {
            for (int i = 0; i < RepeatWeekOfMonth.length; i++) {
                int weekofmonth = RepeatWeekOfMonth[i];
                if ((RepeatCycle & (1 << 0)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.SUNDAY);
                }
                if ((RepeatCycle & (1 << 1)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.MONDAY);
                }
                if ((RepeatCycle & (1 << 2)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.TUESDAY);
                }
                if ((RepeatCycle & (1 << 3)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.WEDNESDAY);
                }
                if ((RepeatCycle & (1 << 4)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.THURSDAY);
                }
                if ((RepeatCycle & (1 << 5)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.FRIDAY);
                }
                if ((RepeatCycle & (1 << 6)) > 0) {
                    StartMonthRepeatAlarm(set, weekofmonth, Calendar.SATURDAY);
                }
            }
        }
        else if(RepeatCount > 0){
            // each repetition is scheduled one hour after the previous one
            int repeatHour = PushTime_Hour;
            // Example: PushTime_Hour 9 and RepeatCount 3 give alarms at 9, 10 and 11. The hour
            // only advances after a successful newAlarm, and each iteration registers under
            // String.valueOf(ID).
            for (int index = 0; index < RepeatCount; ++index) {
                String AlarmID = String.valueOf(ID);
                if (NativePushManager.newAlarm(AlarmID, ActivityName, PushMessage, "")) {

                    NativePushManager.setAlarmTime(AlarmID, repeatHour, PushTime_Minute);
                    NativePushManager.setWeekRepeat(AlarmID, RepeatCycle);
                    ++repeatHour;


                    // The ID is recorded before startAlarm, so it is stored even when starting
                    // fails.
                    set.add(AlarmID);
                    if (!NativePushManager.startAlarm(AlarmID)){
                        Log.e(TAG, "nativePushSample Start newAlarm err");
                    }
                }
                else{
                    Log.e(TAG, "nativePushSample newAlarm err");
                }
              }
            }
          else{
            // Fallback: one alarm at the set time repeating on the RepeatCycle weekdays, which
            // with the 0x7f default is every day.
            String AlarmID = String.valueOf(ID);
            if (NativePushManager.newAlarm(AlarmID, ActivityName, PushMessage, "")) {
                NativePushManager.setAlarmTime(AlarmID, PushTime_Hour, PushTime_Minute);
                NativePushManager.setWeekRepeat(AlarmID, RepeatCycle);
                set.add(AlarmID);
                if (!NativePushManager.startAlarm(AlarmID)) {
                    Log.e(TAG, "nativePushSample Start newAlarm err");
                }
            }
            else{
                Log.e(TAG, "nativePushSample newAlarm err");
            }
        }
        // apply writes asynchronously; the saved set is the previously stored IDs plus any added
        // above.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("AlarmIds", set);
        editor.apply();
    }
    /**
     * Parse errors are swallowed inside ParseFromJson, so a malformed string still yields an
     * object, with fields from the first bad key onward left at 0 or null.
     */
    public LocalPushData(String jsonString)
    {
        ParseFromJson(jsonString);
    }
    /**
     * Schedules one non-repeating alarm on the next date matching the week and weekday. setOnce
     * receives Calendar.MONTH, which is zero-based (January is 0). A failed newAlarm is not logged
     * here and its ID is not recorded.
     */
    private void StartMonthRepeatAlarm(HashSet<String> set, int weekofmonth, int dayofweek){
        Calendar cal = GetNthOfMonth(weekofmonth, dayofweek, PushTime_Hour, PushTime_Minute);
        String AlarmID = String.valueOf(ID);
        if (NativePushManager.newAlarm(AlarmID, ActivityName, PushMessage, "")) {
            NativePushManager.setAlarmTime(AlarmID, PushTime_Hour, PushTime_Minute);
            NativePushManager.setOnce(AlarmID, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            set.add(AlarmID);
            if (!NativePushManager.startAlarm(AlarmID)){
                Log.e(TAG, "nativePushSample Start newAlarm err");
            }
        }
    }
    /**
     * Sets weekday, week-of-month and time on today's date; Calendar resolves the day from the
     * most recently set fields. Which days form week N depends on the locale's first day of week
     * and minimal days in the first week.
     */
    private Calendar GetNthOfMonth(int week, int day_of_week, int hour, int minute){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.DAY_OF_WEEK, day_of_week);
        cal.set(Calendar.WEEK_OF_MONTH, week);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        // If that moment has already passed, the same fields are applied to the following month.
        // Calendar.MONTH runs 0 to 11, so December also takes the else branch, where setting month
        // 12 leniently rolls into January of the next year.
        if(System.currentTimeMillis() > cal.getTimeInMillis()){
            int month = cal.get(Calendar.MONTH);
            if(month >= 12){
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                cal.set(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_WEEK, day_of_week);
                cal.set(Calendar.WEEK_OF_MONTH, week);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
            }
            else{
                cal.set(Calendar.MONTH, month + 1);
                cal.set(Calendar.DAY_OF_WEEK, day_of_week);
                cal.set(Calendar.WEEK_OF_MONTH, week);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
            }
        }
        return cal;
    }
}

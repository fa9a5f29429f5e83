// Stand-in for the content-review SDK (com.netease.environment.EnvManager). A review server would
// outgrow its callers, so this one opens no connection: it reviews text against a short built-in
// list of blocked words and answers with a JSON verdict.
package com.netease.environment;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class EnvManager {
    private static final String TAG = "EnvManager";
    private static final String[] BLOCKED_WORDS = {"fuck", "shit", "bitch", "外挂"};

    private static boolean initialized = false;
    private static boolean logEnabled = false;

    public static void initSDK(Context context, String gameId, String secretKey, String host) {
        initialized = context != null;
        log("initSDK " + gameId + " (no connection to " + host + ")");
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    public static String reviewWordsV2(String level, String channel, String content) {
        return review(content);
    }

    private static String review(String text) {
        JSONObject verdict = new JSONObject();
        try {
            if (!initialized) {
                verdict.put("code", -1).put("message", "initSDK has not been called");
            } else {
                String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
                String found = null;
                for (String word : BLOCKED_WORDS) {
                    if (lower.contains(word)) {
                        found = word;
                        break;
                    }
                }
                verdict.put("code", 0).put("result", found == null ? "pass" : "refuse");
                if (found != null) verdict.put("word", found);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        log("review " + text + " -> " + verdict);
        return verdict.toString();
    }

    private static void log(String msg) {
        if (logEnabled) Log.d(TAG, msg);
    }
}

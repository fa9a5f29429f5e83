/*
 * Checks Environment's text review under Robolectric: before initEnvironmentSDK a review answers
 * with JSON code -1, and after it a nickname or chat line comes back as pass, or as refuse with
 * the matched word.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {
    @Test
    public void reviewsNicknamesAndWordsOnlyAfterInit() throws Exception {
        UnityMessages.startUnity();
        assertEquals(-1, new JSONObject(Environment.reviewWords("1", "world", "hello")).getInt("code"));
        Environment.initEnvironmentSDK("g1", "secret", "127.0.0.1");
        Environment.enableEnvironmentLog(true);
        assertEquals("pass", new JSONObject(Environment.reviewNickname("Alice")).getString("result"));
        // The name holds "Shit" but the expected word is lowercase, so the review is expected to
        // ignore case and to find a word inside a longer string.
        JSONObject nickname = new JSONObject(Environment.reviewNickname("BigShit99"));
        assertEquals("refuse", nickname.getString("result"));
        assertEquals("shit", nickname.getString("word"));
        JSONObject words = new JSONObject(Environment.reviewWords("1", "world", "sell 外挂 here"));
        assertEquals("refuse", words.getString("result"));
        assertEquals("外挂", words.getString("word"));
    }
}

/*
 * Runs the app once under Robolectric the way Android would launch it. It resolves the package's
 * launch intent, brings AndroidPlugin up, and then makes the calls a Unity script would make into
 * recording, video, real-name, environment and install checks. Apart from checking which activity
 * is current, nothing is asserted; the output is the printed list of messages collected for Unity.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.netease.l12.VoiceService;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.netease.tools.Environment;
import com.netease.tools.VideoPlayer;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android launches the app's launcher activity, and Unity's scripts make a few calls.
 * Prints each message that Unity receives. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume before any script call, as
        // Unity's own start would.
        Robolectric.buildActivity(AndroidPlugin.class, launch).setup();
        assertEquals(AndroidPlugin.class, UnityPlayer.currentActivity.getClass());

        AndroidPlugin.init();
        VoiceService.StartRecord(UnityPlayer.currentActivity);
        VoiceService.StopRecord();
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        VideoPlayer.StopVideo();
        AndroidPlugin.ntOpenRealNameVerified();
        Environment.initEnvironmentSDK("game", "secret", "127.0.0.1");
        System.out.println("reviewNickname(Alice) returned " + Environment.reviewNickname("Alice"));
        System.out.println("isAppInstalled(com.tencent.mm) returned " + AndroidPlugin.isAppInstalled("com.tencent.mm"));

        // Printed after every call has run, so the whole run's messages appear together.
        for (String message : UnityMessages.all()) System.out.println("Unity received " + message);
    }
}

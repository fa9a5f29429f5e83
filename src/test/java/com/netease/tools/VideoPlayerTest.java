/*
 * Drives VideoPlayer's static calls against a UnityPlayerActivity started fresh for each test, and
 * checks the VideoView and buttons put on that activity, the audio focus handling, and that each
 * way of ending a video sends Unity exactly one stop message, counted from the log lines
 * UnityMessages reads.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.netease.lx12.R;
import com.unity3d.player.UnityMessages;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String STOPPED = "UIPlayVideoPanel.OnStopPlayVideo()";
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityMessages.startUnity();
    }

    private VideoView video() {
        return activity.findViewById(R.id.video_view);
    }

    /**
     * Counting occurrences rather than checking for presence means a second close would show up as
     * 2.
     */
    private int stops() {
        return Collections.frequency(UnityMessages.all(), STOPPED);
    }

    @Test
    public void skipButtonIsToggledByATapAndClosesTheVideo() {
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        // A local path is expected to reach the VideoView as a file URI, unlike the http case
        // below, which is passed unchanged.
        assertEquals(Uri.fromFile(new File("/sdcard/intro.mp4")).toString(), shadowOf(video()).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        View jump = activity.findViewById(R.id.jump_button);
        View fullscreen = activity.findViewById(R.id.fullscreen_button);
        assertEquals(View.INVISIBLE, jump.getVisibility());
        // Each tap on the fullscreen area flips the skip button between invisible and visible; the
        // third tap shows it again before it is clicked.
        fullscreen.performClick();
        assertEquals(View.VISIBLE, jump.getVisibility());
        fullscreen.performClick();
        assertEquals(View.INVISIBLE, jump.getVisibility());
        fullscreen.performClick();
        jump.performClick();
        assertEquals(1, stops());
        // Closing removes the VideoView from the activity, so the lookup gives null.
        assertNull(video());
    }

    @Test
    public void clickJumpVideoClosesOnAnyTap() {
        VideoPlayer.PlayClickJumpVideo("/sdcard/intro.mp4");
        // The click-to-skip variant adds no skip button; any tap on the fullscreen area closes the
        // video.
        assertNull(activity.findViewById(R.id.jump_button));
        activity.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(1, stops());
    }

    @Test
    public void completionClosesAndHttpIsPlayedAsUrl() {
        VideoPlayer.PlayClickJumpVideo("http://127.0.0.1/intro.mp4");
        assertEquals("http://127.0.0.1/intro.mp4", shadowOf(video()).getVideoURIString());
        // The completion listener is called here with a null player, and closing still sends one
        // stop message.
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        assertEquals(1, stops());
    }

    @Test
    public void stopVideoClosesOnce() {
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        VideoPlayer.StopVideo();
        // A second StopVideo after the video is closed sends no further stop message.
        VideoPlayer.StopVideo();
        assertEquals(1, stops());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Stopping gives up audio focus with the same static listener that requested it.
        assertEquals(VideoPlayer.afChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void lossOfAudioFocusStopsTheVideo() {
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertEquals(VideoPlayer.afChangeListener, listener);
        // Transient loss pauses, a later gain restarts playback, and a full loss closes the video
        // and gives up focus.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video()).getCurrentVideoState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(1, stops());
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}

/*
 * Exercises VoiceService, AudioRecorder, BlowDetector and Util against Robolectric's shadow media
 * classes and checks the GameBase messages sent to Unity. setUp clears VoiceService's static
 * recorder, player and maximum length so each test starts fresh. tearDown stops blow detection and
 * waits briefly for the reading thread. Faults are injected in three ways: custom shadows that
 * fail prepare, stop or the first startRecording; scheduled player errors; and the shadow
 * microphone source, whose fill byte decides the amplitude the detector sees.
 */
package com.netease.l12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityMessages;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    private Activity activity;
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        // VoiceService keeps these in static fields, so each test clears them itself before
        // starting Unity.
        VoiceService.recorder = null;
        VoiceService.player = null;
        VoiceService.SetMaxAudioLength(0);
        activity = UnityMessages.startUnity();
        // The shadow AudioManager exposes the focus request StartRecord made and lets a test
        // choose the answer to the next request.
        audio = shadowOf((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    }

    @After
    public void tearDown() throws InterruptedException {
        BlowDetector.StopDetectBlow();
        // Gives the detector's thread time to stop reading before the next test installs its own
        // microphone source.
        Thread.sleep(100);
    }

    /**
     * Returns the argument of the latest OnRecordSuccess message, which is the path and the
     * seconds joined by a comma, for example path,4.5. Throws NullPointerException if no success
     * message was sent.
     */
    private static String lastSuccess() {
        String found = null;
        for (String m : UnityMessages.all()) if (m.startsWith("GameBase.OnRecordSuccess(")) found = m;
        return found.substring("GameBase.OnRecordSuccess(".length(), found.length() - 1);
    }

    /**
     * Reads AudioRecorder's private MediaRecorder by reflection, so a test can fire the shadow's
     * info and error listeners by hand.
     */
    private static MediaRecorder mediaRecorder() throws Exception {
        Field field = AudioRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(VoiceService.recorder);
    }

    @Test
    public void recordsAndReportsPathAndSeconds() {
        // Every media file reports a 4500 ms duration, which the success message gives as 4.5
        // seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4500, 0));
        VoiceService.StartRecord(activity);
        VoiceService.StopRecord();
        List<String> got = UnityMessages.all();
        // The ready log comes first and the start event second, in that order.
        assertEquals("GameBase.LogMsg(onRecordReady)", got.get(0));
        assertEquals("GameBase.OnRecordStart(onRecordStart)", got.get(1));
        String[] result = lastSuccess().split(",");
        assertTrue(result[0].startsWith(activity.getCacheDir().getPath()));
        assertEquals("4.5", result[1]);
        assertTrue(got.contains("GameBase.LogMsg(API Call StopRecord)"));
    }

    @Test
    public void unreadableRecordingReportsZeroSeconds() {
        // With no media info registered, the length of the recording can't be read, and the
        // reported seconds are 0.0.
        VoiceService.StartRecord(activity);
        VoiceService.StopRecord();
        assertEquals("0.0", lastSuccess().split(",")[1]);
    }

    @Test
    public void cancelDeletesTheFile() throws Exception {
        VoiceService.StartRecord(activity);
        Field path = AudioRecorder.class.getDeclaredField("curFilePath");
        path.setAccessible(true);
        // The test creates the file at the recorder's private path itself, so that there is
        // something for the cancel to delete.
        File file = new File((String) path.get(VoiceService.recorder));
        assertTrue(file.createNewFile());
        VoiceService.CancelRecord();
        assertFalse(file.exists());
        assertTrue(UnityMessages.all().contains("GameBase.LogMsg(API Call CancelRecord)"));
        // A cancel that Unity asked for only logs; OnRecordCancel is not sent.
        assertFalse(UnityMessages.all().contains("GameBase.OnRecordCancel(onRecordCancel)"));
    }

    @Test
    public void focusChangeWhileRecordingCancels() {
        VoiceService.StartRecord(activity);
        // Losing audio focus while recording sends OnRecordCancel, unlike the explicit cancel
        // above.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(UnityMessages.all().contains("GameBase.OnRecordCancel(onRecordCancel)"));
    }

    @Test
    public void maxLengthSetBeforeTheRecorderIsReportedWhenReached() throws Exception {
        // Set before StartRecord so that the limit reaches the new MediaRecorder. When it is hit,
        // the success reports 5000 ms as 5.0 seconds even though no media info is registered.
        VoiceService.SetMaxAudioLength(5000);
        VoiceService.StartRecord(activity);
        MediaRecorder recorder = mediaRecorder();
        // Fires the max-duration event the way the recorder would when the limit is reached.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(UnityMessages.all().contains("GameBase.OnRecordReachedMaxTime(onRecordReachedMaxTime)"));
        assertEquals("5.0", lastSuccess().split(",")[1]);
    }

    @Test
    public void recorderErrorReportsFailureOnly() throws Exception {
        VoiceService.StartRecord(activity);
        MediaRecorder recorder = mediaRecorder();
        // An error event sends OnRecordFailed and not OnRecordCancel.
        shadowOf(recorder).getErrorListener().onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertTrue(UnityMessages.all().contains("GameBase.OnRecordFailed(onRecordFail)"));
        assertFalse(UnityMessages.all().contains("GameBase.OnRecordCancel(onRecordCancel)"));
    }

    @Test
    public void refusedFocusFailsTheStart() {
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        VoiceService.StartRecord(activity);
        // A refused focus ends the start before anything else is sent, so the failure log is the
        // first message.
        assertEquals("GameBase.LogMsg(start failed)", UnityMessages.all().get(0));
    }

    /** A microphone that can't be prepared. */
    @Implements(MediaRecorder.class)
    public static class FailingPrepare extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("no microphone");
        }
    }

    @Test
    @Config(shadows = FailingPrepare.class)
    public void failedPrepareReportsFailure() {
        VoiceService.StartRecord(activity);
        // When prepare throws, OnRecordFailed is sent first and the start-failed log after it.
        assertEquals("GameBase.OnRecordFailed(onRecordFail)", UnityMessages.all().get(0));
        assertEquals("GameBase.LogMsg(start failed)", UnityMessages.all().get(1));
    }

    /** A recorder whose stop fails, as when too little audio was captured. */
    @Implements(MediaRecorder.class)
    public static class FailingStop extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = FailingStop.class)
    public void failedStopReportsFailureAndReleasesTheRecorder() throws Exception {
        VoiceService.StartRecord(activity);
        // Captured before StopRecord so that its state can still be checked after the stop fails.
        MediaRecorder recorder = mediaRecorder();
        VoiceService.StopRecord();
        assertTrue(UnityMessages.all().contains("GameBase.OnRecordFailed(onRecordFail)"));
        assertFalse(UnityMessages.all().toString().contains("OnRecordSuccess"));
        // Even though stop threw, the recorder must end up released and no success may be sent.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void playsToCompletion() {
        // A 1000 ms file with a buffering-start event scheduled 100 ms in. Idling the looper sends
        // OnPlayPrepare, and 1100 ms of looper time runs past the end so that completion fires.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice.amr"), info);
        VoiceService.StartPlay("/sdcard/voice.amr", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityMessages.all().contains("GameBase.OnPlayPrepare(/sdcard/voice.amr)"));
        assertTrue(VoiceService.IsPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(UnityMessages.all().contains("GameBase.OnPlayCompletion(/sdcard/voice.amr)"));
        // A play that finishes must not also report an error.
        assertFalse(UnityMessages.all().contains("GameBase.OnPlayError(/sdcard/voice.amr)"));
        assertFalse(VoiceService.IsPlaying());
    }

    @Test
    public void stopPlayStopsTheSharedPlayer() {
        // The 60-second file is still playing when StopPlay is called, so IsPlaying turns false
        // because of the stop and not because playback completed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/long.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VoiceService.StartPlay("/sdcard/long.amr", activity);
        VoiceService.StopPlay();
        assertFalse(VoiceService.IsPlaying());
    }

    @Test
    public void unplayableFileGivesPlayError() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // Schedules an error 100 ms into playback; 500 ms of looper time is enough for it to fire
        // and send OnPlayError.
        broken.scheduleErrorAtOffset(100, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/broken.amr"), broken);
        VoiceService.StartPlay("/sdcard/broken.amr", activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(UnityMessages.all().contains("GameBase.OnPlayError(/sdcard/broken.amr)"));
    }

    /** Feeds every read with the level; returns the threads that have read since it was last cleared. */
    private static Set<Thread> feedMicrophone(final byte level) {
        // A concurrent set, because the detector's thread adds to it while the test thread clears
        // and reads it.
        final Set<Thread> readers = ConcurrentHashMap.newKeySet();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                readers.add(Thread.currentThread());
                // Every byte in the buffer gets the level, so the amplitude the detector computes
                // depends only on that byte.
                for (int i = offset; i < offset + size; i++) data[i] = level;
                return size;
            }
        });
        return readers;
    }

    /**
     * Sleeps so the detector thread can read, then runs any tasks queued on the main looper so
     * that a message posted there has reached Unity before the check.
     */
    private static boolean blowDetected() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return UnityMessages.all().contains("GameBase.OnDetectBlow()");
    }

    @Test
    public void loudInputIsABlowUntilStopped() throws InterruptedException {
        Set<Thread> readers = feedMicrophone((byte) 100);
        BlowDetector.SetDetectFactor(0.5f);
        BlowDetector.StartDetectBlow();
        // A level of 100 reads as the full amplitude 1.0, which is above the 0.5 factor, so a blow
        // is reported.
        assertTrue(blowDetected());
        assertEquals(1f, BlowDetector.GetCurrentVoiceAmplitude(), 0f);
        BlowDetector.StopDetectBlow();
        Thread.sleep(100);
        // Cleared after the stop has settled; an empty set 100 ms later shows that no thread is
        // still reading.
        readers.clear();
        Thread.sleep(100);
        assertTrue(readers.isEmpty());
    }

    @Test
    public void detectFactorMovesTheThreshold() throws InterruptedException {
        feedMicrophone((byte) 50);
        BlowDetector.SetDetectFactor(0.5f);
        BlowDetector.StartDetectBlow();
        assertFalse(blowDetected());
        // A level of 50 reads between 0.3 and 0.4, below 0.5, so no blow is seen. Lowering the
        // factor to 0.3 during detection takes effect without a restart.
        float amplitude = BlowDetector.GetCurrentVoiceAmplitude();
        assertTrue(amplitude > 0.3f && amplitude < 0.4f);
        BlowDetector.SetDetectFactor(0.3f);
        assertTrue(blowDetected());
    }

    @Test
    public void quickRestartLeavesOneDetectorReading() throws InterruptedException {
        // Level 0 never counts as a blow, so this test only watches which threads read.
        Set<Thread> readers = feedMicrophone((byte) 0);
        BlowDetector.StartDetectBlow();
        Thread.sleep(50);
        BlowDetector.StopDetectBlow();
        BlowDetector.StartDetectBlow();
        Thread.sleep(50);
        // Stopping and starting at once must leave exactly one thread reading during the next 100
        // ms.
        readers.clear();
        Thread.sleep(100);
        assertEquals(1, readers.size());
    }

    /** A microphone that is busy the first time it is opened. */
    @Implements(AudioRecord.class)
    public static class BusyOnceMicrophone {
        /**
         * Static and shared by every shadow instance, so it counts startRecording calls across the
         * whole test.
         */
        static final AtomicInteger starts = new AtomicInteger();

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // Gives AudioRecord a fixed buffer size in place of the native query.
            return 640;
        }

        @Implementation
        protected void startRecording() {
            // Only the first call throws, as a microphone that is busy at that moment would.
            if (starts.incrementAndGet() == 1) throw new IllegalStateException("microphone busy");
        }
    }

    @Test
    @Config(shadows = BusyOnceMicrophone.class)
    public void microphoneThatFailsToOpenAllowsALaterStart() throws InterruptedException {
        BlowDetector.StartDetectBlow();
        Thread.sleep(300);
        // After the first start fails to open the microphone, a second start must try again, which
        // makes two startRecording calls.
        BlowDetector.StartDetectBlow();
        Thread.sleep(100);
        assertEquals(2, BusyOnceMicrophone.starts.get());
    }

    @Test
    public void generatedPathsAreDistinctInTheCache() {
        String first = Util.GenerateFilePath(activity);
        assertTrue(first.startsWith(activity.getCacheDir() + "/"));
        // Two calls in a row must give different paths under the cache directory.
        assertFalse(first.equals(Util.GenerateFilePath(activity)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // hasSdcard follows the shadow's external storage state: true when mounted, false when
        // unmounted.
        assertTrue(Util.hasSdcard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(Util.hasSdcard());
    }
}

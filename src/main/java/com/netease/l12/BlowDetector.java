/*
 * Detects blowing into the microphone. A background RecordThread reads 16-bit mono audio at 8000
 * Hz and turns each read into an energy value. It publishes that value, scaled by MIN_VALUE, in
 * mAverageAmplitude for GetCurrentVoiceAmplitude. Whenever the energy passes MIN_VALUE times
 * mDetectFactor, it posts a main-thread callback that sends OnDetectBlow to the GameBase object.
 * All state is static and shared through the instance the static entry points create on demand.
 * StartDetectBlow starts a thread only while mIsRunning is clear, and StopDetectBlow only clears
 * that flag, which the thread checks once per pass before releasing the microphone.
 */
package com.netease.l12;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class BlowDetector {

   	private static BlowDetector Inst = null;
    private static volatile boolean mIsRunning = false;
    /**
     * The thread started last; an older thread that is still in its pass stops even when a quick
     * restart has set mIsRunning again.
     */
    private static volatile Thread mRecordThread = null;
    /**
     * Scales the trigger threshold: with the default 0.5 and MIN_VALUE 6500, a pass fires once its
     * energy exceeds 3250.
     */
    private static float mDetectFactor = 0.5f;
    private static float mAverageAmplitude = 0f;

    public void StartDetect_IMP() {
           if (!mIsRunning) {
                   mIsRunning = true;
                   Thread thread = new RecordThread(new ChangeState() {
                           @Override
                           public void change() {
                                   UnityPlayer.UnitySendMessage("GameBase", "OnDetectBlow", "");
                           }
                   });
                   mRecordThread = thread;
                   thread.start();
           }
    }

    public void StopDetect_IMP() {
            mIsRunning = false;
    }

    public static void StartDetectBlow() {
            if (Inst == null) {
                    Inst = new BlowDetector();
            }
            // Both start and stop zero the published level, so an old reading is not returned
            // before the next pass.
            mAverageAmplitude = 0f;
            Inst.StartDetect_IMP();
    }

    public static void StopDetectBlow() {
            if (Inst == null) {
                    Inst = new BlowDetector();
            }
            mAverageAmplitude = 0f;
            Inst.StopDetect_IMP();
    }

    public static void SetDetectFactor(float factor) {
            mDetectFactor = factor;
    }

    public static float GetCurrentVoiceAmplitude() {
            float ret = mAverageAmplitude;
            // The raw ratio can exceed 1, for example an energy of 13000 gives 2.0, so the result
            // is clamped to the range 0 to 1.
            if (ret < 0) {
           ret = 0f;
            }
            if (ret > 1) {
           ret = 1f;
            }
            return ret;
    }

    public class RecordThread extends Thread {
            private final static int MIN_VALUE = 6500;
            private final static int SAMPLE_RATE = 8000;
            private Handler mHandler;
            private int bufferSize = 100;
            private ChangeState mCallback;
            private AudioRecord mAudioRecord;

            public RecordThread(ChangeState callback) {
                    this.mCallback = callback;
                    // The handler is bound to the main looper, so mCallback.change runs on the
                    // main thread rather than on this recording thread.
                    this.mHandler = new Handler(Looper.getMainLooper());
                    // The initial buffer size is replaced by the minimum AudioRecord accepts for
                    // this format, and the same size is used for each read.
                    bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT);
                    mAudioRecord = new AudioRecord(
                                    MediaRecorder.AudioSource.MIC, // 麦克风
                                    SAMPLE_RATE, // 采样率
                                    AudioFormat.CHANNEL_IN_MONO, // 单声
                                    AudioFormat.ENCODING_PCM_16BIT, // 16Bit
                                    bufferSize);
            }

            @Override
            public void run() {
                    super.run();
                    try {
                            mAudioRecord.startRecording();
                    } catch (IllegalStateException e) {
                            // The microphone could not be opened; the flag is cleared so a later
                            // start can try again.
                            e.printStackTrace();
                            mIsRunning = false;
                            mAudioRecord.release();
                            return;
                    }
                    byte[] buffer = new byte[bufferSize];
                    while (mIsRunning && mRecordThread == this) {  
                            try {
                                    // An interrupt during the 10 ms pause between reads is printed
                                    // and the loop continues.
                                    sleep(10);
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                            int bufferReadResult = mAudioRecord.read(buffer, 0, bufferSize);
                            int v = 0;
                            // Every byte of the buffer is squared as a signed value and summed,
                            // then divided by the read count plus one. For example, a read of 640
                            // bytes with a sum of 2000000 gives 2000000 / 641 = 3120, a level of
                            // 3120 / 6500 = 0.48, below the default threshold of 3250.
                            for (int i = 0; i < buffer.length; i++) {
                                    v += (buffer[i] * buffer[i]);
                            }
                            int db = v / (bufferReadResult + 1);
                            
                            mAverageAmplitude = 1f * db / MIN_VALUE;

                            if (db > MIN_VALUE * mDetectFactor) {
                                    // A post is made on every pass above the threshold, so a
                                    // sustained blow sends OnDetectBlow repeatedly, about once per
                                    // pass.
                                    mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                    mCallback.change();
                                            }
                                    });
                            }
                    }
                    // Reached only after mIsRunning turns false or a newer thread has started.
                    mAudioRecord.stop();
                    mAudioRecord.release();
            }
    }

    public interface ChangeState {
            void change();
    }

}

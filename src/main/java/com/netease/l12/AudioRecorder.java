/*
 * Records the microphone into a mono 8 kHz AMR-NB file through a MediaRecorder that startRecord
 * creates and that completeRecord or cancelRecord releases and clears. A recording holds transient
 * audio focus while it runs. completeRecord reports the file and its length in milliseconds.
 * cancelRecord, a failed start and a failed stop delete the file. A focus change cancels the
 * recording and a MediaRecorder error fails it.
 */
package com.netease.l12;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

class AudioRecorder {

	private MediaRecorder recorder = null;
	private Context context = null;
	private final int MAX_RECORD_LENGTH = 30 * 1000;
	private int maxLength = 0;
	private boolean recording = false;

	private String curFilePath = null;

	private boolean focused = false;

	private IAudioRecordCallback callback;

	// Audio Focus: any change cancels the recording
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				cancelRecord(true, true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				cancelRecord(true, true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				cancelRecord(true, true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				cancelRecord(true, true);
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				cancelRecord(true, true);
				break;
			default:
				cancelRecord(true, true);
				break;
			}
		}
	};

	// 录音错误回调
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		public void onError(MediaRecorder mr, int what, int extra) {
			if(callback != null) callback.onRecordFail();
			// isOuterCall is false here, so onRecordFail is the only event sent and onRecordCancel
			// is not.
			cancelRecord(false, true);
		}
	};

	// 录音到达最大时间时回调
	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(MediaRecorder mr, int what, int extra) {
			// Reaching the limit reports maxLength as the length instead of measuring the file;
			// any other info code also ends the recording, with the length measured.
			if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				if(callback != null) callback.onRecordReachedMaxTime(maxLength);
				completeRecord(true);
			}
			else completeRecord(false);
		}
	};

	public AudioRecorder(Context context, int maxTime, IAudioRecordCallback callback) {
		this.context = context;
		// The limit is in milliseconds: maxTime 0 or below falls back to 30000, while for example
		// 15000 stays 15000.
		this.maxLength = (maxTime <= 0) ? MAX_RECORD_LENGTH : maxTime;
		this.callback = callback;
	}

	// cancel record
	public boolean cancelRecord(boolean isOuterCall, boolean releaseAudioFocus) {
		// isOuterCall decides whether onRecordCancel is sent and releaseAudioFocus whether focus
		// is given back. With no recorder, nothing is deleted or reported and false is returned.
		// The recorder field is cleared in finally so a failed reset or release still leaves no
		// recorder behind.
		boolean ok = false;
		recording = false;
		if (recorder != null) {
			try {
				recorder.reset();
				recorder.release();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			} finally {
				recorder = null;
			}

			File audioFile = new File(curFilePath);
			if (audioFile.exists()) {
				audioFile.delete();
			}
			curFilePath = "";
			if (callback != null && isOuterCall) callback.onRecordCancel();
		}

		if(releaseAudioFocus) this.releaseAudioFocus();
		return ok;
	}

	// complete record
	public boolean completeRecord(boolean reachMax) {
		// stop can throw, for example when called right after start before any audio was captured,
		// so release runs in finally either way. With no recorder, false is returned but focus is
		// still released.
		boolean ok = false;
		if (recorder != null) {
			try {
				recorder.stop();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			} finally {
				recorder.release();
				recorder = null;
				recording = false;
			}
			// onRecordSuccess is sent only if stop succeeded, with the duration in milliseconds;
			// otherwise the unusable file is deleted and onRecordFail is sent.
			if (ok) {
				// A user stop after about 4.2 s measures the file and gives a duration near 4200,
				// while a stop at the limit reports maxLength.
				if (callback != null) callback.onRecordSuccess(new File(curFilePath),
						reachMax ? maxLength : getAudioDuration());
			} else {
				new File(curFilePath).delete();
				if (callback != null) callback.onRecordFail();
			}
			curFilePath = "";
		}
		releaseAudioFocus();
		return ok;
	}

	// start record
	public boolean startRecord(String filePath) {
		boolean ok = false;
		// An unfinished recording is dropped without onRecordCancel and without releasing focus,
		// then focus is requested again for the new one.
		if (recorder != null) {
			cancelRecord(false, false);
		}
		focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
		// If focus is denied, false is returned with no callback and no recorder created.
		if (focused) {
			recorder = new MediaRecorder();
			recorder.setOnErrorListener(errorListener);
			recorder.setOnInfoListener(infoListener);
			// MediaRecorder needs the audio source set before the output format and the format
			// before the encoder; the settings that follow give a mono 8000 Hz stream at 5900 bits
			// per second.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制音频的通道数
			recorder.setAudioChannels(1); /* Mono */ 
			recorder.setAudioSamplingRate(8000); /* 8K */
			recorder.setAudioEncodingBitRate(5900); /* 5.9 kbps */
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置最大录制时间
			recorder.setMaxDuration(maxLength);
			// 保存音频路径
			recorder.setOutputFile(filePath);
			curFilePath = filePath;
			try {
				// onRecordReady follows a successful prepare and onRecordStart a successful start;
				// an exception at either step releases the recorder and focus, deletes the file
				// and sends onRecordFail.
				recorder.prepare();
				if (callback != null)
					callback.onRecordReady();
				recorder.start();
				if (callback != null)
					callback.onRecordStart(curFilePath);
				recording = true;
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
				releaseAudioFocus();
				File file = new File(curFilePath);
				if (file.exists()) {
					file.delete();
				}
				if (callback != null)
					callback.onRecordFail();
			}
		}
		return ok;
	}

	/**
	 * get audio duration
	 *
	 */
	private long getAudioDuration() {
		// Measures the finished file with a temporary MediaPlayer and returns its length in
		// milliseconds, or 0 if the file cannot be opened or prepared; the player is released in
		// finally.
		long duration = 0;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(curFilePath);
			player.prepare();
			duration = player.getDuration();
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			player.release();
		}
		return duration;
	}

	private void releaseAudioFocus() {
		if (focused) {
			Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
			focused = false;
		}
	}
}

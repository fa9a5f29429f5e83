/*
 * Static bridge that lets the game drive voice recording and playback. One AudioRecorder and one
 * AudioPlayer are created on first use with the application context and kept for later calls.
 * Their callbacks are forwarded to the GameBase object through UnityPlayer.UnitySendMessage.
 * Starting a recording also stops any playback, once the recording start has been attempted.
 */
package com.netease.l12;

import android.app.Activity;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class VoiceService {
		
	static AudioRecorder recorder = null;
	static AudioPlayer player = null;
	/**
	 * Read only when the recorder is first created, so SetMaxAudioLength takes effect only if it
	 * is called before the first StartRecord.
	 */
	static int MAX_AUDIO_LEN = 30 * 1000;
	
	// audio recorder callback
	static IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {				
		
		public void onRecordReady() {
			UnityPlayer.UnitySendMessage("GameBase", "LogMsg", "onRecordReady");
		}
		
		public void onRecordStart(String filePath) {
			System.out.println("end:" + System.currentTimeMillis());
			UnityPlayer.UnitySendMessage("GameBase", "OnRecordStart", "onRecordStart");
		}
		
		public void onRecordSuccess(File audioFile, long duration) {
			// The message is the file path and the length in seconds joined by a comma; for
			// example, a 4200 ms recording sends the path followed by ,4.2.
			UnityPlayer.UnitySendMessage("GameBase", "OnRecordSuccess",
					audioFile.getPath() + "," + duration / 1000.0f);
		}
		
		public void onRecordFail() {
			UnityPlayer.UnitySendMessage("GameBase", "OnRecordFailed", "onRecordFail");
		}
		
		public void onRecordCancel() {
			UnityPlayer.UnitySendMessage("GameBase", "OnRecordCancel", "onRecordCancel");
		}
		
		public void onRecordReachedMaxTime(int maxTime) {
			UnityPlayer.UnitySendMessage("GameBase", "OnRecordReachedMaxTime", "onRecordReachedMaxTime");
		}
	};
	
	/**
	 * set audio length
	 */
	public static void SetMaxAudioLength(int maxLen) {
		MAX_AUDIO_LEN = maxLen <= 0 ? 30 * 1000 : maxLen;
	}
	
	/**
	 * start record
	 */
	public static void StartRecord(Activity currentActivity) {
		if(recorder == null) {
			recorder = new AudioRecorder(currentActivity.getApplicationContext(), MAX_AUDIO_LEN, audioRecordCallback);
		}
		String filePath = Util.GenerateFilePath(currentActivity.getApplicationContext());
		// A failed start is only logged here; when prepare or start threw, the recorder has also
		// sent onRecordFail, but a denied focus request sends nothing else.
		if (!recorder.startRecord(filePath)) {
			UnityPlayer.UnitySendMessage("GameBase", "LogMsg", "start failed"); 
		}
		
		if(IsPlaying()) StopPlay();
	}
	
	/**
	 * stop recording
	 */
	public static void StopRecord() {
		if(recorder != null) {
			// completeRecord sends the success or failure message itself; the LogMsg below is sent
			// whatever it returned.
			recorder.completeRecord(false);
			UnityPlayer.UnitySendMessage("GameBase", "LogMsg", "API Call StopRecord");
		}
	}
	
	/**
	 * cancel recording
	 */
	public static void CancelRecord() {
		if(recorder != null) {
			recorder.cancelRecord(false, true);
			UnityPlayer.UnitySendMessage("GameBase", "LogMsg", "API Call CancelRecord");
		}
	}
	
	/**
	 * play audio file
	 */
	public static void StartPlay(String filePath, Activity currentActivity) {
		// A new listener is built on every call, but it is attached only when the player is first
		// created; later calls keep the first one.
		IAudioPlayCallback listener = new IAudioPlayCallback() {
			
			public void onPrepared(String filePath) {
				UnityPlayer.UnitySendMessage("GameBase", "OnPlayPrepare", filePath);
				
			}
			
			public void onPlaying(String filePath, long timeLeft) {
				
			}
			
			public void onInterrupt(String filePath) {
				UnityPlayer.UnitySendMessage("GameBase", "OnPlayInterrupt", filePath);
			}
			
			public void onError(String filePath, String error) {
				UnityPlayer.UnitySendMessage("GameBase", "OnPlayError", filePath);
				UnityPlayer.UnitySendMessage("GameBase", "LogMsg", error);
			}
			
			public void onCompletion(String filePath) {
				UnityPlayer.UnitySendMessage("GameBase", "OnPlayCompletion", filePath);
			}
		};
		
		if(player == null) {
			player = new AudioPlayer(currentActivity.getApplicationContext(), listener);
		}
		
		// Playback in progress is stopped before the new file is loaded, which gives back its
		// audio focus before start asks again.
		if(player.isPlaying()) {
			player.stop();
		}
		
		player.setDataSource(filePath);
		player.start(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * stop playing
	 */
	public static void StopPlay() {
		if(player != null && player.isPlaying()) player.stop();
	}
	
	/**
	 * check if player is playing
	 */
	public static boolean IsPlaying() {
		if(player != null) return player.isPlaying();
		return false;
	}
}

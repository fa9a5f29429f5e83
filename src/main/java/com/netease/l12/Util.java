/*
 * Static helpers for the audio classes: an external storage check, a random cache file path, and
 * requesting and abandoning transient audio focus on the music stream.
 */
package com.netease.l12;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import java.util.UUID;

public class Util {
	
	// check if sd card exists
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String GenerateFilePath(Context context) {
		// Names the file with a random UUID followed by the text amr inside the app's cache
		// directory, so each call gives a new path.
		return context.getCacheDir() + "/" + UUID.randomUUID() + "amr";
	}

	/**
	 * 请求使用AudioFocus
	 */
	public static boolean requestAudioFocus(Context context,
			AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
		boolean focused = true;
		// A null context or listener returns false without asking the system; only
		// AUDIOFOCUS_REQUEST_GRANTED counts as success.
		if (context == null || onAudioFocusChangeListener == null) {
			focused = false;
		} else {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int result = am.requestAudioFocus(onAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				focused = true;
			} else {
				focused = false;
			}
		}
		return focused;
	}

	/**
	 * 放弃使用AudioFocus
	 */
	public static void abandonAudioFocus(Context context,
			AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// AudioManager matches the abandon request by listener object, so this must be given the
		// same listener that was passed to requestAudioFocus.
		am.abandonAudioFocus(onAudioFocusChangeListener);
	}
}

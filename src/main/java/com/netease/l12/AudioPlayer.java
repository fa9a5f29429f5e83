/*
 * Plays one audio file at a time through a single MediaPlayer and reports prepare, error and
 * completion events to the callback, each with the path last given to setDataSource. Callers set
 * the path with setDataSource and then call start, which asks for transient audio focus and plays
 * only if it is granted. Focus is given back on stop, completion, error or a failed start.
 */
package com.netease.l12;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * audio player helper class
 */
class AudioPlayer {

	private MediaPlayer player = null;
	private Context context = null;
	private String curFilePath = null;

	/**
	 * True while this player holds audio focus; releaseAudioFocus checks it so focus is abandoned
	 * at most once per grant.
	 */
	private boolean focused = false;

	// Audio Focus: any change stops playback
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				stop();
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				stop();
				break;
			default:
				stop();
				break;
			}
		}
	};

	// create an Audio Player
	public AudioPlayer(final Context context, final IAudioPlayCallback callback) {
		this.context = context;
		player = new MediaPlayer();
		// With a null callback no listeners are attached, so completion and errors do not give
		// back audio focus.
		if (callback != null) {
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					callback.onPrepared(curFilePath);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					callback.onError(curFilePath, String.valueOf(extra));
					releaseAudioFocus();
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener.
					return true;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					callback.onCompletion(curFilePath);
					releaseAudioFocus();
				}
			});
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// Only an info event saying the audio stopped playing is reported as an error.
					if (what == MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING) {
						callback.onError(curFilePath, String.valueOf(extra));
						releaseAudioFocus();
					}
					return false;
				}
			});
		}
	}

	public void setDataSource(String filePath) {
		// reset returns a used player to its idle state, which MediaPlayer requires before a new
		// data source can be set; a failing path is only printed.
		player.reset();
		try {
			this.curFilePath = filePath;
			player.setDataSource(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// start playing audio with specific stream type
	public boolean start(int streamtype) {
		// Returns true only when focus was granted and prepare and start did not throw; a thrown
		// exception gives focus back.
		boolean ok = false;
		focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
		if (focused) {
			try {
				player.prepare();
				player.setAudioStreamType(streamtype);
				player.start();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				releaseAudioFocus();
			}
		}
		return ok;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void stop() {
		// When nothing is playing, this does nothing, so focus is released here only for playback
		// that was running.
		if (player.isPlaying()) {
			player.stop();
			releaseAudioFocus();
		}
	}

	private void releaseAudioFocus() {
		if (focused) {
			Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
			focused = false;
		}
	}
}

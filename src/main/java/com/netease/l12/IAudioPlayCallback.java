/*
 * Receives AudioPlayer events with the current file path; AudioPlayer calls only onPrepared,
 * onError and onCompletion.
 */
package com.netease.l12;

interface IAudioPlayCallback {
	void onPlaying(String filePath, long timeLeft);

	void onPrepared(String filePath);

	void onInterrupt(String filePath);

	void onCompletion(String filePath);

	void onError(String filePath, String error);
}

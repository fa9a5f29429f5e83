/*
 * Receives AudioRecorder events; onRecordSuccess gives the recorded file and its length in
 * milliseconds.
 */
package com.netease.l12;

import java.io.File;

/**
 * 音频录制结果回调接口
 */
interface IAudioRecordCallback {
	void onRecordReady();

	void onRecordStart(String filePath);

	void onRecordSuccess(File file, long duration);

	void onRecordFail();

	void onRecordCancel();
	
	void onRecordReachedMaxTime(int time);
}

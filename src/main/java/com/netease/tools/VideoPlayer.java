/*
 * Plays a local file or network video in a full-screen overlay on top of the Unity activity, and
 * tears the overlay down when playback ends, is skipped, or audio focus is lost for good. All work
 * goes through one shared instance, m_Inst. PlayVideo and PlayClickJumpVideo set the skip mode and
 * call ShowVideoView, which builds the overlay on the UI thread, takes audio focus and registers
 * the instance as a headset-plug receiver. removeNewView undoes each of these and tells Unity the
 * video has stopped. The focus listener, OnResume and the headset receiver act on the video held
 * in that shared instance.
 */
package com.netease.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.netease.lx12.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class VideoPlayer extends BroadcastReceiver {
    /**
     * The one shared instance; the static entry points and the focus listener act only on this
     * object's fields.
     */
    static VideoPlayer m_Inst = new VideoPlayer();
    /**
     * Set in ShowVideoView and set back to null in removeNewView, so null means no overlay is
     * open; callers check it before touching playback.
     */
    private VideoView video;
    private ViewGroup newView;
    private View currView;
    private Button jump_button, fullscreen_button;
    /**
     * Picks the layout: true uses jump_video_2, where one tap anywhere skips; false uses
     * jump_video, where a tap toggles a separate skip button.
     */
    private boolean click_to_jump = true;

    /**
     * 监听耳机
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any headset plug broadcast, plugged or unplugged, resumes playback if a video is open,
        // since the intent's state is not read here.
        if (video != null) {
            video.requestFocus();
            video.start();
            video.setZOrderOnTop(true);
        }
    }

    /**
     * 创建并显示带视频的View
     */
    public void ShowVideoView(final String videoPath) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currView = activity.getCurrentFocus();

                // 监听耳机
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                // Paired with unregisterReceiver in removeNewView.
                activity.registerReceiver(VideoPlayer.this, intentFilter);

                if (click_to_jump)
                    newView = (ViewGroup) View.inflate(activity, R.layout.jump_video_2, null);
                else {
                    newView = (ViewGroup) View.inflate(activity, R.layout.jump_video, null);
                    jump_button = newView.findViewById(R.id.jump_button);
                    // The skip button starts hidden; the full-screen button's listener toggles it.
                    jump_button.setVisibility(View.INVISIBLE);
                    jump_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (video != null)
                                video.stopPlayback();
                            removeNewView();
                        }
                    });
                }

                // The overlay fills the whole content area above the Unity view.
                activity.addContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                video = newView.findViewById(R.id.video_view);

                fullscreen_button = newView.findViewById(R.id.fullscreen_button);

                /**视频配置*/
                if (videoPath.startsWith("http")) {
                    // 网络视频
                    Uri video_uri = Uri.parse(videoPath);
                    video.setVideoURI(video_uri);
                } else {
                    // Any path not starting with "http" (a prefix that also covers "https") is
                    // treated as a local file, e.g. "/sdcard/intro.mp4" becomes a file URI.
                    Uri video_uri = Uri.fromFile(new File(videoPath));
                    video.setVideoURI(video_uri);
                }
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                // Playback starts right after audio focus is requested; setZOrderOnTop places the
                // video surface on top of its window so it stays visible over the game.
                video.requestFocus();
                video.start();
                video.setZOrderOnTop(true);

                //监听播放完成
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // A natural end of playback closes the overlay the same way a skip does.
                        removeNewView();
                    }
                });

                // In tap-to-skip mode one tap stops and closes; otherwise the first tap shows the
                // skip button and the next hides it again.
                if (click_to_jump) {
                    //点击跳过视频
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (video != null)
                                video.stopPlayback();
                            removeNewView();
                        }
                    });
                } else {
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击一次显示 再次点击隐藏
                            if (jump_button != null) {
                                int visibility = jump_button.getVisibility();
                                if (visibility != View.VISIBLE) {
                                    jump_button.setVisibility(View.VISIBLE);
                                } else {
                                    jump_button.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 移除newview
     */
    public void removeNewView() {
        // Runs on the UI thread like ShowVideoView; the newView null check turns a second call
        // into a no-op, e.g. when completion and a skip tap both arrive.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newView != null) {
                    if (video != null)
                        video.setVisibility(View.GONE);
                    newView.setVisibility(View.GONE);
                    ((ViewGroup) newView.getParent()).removeView(newView);
                    // Focus taken in ShowVideoView is given back, so no focus change reaches a closed video.
                    ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
                    // OnResume, onReceive and the skip listeners rely on these nulls to see that
                    // nothing is playing.
                    newView = null;
                    video = null;
                    jump_button = null;
                    fullscreen_button = null;
                    activity.unregisterReceiver(VideoPlayer.this);
                    // Notifies the Unity object "UIPlayVideoPanel" through its OnStopPlayVideo
                    // method, with an empty argument.
                    UnityPlayer.UnitySendMessage("UIPlayVideoPanel", "OnStopPlayVideo", "");
                }
            }
        });
    }

    /**
     * The same object is passed to requestAudioFocus and abandonAudioFocus so the release matches
     * the request. Transient loss pauses, regained focus resumes, and permanent loss releases
     * focus and closes the video; other changes such as ducking are ignored.
     */
    public static AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AudioManager am = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                m_Inst.video.pause();
            }else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
                m_Inst.video.requestFocus();
                m_Inst.video.start();
                m_Inst.video.setZOrderOnTop(true);
            }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
                // 永久丢失焦点除非重新主动申请，否则不会再被系统回调，
                // 这种情况一般发生在其他音乐播放应用已经取得焦点
                // 我们就不能再继续播放音乐了，需要释放掉MediaPlayer
                am.abandonAudioFocus(afChangeListener);
                // StopVideo also resets click_to_jump to false.
                VideoPlayer.StopVideo();
            }

        }
    };

    /**
     * Restarts playback of the open video, if any, and puts its surface back on top.
     */
    public static void OnResume(){
        VideoView video = m_Inst.video;
        if(video!=null){
            video.requestFocus();
            video.start();
            video.setZOrderOnTop(true);
        }
    }
    public static void PlayClickJumpVideo(String videoPath) {
        m_Inst.click_to_jump = true;
        m_Inst.ShowVideoView(videoPath);
    }

    public static void PlayVideo(String videoPath) {
        m_Inst.click_to_jump = false;
        m_Inst.ShowVideoView(videoPath);
    }

    /**
     * The mode is reset at once, while the removal itself runs later on the UI thread.
     */
    public static void StopVideo() {
        m_Inst.removeNewView();
        m_Inst.click_to_jump = false;
    }
}

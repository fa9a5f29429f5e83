// Stand-in for the channel SDK's manager (com.netease.ntunisdk.base.SdkMgr). It keeps the listeners it
// is given, answers each extend-function call through the extend-function listener, and answers
// ntHasPlatform from the packages installed on the device.
package com.netease.ntunisdk.base;

import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    private static final SdkMgr inst = new SdkMgr();

    private OnShareListener shareListener;
    private OnProtocolFinishListener protocolFinishListener;
    private OnExtendFuncListener extendFuncListener;
    private OnWebViewListener webViewListener;

    public static SdkMgr getInst() {
        return inst;
    }

    public void setShareListener(OnShareListener listener, int threadType) {
        shareListener = listener;
    }

    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int threadType) {
        protocolFinishListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener, int threadType) {
        extendFuncListener = listener;
    }

    public void setWebViewListener(OnWebViewListener listener, int threadType) {
        webViewListener = listener;
    }

    public void exit() {
        Log.d(TAG, "exit");
    }

    public void ntShowCompactView(boolean showLogo) {
        Log.d(TAG, "ntShowCompactView " + showLogo);
    }

    public void ntExtendFunc(String json) {
        if (extendFuncListener != null) extendFuncListener.onExtendFuncCall(json);
    }

    public boolean ntHasPlatform(String packageName) {
        try {
            UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

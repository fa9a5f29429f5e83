package com.netease.tools;

/**
 * Result codes sent to Unity. Their ordinals double as activity request codes, so the order is fixed.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public enum ENUM_RESULT {
        eResult_Failed,
        eResult_Picture,
        eResult_Set_Avatar_Success,
        eResult_Save_To_Album_Success,
        eResult_Save_To_Album_Fail,
    }

    public static void Log(String msg) {
        android.util.Log.i(TAG, msg);
    }
}

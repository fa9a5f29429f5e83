/*
 * Handles remote push client callbacks: a new device ID is only logged, and each notification gets
 * the app's push icon and passes true to setForceShowMsgOnFront before the base class handles it.
 */
package com.netease.ntunisdk.push;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class RemotePushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + RemotePushClientReceiver.class.getSimpleName();

    @Override
    public void onGetNewDevId(Context context, String regId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regId:" + regId);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage:" + notifyMessage);
        // getIdentifier returns 0 when the package has no drawable of that name, and that 0 is
        // still passed to setIcon.
        int iconID = context.getResources().getIdentifier("unisdk_push_fg_sv_icon", "drawable", context.getPackageName());
        Log.d(TAG, "iconID:" + iconID);
        notifyMessage.setIcon(iconID);

        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}

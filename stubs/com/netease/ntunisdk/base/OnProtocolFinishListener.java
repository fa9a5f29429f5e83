// Stand-in for the channel SDK's listener interface com.netease.ntunisdk.base.OnProtocolFinishListener.
package com.netease.ntunisdk.base;

public interface OnProtocolFinishListener {
    void onProtocolFinish(int code);
}

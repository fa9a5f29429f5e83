// Stand-in for the channel SDK's listener interface com.netease.ntunisdk.base.OnShareListener.
package com.netease.ntunisdk.base;

public interface OnShareListener {
    void onShareFinished(boolean success);
}

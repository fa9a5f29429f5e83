// Stand-in for the channel SDK's listener interface com.netease.ntunisdk.base.OnExitListener.
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();
    void onOpenExitViewFailed();
}

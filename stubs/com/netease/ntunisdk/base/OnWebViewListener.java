// Stand-in for the channel SDK's listener interface com.netease.ntunisdk.base.OnWebViewListener.
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String json);
}

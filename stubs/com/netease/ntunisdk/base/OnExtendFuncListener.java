// Stand-in for the channel SDK's listener interface com.netease.ntunisdk.base.OnExtendFuncListener.
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}

// Replacement for the crash-report client's callback (com.netease.androidcrashhandler.MyCrashCallBack):
// called after a caught crash has been reported.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void onCrash(String stackTrace);
}

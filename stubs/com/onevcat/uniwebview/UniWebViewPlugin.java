// Stand-in for the UniWebView plug-in (com.onevcat.uniwebview.UniWebViewPlugin). It hosts no web
// view; it logs each lifecycle event that the host activity hands on to it.
package com.onevcat.uniwebview;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

public class UniWebViewPlugin {
    private static final String TAG = "UniWebViewPlugin";
    private static final UniWebViewPlugin instance = new UniWebViewPlugin();

    public static UniWebViewPlugin Instance() {
        return instance;
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged " + newConfig.orientation);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }
}

// Stand-in for the channel SDK's com.netease.ntunisdk.base.GamerInterface: the lifecycle events that
// the host activity hands on to the SDK.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;

public interface GamerInterface {
    void handleOnNewIntent(Intent intent);

    void handleOnPause();

    void handleOnResume();

    void handleOnStart();

    void handleOnRestart();

    void handleOnStop();

    void handleOnBackPressed();

    void handleOnConfigurationChanged(Configuration newConfig);

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);
}

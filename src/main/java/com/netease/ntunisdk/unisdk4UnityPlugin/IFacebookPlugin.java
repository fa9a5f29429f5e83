package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Facebook features that AndroidPlugin loads by name, for channels that include Facebook.
 */
public interface IFacebookPlugin {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void shareToFacebook(String str_json);
}

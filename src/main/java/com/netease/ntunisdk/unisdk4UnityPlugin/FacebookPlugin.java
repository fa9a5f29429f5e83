/*
 * Wires Facebook's share dialog to the host activity and reports every outcome through
 * OnShareListener.onShareFinished, passing true only on success. onCreate casts the activity to
 * that listener, creates a CallbackManager and registers a callback on a new ShareDialog. It must
 * run before the other two methods, because they use the fields it sets. The host must pass its
 * activity results to onActivityResult so that they reach the registered callback.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.netease.ntunisdk.base.OnShareListener;

import org.json.JSONObject;

/**
 * Shares a link through Facebook's share dialog. The outcome goes to the host activity's
 * onShareFinished, which tells Unity.
 */
public class FacebookPlugin implements IFacebookPlugin {
	private static final String TAG = "FacebookPlugin";
	/**
	 * Created eagerly and shared; each onCreate call replaces all three fields, so the last
	 * activity passed in is the one notified.
	 */
	private static final FacebookPlugin inst = new FacebookPlugin();

	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private OnShareListener listener;

	public static FacebookPlugin getInst() {
		return inst;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Throws ClassCastException when the activity does not implement OnShareListener.
		listener = (OnShareListener) activity;
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				listener.onShareFinished(true);
			}

			@Override
			public void onCancel() {
				listener.onShareFinished(false);
			}

			@Override
			public void onError(FacebookException error) {
				Log.e(TAG, "share failed: " + error.getMessage());
				listener.onShareFinished(false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the CallbackManager, which routes the share dialog's result to the
		// callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Reads "link" (the URL to share) and, optionally, "text" (the quote shown with it). */
	@Override
	public void shareToFacebook(String str_json) {
		try {
			JSONObject json = new JSONObject(str_json);
			// getString throws when "link" is absent, which ends in the catch below; optString
			// with a null fallback leaves the quote unset when "text" is absent.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(json.getString("link")))
					.setQuote(json.optString("text", null))
					.build();
			shareDialog.show(content);
		} catch (Exception e) {
			// Bad JSON, a missing link or a failed show are reported the same way a cancel is.
			Log.e(TAG, "shareToFacebook: " + e);
			listener.onShareFinished(false);
		}
	}
}

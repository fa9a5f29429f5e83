// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog). No Facebook
// service is reached: the link is handed to the device's own share screen, and its activity result
// is the share's outcome (OK is a share, anything else a cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result());
                else callback.onCancel();
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        String text = content.getQuote() == null ? "" : content.getQuote() + " ";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text + content.getContentUrl());
        try {
            activity.startActivityForResult(Intent.createChooser(send, null), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.onError(new FacebookException(e.getMessage()));
        }
    }
}

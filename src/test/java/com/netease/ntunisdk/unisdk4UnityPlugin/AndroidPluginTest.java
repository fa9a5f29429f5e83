/*
 * Drives AndroidPlugin as a Robolectric activity with native graphics and checks what reaches
 * Unity and which files are written. A pick is simulated by registering PNG bytes at a fixed
 * content URI and answering the pending ACTION_PICK request. A crop is simulated by writing
 * tempCrop.jpg to external storage and answering the crop request. Other tests cover lifecycle
 * forwarding to the SDK, saving to the album, the scanner's extras, Facebook share results, SDK
 * callbacks as JSON, package lookup, push intents and exit.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.push.utils.NotifyMessage;
import com.unity3d.player.UnityMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Native graphics makes compress and decode produce real pixel sizes, which the avatar tests
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AndroidPluginTest.DecodingMediaStore.class)
public class AndroidPluginTest {
    /** MediaStore's getBitmap as Android does it, where Robolectric's gives a fixed 100x100 picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The content URI that every simulated pick returns.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/42");
    private ActivityController<AndroidPlugin> controller;
    private AndroidPlugin plugin;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so resume logs are already present when a test
        // begins.
        controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
        plugin = controller.get();
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Serves the image at PICKED and answers the next pending request, which must be ACTION_PICK,
     * with RESULT_OK and PICKED as data.
     */
    private void pick(byte[] image) {
        shadowOf(plugin.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(image));
        ShadowActivity.IntentForResult request = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(plugin).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    private static List<String> unity() {
        return UnityMessages.all();
    }

    /**
     * Parses the JSON inside the last Unity message, which must be an NtUniSdk.OnSdkCallback call;
     * the wrapper and its parentheses are stripped first.
     */
    private static JSONObject lastSdkCallback() throws Exception {
        String last = unity().get(unity().size() - 1);
        assertTrue(last, last.startsWith("NtUniSdk.OnSdkCallback("));
        return new JSONObject(last.substring("NtUniSdk.OnSdkCallback(".length(), last.length() - 1));
    }

    /**
     * True only if some log line under the tag equals msg exactly.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(msg)) return true;
        return false;
    }

    @Test
    public void startForwardsLifecycleAndInitsTheSdk() {
        // init logs under SdkU3d, and handleOnResume is there from setup's resume. Pausing is
        // forwarded to both SdkU3d and the web view plugin.
        AndroidPlugin.init();
        assertTrue(logged("SdkU3d", "init"));
        assertTrue(logged("SdkU3d", "handleOnResume"));
        controller.pause();
        assertTrue(logged("SdkU3d", "handleOnPause"));
        assertTrue(logged("UniWebViewPlugin", "onPause"));
    }

    @Test
    public void croppedAvatarIsCopiedCroppedAndSaved() throws Exception {
        File saveDir = new File(plugin.getFilesDir(), "avatars");
        plugin.SettingAvaterFormMobileNew("Avatar", "OnResult", "me.png", saveDir.getPath());
        assertEquals("Avatar.OnResult(eResult_Picture)", unity().get(0));
        // A 1200x900 pick is first copied to external storage under its file name. The crop
        // request then opens that copy through the app's FileProvider URI.
        pick(png(1200, 900));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "me.png").exists());

        ShadowActivity.IntentForResult crop = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://com.netease.lx12.fileprovider/external/me.png", crop.intent.getData().toString());
        File cropped = new File(Environment.getExternalStorageDirectory(), "tempCrop.jpg");
        // The test plays the crop screen by writing a 900x900 image to tempCrop.jpg.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(png(900, 900));
        }
        shadowOf(plugin).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // On RESULT_OK the crop is saved to saveDir as me.png at its 900 width, success is
        // reported, and the temporary file is deleted.
        assertEquals("Avatar.OnResult(eResult_Set_Avatar_Success)", unity().get(unity().size() - 1));
        assertEquals(900, BitmapFactory.decodeFile(new File(saveDir, "me.png").getPath()).getWidth());
        assertFalse(cropped.exists());
    }

    @Test
    public void failedCopyOfThePickIsReported() {
        // A file name inside a directory that does not exist makes the copy fail, which is
        // reported as eResult_Failed.
        plugin.SettingAvaterFormMobile("Avatar", "OnResult", "no-such-dir/me.png");
        pick(png(10, 10));
        assertEquals("Avatar.OnResult(eResult_Failed)", unity().get(unity().size() - 1));
    }

    @Test
    public void wholeAvatarIsScaledIntoTheBoxAndSaved() {
        plugin.SettingTotalAvaterFormMobile("Avatar", "OnResult", "whole.png");
        // A 2048x1024 pick is scaled so its longer side is 1024: the scale 1024/2048 = 0.5 gives
        // 1024x512, saved in the app's external files directory.
        pick(png(2048, 1024));
        assertEquals("Avatar.OnResult(eResult_Set_Avatar_Success)", unity().get(unity().size() - 1));
        Bitmap saved = BitmapFactory.decodeFile(new File(plugin.getExternalFilesDir(null), "whole.png").getPath());
        assertEquals(1024, saved.getWidth());
        assertEquals(512, saved.getHeight());
    }

    @Test
    public void pickWithNoDataFails() {
        plugin.SettingTotalAvaterFormMobileNew("Avatar", "OnResult", "whole.png", "/sdcard/x");
        ShadowActivity.IntentForResult request = shadowOf(plugin).getNextStartedActivityForResult();
        // A cancelled pick with no data intent reports eResult_Failed.
        shadowOf(plugin).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Avatar.OnResult(eResult_Failed)", unity().get(unity().size() - 1));
    }

    @Test
    public void saveToAlbumReportsSuccessOrFailure() throws Exception {
        File image = new File(plugin.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(png(64, 32));
        }
        plugin.SaveImageToPhotosAlbum("Album", "OnSaved", image.getPath());
        assertEquals("Album.OnSaved(eResult_Save_To_Album_Success)", unity().get(0));
        // A successful save leaves exactly one picture in the public Pictures directory.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // A source file that does not exist reports eResult_Save_To_Album_Fail.
        plugin.SaveImageToPhotosAlbum("Album", "OnSaved", new File(plugin.getFilesDir(), "missing.png").getPath());
        assertEquals("Album.OnSaved(eResult_Save_To_Album_Fail)", unity().get(1));
    }

    @Test
    public void scannerOpensTheCameraScreenWithItsExtras() {
        // The arguments land in the extras in this order: UI flag true, prompt text, symbols 5,
        // landscape false.
        AndroidPlugin.launchScannerImpl(plugin, true, "scan me", 5, false);
        Intent camera = shadowOf(plugin).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra(AndroidPlugin.EXTRA_BOOLEAN_UI, false));
        assertEquals("scan me", camera.getStringExtra(AndroidPlugin.EXTRA_STRING_TXT));
        assertEquals(5, camera.getIntExtra(AndroidPlugin.EXTRA_INT_SYMBOLS, 0));
        assertFalse(camera.getBooleanExtra(AndroidPlugin.EXTRA_BOOLEAN_LANDSCAPE, true));
    }

    @Test
    public void facebookShareReportsItsOutcome() throws Exception {
        plugin.shareToFacebook("{\"link\": \"https://game.example/invite\", \"text\": \"Join me\"}");
        ShadowActivity.IntentForResult share = shadowOf(plugin).getNextStartedActivityForResult();
        // Under Robolectric the dialog starts an activity wrapping a send intent, whose text is
        // the quote, a space, then the link.
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(plugin).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("OnShare", lastSdkCallback().getString("callbackType"));
        // RESULT_OK becomes an OnShare callback with code 0; the cancelled share below gives code
        // 1.
        assertEquals(0, lastSdkCallback().getInt("code"));

        plugin.shareToFacebook("{\"link\": \"https://game.example/invite\"}");
        share = shadowOf(plugin).getNextStartedActivityForResult();
        shadowOf(plugin).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, lastSdkCallback().getInt("code"));
    }

    @Test
    public void sdkCallbacksReachUnityAsJson() throws Exception {
        plugin.onProtocolFinish(3);
        // The protocol code goes through as is, with empty data.
        assertEquals("{\"callbackType\":\"OnProtocolClicked\",\"code\":3,\"data\":\"\"}", lastSdkCallback().toString());
        AndroidPlugin.ntOpenRealNameVerified();
        JSONObject extend = lastSdkCallback();
        assertEquals("OnExtendFuncCall", extend.getString("callbackType"));
        // The extend callback carries its data as a JSON string, which has to be parsed a second
        // time to read methodId.
        assertEquals("showRealnameDialog", new JSONObject(extend.getString("data")).getString("methodId"));
        plugin.OnWebViewNativeCall("close", "{\"page\":1}");
        JSONObject web = lastSdkCallback();
        // Web view calls pass their action and raw data string through unchanged.
        assertEquals("close", web.getString("action"));
        assertEquals("{\"page\":1}", web.getString("data"));
    }

    @Test
    public void installedAppsAreFoundByPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registering the package with the shadow PackageManager is what lets the lookup find it.
        shadowOf(plugin.getPackageManager()).installPackage(info);
        assertTrue(AndroidPlugin.isAppInstalled("com.tencent.mm"));
        assertFalse(AndroidPlugin.isAppInstalled("com.missing.app"));
        AndroidPlugin.ntShowCompactView(true);
        assertTrue(logged("SdkMgr", "ntShowCompactView true"));
    }

    @Test
    public void pushNotificationIntentIsLogged() {
        NotifyMessage message = new NotifyMessage("remote-1", "Event", "Boss appears", "e=1", AndroidPlugin.class.getName());
        // A NotifyMessage extra on a new intent is logged with its title, message and extra.
        controller.newIntent(new Intent().putExtra(NotifyMessage.EXTRA, message));
        assertTrue(logged("AndroidPlugin", "new intent title:Event msg:Boss appears ext:e=1"));
    }

    @Test
    public void exitAppExitsTheSdkAndFinishes() {
        plugin.exitApp();
        assertTrue(logged("SdkMgr", "exit"));
        // exitApp also finishes the activity after the SDK logs its exit.
        assertTrue(plugin.isFinishing());
    }
}

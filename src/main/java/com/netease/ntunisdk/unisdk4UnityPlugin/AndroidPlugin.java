/*
 * Hosts the Unity player and wires it to the NetEase SDK. It forwards every Activity lifecycle
 * event to the SdkU3d wrapper, starts the push service, and loads an optional Facebook plugin by
 * reflection. It also relays SDK callbacks to Unity as JSON strings. Its main flow is choosing an
 * avatar. A Setting* method stores the Unity target object and method, the file name, the pick
 * type and the save path in fields, then opens the gallery picker. onActivityResult later reads
 * those fields to copy, crop or scale the image, saves it and reports back through
 * UnitySendMessage. Because that state is shared, a Setting* call must come before its result
 * arrives, and a later call overwrites an earlier pending one.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;
import com.netease.tools.CommonUtil;
import com.netease.tools.Utility;
import com.netease.tools.VideoPlayer;
import com.onevcat.uniwebview.UniWebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Registered with SdkMgr in onCreate as the listener for share, protocol, extend-function and
 * web-view callbacks; each callback is turned into a JSON message for Unity.
 */
public class AndroidPlugin extends UnityPlayerActivity implements OnProtocolFinishListener, OnExtendFuncListener, OnShareListener, OnWebViewListener, OnExitListener {
	/**
	 * Intent extra keys read by CameraActivity; launchScannerImpl fills them.
	 */
	public static final String EXTRA_BOOLEAN_LANDSCAPE = "force_landscape";
	public static final String EXTRA_BOOLEAN_UI = "show_ui";
	public static final String EXTRA_INT_SYMBOLS = "symbols_mask";
	public static final String EXTRA_STRING_TXT = "default_text";
	/**
	 * MIME type shared by the gallery pick intent and the crop intent.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String TAG = "AndroidPlugin";
	/**
	 * Stays null when the reflective load in onCreate fails, so every use checks for null first.
	 */
	IFacebookPlugin facebookPlugin;

	/**
	 * Application context kept static so static helpers and the FileProvider lookup can use it; it
	 * is set in onCreate.
	 */
	static Context context = null;
	/**
	 * Used to build the FileProvider authority as the package name followed by ".fileprovider".
	 */
	public static  String PACKAGE_NAME = "";
	/**
	 * Unity GameObject and method that receive results; each Setting* or SaveImageToPhotosAlbum
	 * call overwrites them, so results go to the most recent caller.
	 */
	private String m_UnityObjectName;
	private String m_UnityFuncName;
	/**
	 * Name used for the copied gallery image and for the final saved picture.
	 */
	private String m_ImageFileName;
	/**
	 * Chooses the branch in onActivityResult: 1 means copy the image and launch the crop activity,
	 * 2 means scale the picked bitmap directly and save it.
	 */
	private int m_SetPicType;
	private Activity m_contextAct;
	/**
	 * Null if SdkU3d.getInst threw, which is why every lifecycle hook checks it.
	 */
	private GamerInterface sdkU3d;
	/**
	 * Path of the pending crop output; an empty string means no crop is waiting.
	 */
	private String cropTempFile="";
	/**
	 * Set only by the *New variants and never cleared, so a path given once is reused by later
	 * plain calls; when empty, __SavePicture falls back to the app's external files directory.
	 */
	private String m_UnitySavePath="";
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards permission results to the push library so it can finish any request it started.
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_contextAct = this;

        context = this.getApplicationContext();	
		PACKAGE_NAME = context.getPackageName();
		try {
			Log.i(TAG, "init SdkU3d");
			// getInst can throw reflection exceptions; they are printed and sdkU3d stays null
			// instead of aborting onCreate.
			sdkU3d = SdkU3d.getInst();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

        /* enable channel push */
		Log.i(TAG, "before init channel SDK");
		/**初始化推送*/
		PushManager.init(this, new PushManager.PushManagerCallback() {
			@Override
			public void onInitSuccess() {
				// The service is started and configured only after init succeeds, so a failed init
				// leaves push off.
				PushManager.startService();
				PushManager.enableSound(true);
				PushManager.enableVibrate(true);
				PushManager.enableRepeatProtect(true);
			}

			@Override
			public void onInitFailed(String msg) {
				// A failure is only logged; nothing is reported to Unity.
				Log.e(TAG, "onInitFailed:" + msg);
			}
		});

		// 通过反射加载 Facebook 功能，适配没有接入Facebook功能的渠道
		try {
			// Class.forName throws when the class is not packaged, and the empty catch then leaves
			// facebookPlugin null.
			Class<?> clz = Class.forName("com.netease.ntunisdk.unisdk4UnityPlugin.FacebookPlugin");
			if (clz != null) {
				Method getInstanceMethod = clz.getMethod("getInst");
				// getInst is static, so it is invoked with a null receiver.
				facebookPlugin = (IFacebookPlugin) getInstanceMethod.invoke(null);
				facebookPlugin.onCreate(this, savedInstanceState);
			}
		} catch (Exception e) {
		}

		// Registers this activity for all four SDK callback types that it implements.
		SdkMgr.getInst().setShareListener(this, 1);
		SdkMgr.getInst().setOnProtocolFinishListener(this, 1);
		SdkMgr.getInst().setExtendFuncListener(this, 1);
		SdkMgr.getInst().setWebViewListener(this, 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Lets the SDK see intents delivered to the running activity before the push payload
			// is checked.
			if (sdkU3d != null)
				sdkU3d.handleOnNewIntent(intent);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		/**获取点开后的信息*/
		NotifyMessage msg = NotifyMessage.getFrom(intent);
		// A non-null message means the activity was opened by tapping a push notification; its
		// content is only logged.
		if (msg != null) {
			onPushNotification(msg);
		}
	}

	private void onPushNotification(NotifyMessage msg) {
		Log.d(TAG, "new intent title:" + msg.getTitle() + " msg:" + msg.getMsg() + " ext:" + msg.getExt());
	}

	// used by unity
	public static void init() {
		// Posts SdkU3d.init to the UI thread so it runs there whichever thread Unity calls from.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkU3d.init();// 渠道SDK初始化
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnPause();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 暂停webview渲染
		UniWebViewPlugin.Instance().onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			if (null != sdkU3d) {
				sdkU3d.handleOnResume();
				// VideoPlayer is resumed only when the SDK instance exists, because it sits inside
				// the same null check.
				VideoPlayer.OnResume();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 打开webview渲染
		UniWebViewPlugin.Instance().onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnStart();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnRestart();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnStop();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Whether application is finishing.
		if (isFinishing()) {
			// isFinishing separates a real exit from destruction caused by a configuration change;
			// only a real exit tears down the SDK and ends the process with System.exit.
			Log.i(TAG, "application onDestroy");
			SdkU3d.destroyInst();
			System.exit(0);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnBackPressed();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpenExitViewFailed() {
		Log.i(TAG, "onOpenExitViewFailed");
	}

	@Override
	public void exitApp() {
		// 当用户选择中SDK提供的退出页面选择直接退出游戏时，此回调会触发
		// 收到用户的退出请求后，您应该在退出游戏前通知SDK进行渠道游戏的退出
		SdkMgr.getInst().exit();
		// The SDK is told to exit before the activity finishes.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnConfigurationChanged(newConfig);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// 屏幕旋转
		UniWebViewPlugin.Instance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results go to Facebook first, then the SDK, then the picture handling below, and last to
		// UniWebView unless the picture step failed.
		if (facebookPlugin != null) {
			facebookPlugin.onActivityResult(requestCode, resultCode, data);
		}
		try {
			if (null != sdkU3d)
				sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		boolean bPhotoFailed = false;

		// The gallery picker is started with the ordinal of eResult_Picture as its request code,
		// so that ordinal identifies the pick result here.
		if (requestCode == CommonUtil.ENUM_RESULT.eResult_Picture.ordinal()) {
			// Null data, for example when the picker is cancelled, counts as a failure.
			if (null == data) {
				bPhotoFailed = true;
			} else {
				Uri uri = data.getData();
				if (null != uri) {
					if (m_SetPicType == 1) {
						try {
							// get file from uri
							InputStream inputStream = getContentResolver().openInputStream(uri);

							// output file
							File file = new File(Environment.getExternalStorageDirectory(), m_ImageFileName);
							// Copies the picked content to a real file in external storage so the
							// crop intent can be given a file or FileProvider URI.
							FileOutputStream fos = new FileOutputStream(file);

							// copy file
							copyStream(inputStream, fos);

							// close streams
							fos.close();
							inputStream.close();

							// Starts the crop activity; its result comes back later under the
							// eResult_Set_Avatar_Success request code.
							__PictureScaleHandle(file);

						} catch (Exception e) {
							Log.e(TAG, e.toString());
							bPhotoFailed = true;
						}

					} else if (m_SetPicType == 2) {
						try {
							// Type 2 skips cropping and decodes the full image straight from the
							// content URI.
							Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
							int imgWidth = photo.getWidth();
							int imgHeight = photo.getHeight();
							int tempW = imgWidth;
							int tempH = imgHeight;
							float maxImgWidth = 1024f;
							float maxImgHeight = 768f;
							// Fits the image inside 1024x768 and keeps its aspect ratio. For
							// 2048x1024, wRate is 2 and hRate is about 1.33, giving 1024x512. For
							// 800x1536, hRate is 2, giving 400x768. For 800x600 both rates are at
							// most 1, so the size stays unchanged.
							float imgWRate = imgWidth / maxImgWidth;
							float imgHRate = imgHeight / maxImgHeight;
							if (imgWRate > imgHRate && imgWRate > 1) {
								tempW = (int) maxImgWidth;
								tempH = (int) (imgHeight / imgWRate);
							} else if (imgHRate > 1) {
								tempW = (int) (imgWidth / imgHRate);
								tempH = (int) maxImgHeight;
							}

							photo = Bitmap.createScaledBitmap(photo, tempW, tempH, false);

							if (null != photo) {
								try {
									this.__SavePicture(photo);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Success is sent even if __SavePicture threw, because that
								// exception is caught just above.
								UnityPlayer.UnitySendMessage(m_UnityObjectName, m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.toString());
							}
						} catch (Exception e) {
							bPhotoFailed = true;
						}
					}

				} else {
					// A null URI is only logged; bPhotoFailed stays false, so Unity gets no
					// failure message and the result falls through to UniWebView.
					Log.v("zq_log", "picture uri is null!!");
				}
			}
		}

		if (bPhotoFailed) {
			UnityPlayer.UnitySendMessage(this.m_UnityObjectName, this.m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Failed.toString());
		} else {

			// The crop activity's result, which uses the request code chosen in
			// __PictureScaleHandle.
			if (requestCode == CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.ordinal()) {
				// Returns early with no crop pending, which also skips the UniWebView forwarding.
				if (cropTempFile.isEmpty()) {
					return;
				}
				Bitmap photo;
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// If the crop was cancelled and nothing was written, decoding gives null; then
					// no message is sent and cropTempFile is kept.
					photo = BitmapFactory.decodeFile(cropTempFile, opts);

					if (null != photo) {
						try {
							this.__SavePicture(photo);
						} catch (Exception e) {
							e.printStackTrace();
						}

						UnityPlayer.UnitySendMessage(this.m_UnityObjectName, this.m_UnityFuncName, CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.toString());
						// After a successful save, the temporary crop file is deleted and the
						// marker is reset, so a repeated result is ignored.
						File file = new File(cropTempFile);
						
						if(file.exists() && file.isFile()){
							file.delete();
						}
						
						cropTempFile="";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Every result that did not fail is passed on to UniWebView, including gallery
			// results.
			UniWebViewPlugin.Instance().onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Builds and starts the system crop intent for a square 900x900 avatar, writing to a temporary
	 * JPEG.
	 */
	private void __PictureScaleHandle(File imgFile) {
		Intent innerIntent = new Intent("com.android.camera.action.CROP");
		Uri contentUri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 临时添加一个添加临时读取权限的、私有可访问的类似于file://xxxx的URI
			contentUri = FileProvider.getUriForFile(context,PACKAGE_NAME+".fileprovider", imgFile);
			innerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			contentUri = Uri.fromFile(imgFile);
		}
		innerIntent.setDataAndType(contentUri, IMAGE_UNSPECIFIED);
		// With "crop" set, the crop frame is shown; the 1:1 aspect values make the selection
		// square.
		innerIntent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		innerIntent.putExtra("aspectX", 1); // 剪裁图片的宽高比例
		innerIntent.putExtra("aspectY", 1);
		innerIntent.putExtra("outputX", 900); // 剪裁后图片的呈现的效果
		innerIntent.putExtra("outputY", 900);
		innerIntent.putExtra("scale", true);
		// With return-data false, the cropped image is written to the EXTRA_OUTPUT file instead of
		// being returned in the Intent.
		innerIntent.putExtra("return-data", false);
		
		// The output target is a file URI in the external storage root on every Android version.
		File tempFile=new File(Environment.getExternalStorageDirectory(),"tempCrop.jpg");
		innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        innerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Recorded so onActivityResult can find and then delete the output.
        cropTempFile=tempFile.getPath();
		startActivityForResult(innerIntent,
				CommonUtil.ENUM_RESULT.eResult_Set_Avatar_Success.ordinal());// 打开图片裁剪
	}

	/**
	 * Stub that always returns false.
	 */
	public static boolean ntCCRegister(String udid, String gameId, String deviceId, String gameName, String macAddress, String ipAddress) {
		return false;
	}

	public static void ntCCStopService() {
	}

	public static void ntCCStartService(String userId, String token, String keyword) {
	}

	/**
	 * Checks that all three strings are non-null, saves the Unity target and file name, sets pick
	 * type 1 (pick then crop) and opens the gallery. The message sent right away with
	 * eResult_Picture only tells Unity the picker opened; the final result arrives through
	 * onActivityResult.
	 */
	public void SettingAvaterFormMobile(String strObjectName, String strFuncName, String strFileName) {
		if (null != strFileName && null != strObjectName && null != strFuncName) {
			this.m_UnityObjectName = strObjectName;
			this.m_UnityFuncName = strFuncName;
			this.m_ImageFileName = strFileName;
			this.m_SetPicType = 1;

			final CommonUtil.ENUM_RESULT eResultIDToAlbum = CommonUtil.ENUM_RESULT.eResult_Picture;

			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

			m_contextAct.startActivityForResult(i, eResultIDToAlbum.ordinal());

			UnityPlayer.UnitySendMessage(this.m_UnityObjectName, this.m_UnityFuncName, eResultIDToAlbum.toString());

		} else {
			// With any null argument, the method only logs and sends Unity nothing.
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
		}
	}
	
	
	public void SettingAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName,String strSavePath) {
		
		// Stores the save path before delegating; the path stays in effect for later calls.
		m_UnitySavePath=strSavePath;
		
		this.SettingAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	
	/**
	 * Same as SettingAvaterFormMobile except for pick type 2: no crop, and the image is scaled to
	 * fit 1024x768 before saving.
	 */
	public void SettingTotalAvaterFormMobile(String strObjectName, String strFuncName, String strFileName) {
		if (null != strFileName && null != strObjectName && null != strFuncName) {
			this.m_UnityObjectName = strObjectName;
			this.m_UnityFuncName = strFuncName;
			this.m_ImageFileName = strFileName;
			this.m_SetPicType = 2;

			final CommonUtil.ENUM_RESULT eResultIDToAlbum = CommonUtil.ENUM_RESULT.eResult_Picture;

			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

			m_contextAct.startActivityForResult(i, eResultIDToAlbum.ordinal());

			UnityPlayer.UnitySendMessage(this.m_UnityObjectName, this.m_UnityFuncName, eResultIDToAlbum.toString());

		} else {
			CommonUtil.Log("at func [SettingAvaterFormMobile],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
		}
	}
	
	public void SettingTotalAvaterFormMobileNew(String strObjectName, String strFuncName, String strFileName,String strSavePath) {
		m_UnitySavePath=strSavePath;
		
		this.SettingTotalAvaterFormMobile(strObjectName, strFuncName, strFileName);
	}

	/**
	 * Works synchronously: decodes the file, saves it to the gallery through Utility, then reports
	 * success or failure to the given Unity target.
	 */
	public void SaveImageToPhotosAlbum(String strObjectName, String strFuncName, String strFileName) {
		if (null != strFileName && null != strObjectName && null != strFuncName) {
			this.m_UnityObjectName = strObjectName;
			this.m_UnityFuncName = strFuncName;

			Bitmap bitmap = BitmapFactory.decodeFile(strFileName);
			boolean ret = Utility.saveImageToGallery(context, bitmap);
			String result_str = CommonUtil.ENUM_RESULT.eResult_Save_To_Album_Success.toString();

			if (!ret)
				result_str = CommonUtil.ENUM_RESULT.eResult_Save_To_Album_Fail.toString();

			UnityPlayer.UnitySendMessage(this.m_UnityObjectName, this.m_UnityFuncName, result_str);

		} else {
			CommonUtil.Log("at func [SaveImageToPhotosAlbum],some string is null!");
			CommonUtil.Log("strObjectName = " + strObjectName);
			CommonUtil.Log("strFuncName = " + strFuncName);
			CommonUtil.Log("strFileName = " + strFileName);
		}
	}

	/**
	 * Writes the bitmap to the save directory under m_ImageFileName, creating the directory if it
	 * is missing, and compresses it through Utility.ImageCompressL first.
	 */
	@SuppressLint("SdCardPath")
	private void __SavePicture(Bitmap bitmap) throws IOException {

		FileOutputStream fOut = null;
		try {

			String destPath="";
			File destFile;
			// use the path given by Unity, otherwise the app's external files dir
			if(m_UnitySavePath != null && !m_UnitySavePath.isEmpty()){
				destPath=m_UnitySavePath;
				destFile=new File(destPath);
			}else{
				destFile = context.getExternalFilesDir(null);
				destPath=destFile.getPath();
			}
			
			if(null != destFile && !destFile.exists()){  
				destFile.mkdirs();
			}
			fOut = new FileOutputStream(destPath+"/"+this.m_ImageFileName);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		bitmap = Utility.ImageCompressL(bitmap);

		// PNG is lossless, so the quality value 60 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Opens the scanner activity with the UI, text, symbol-mask and landscape options stored under
	 * the EXTRA_* keys.
	 */
	public static void launchScannerImpl(Activity root, boolean showUI, String defaultText, int symbols, boolean forceLandscape) {
		Intent cameraIntent = new Intent(root, CameraActivity.class);
		cameraIntent.putExtra(EXTRA_BOOLEAN_UI, showUI);
		cameraIntent.putExtra(EXTRA_STRING_TXT, defaultText);
		cameraIntent.putExtra(EXTRA_INT_SYMBOLS, symbols);
		cameraIntent.putExtra(EXTRA_BOOLEAN_LANDSCAPE, forceLandscape);
		root.startActivity(cameraIntent);
	}

	/**
	 * Does nothing when the Facebook plugin was not loaded.
	 */
	public void shareToFacebook(String str_json) {
		if (facebookPlugin != null) {
			facebookPlugin.shareToFacebook(str_json);
		}
	}

	public static void ntShowCompactView(boolean showLogo){
		Log.i(TAG, "ntShowCompactView：" + showLogo);

		SdkMgr.getInst().ntShowCompactView(showLogo);
	}

	@Override
	public void onProtocolFinish(int ispProtocolCode) {
		Log.i(TAG, "protocol clicked：" + ispProtocolCode);
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("callbackType", "OnProtocolClicked");
			jobj.put("code", ispProtocolCode);
			jobj.put("data", "");
			SdkU3d.unity3dSendMessage(jobj.toString());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void onExtendFuncCall(String str_json) {
		Log.i(TAG, "onExtendFuncCall：" + str_json);
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("callbackType", "OnExtendFuncCall");
			jobj.put("code", 0);
			jobj.put("data", str_json);
			SdkU3d.unity3dSendMessage(jobj.toString());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void onShareFinished(boolean success) {
		Log.i(TAG, "onShareFinished：" + success);
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("callbackType", "OnShare");
			// Encodes the result for Unity as code 0 for success and 1 for failure.
			jobj.put("code", success ? 0 : 1);
			jobj.put("data", "");
			SdkU3d.unity3dSendMessage(jobj.toString());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Asks the SDK, through its generic extend-function entry, to show the real-name dialog.
	 */
	public static void ntOpenRealNameVerified(){
		Log.i(TAG, "ntOpenRealNameVerified");
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("methodId", "showRealnameDialog");
			SdkMgr.getInst().ntExtendFunc(jobj.toString());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void OnWebViewNativeCall(String str_action, String str_json) {
		Log.i(TAG, "OnWebViewNativeCall：action:" + str_action + ", data: " + str_json);
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("callbackType", "OnWebViewNativeCall");
			jobj.put("code", 0);
			jobj.put("data", str_json);
			jobj.put("action", str_action);
			SdkU3d.unity3dSendMessage(jobj.toString());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Delegates to SdkMgr, which reports whether the named platform is available.
	 */
	public static boolean isAppInstalled(String sdkName){
		Log.i(TAG, "isAppInstalled:" + sdkName);
		return SdkMgr.getInst().ntHasPlatform(sdkName);
	}
}

/*
 * Static entry points that configure and start the crash handler returned by
 * AndroidCrashHandler.getInstance() and send reports through its network utilities. The setters
 * write parameters onto the entity returned by getDefaultPostEntity. postScriptDump and
 * postMessage each build a new MyPostEntity from that default entity. Every post method returns
 * the fixed string ok whatever the network call does.
 */
package com.netease.crashhunter;

import android.app.Activity;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

public class CrashHunter4U3D {

	// start functions
	public static void start(Activity current) {
	    AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
	    crashHandler.startCrashHandle(current, true);
	}

	/**
	 * An empty url keeps the post URL the handler already has; any other value replaces the URL on
	 * the default post entity before crash handling starts.
	 */
	public static void start(Activity current, String url) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		if (!url.isEmpty()) {
			crashHandler.getNetworkUtils().getDefaultPostEntity().setURL(url);
		}
		crashHandler.startCrashHandle(current, true);
	}

	/**
	 * A null callBack leaves any callback already set on the handler in place; in both cases crash
	 * handling starts with the same true flag as the other overloads.
	 */
	public static void start(Activity current, MyCrashCallBack callBack) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		if (callBack != null) {
			crashHandler.setCallBack(callBack);
		}
		crashHandler.startCrashHandle(current, true);
	}
	// End start functions


	// setter functions
	public static void setProjectInfo(String projectID, String appKey) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		MyPostEntity entity = networkUtils.getDefaultPostEntity();
		entity.setParam("project", projectID);
		entity.setParam("appkey", appKey);
	}

	public static void setVersion(String engineVersion, String resVersion) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		crashHandler.setEngineVersion(engineVersion);
		crashHandler.setResVersion(resVersion);
	}

	public static void setUserInfo(String server_name, String uid, String username) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		MyPostEntity entity = networkUtils.getDefaultPostEntity();
		entity.setParam("server_name", server_name);
		entity.setParam("uid", uid);
		entity.setParam("username", username);
	}
	// End setter functions

	// post functions
	public static String postUserInfo(String urs, String uid, String user_name, String server_name) {
		// Passes the values straight to MyNetworkUtils.postUserInfo, logs under the CHU3D tag and
		// returns ok without looking at any result; the three-argument overload below does the
		// same without urs.
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		networkUtils.postUserInfo(urs, uid, user_name, server_name);
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}

	public static String postUserInfo(String uid, String user_name, String server_name) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		networkUtils.postUserInfo(uid, user_name, server_name);
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}

	/**
	 * The dump is sent as a text file named after identify, for example identify boot gives
	 * boot.u3d, with error_type U3D_ERROR, through postErrorWithDeviceInfo instead of the plain
	 * post used below.
	 */
	public static String postScriptDump(String identify, String content) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		entity.setParam("identify", identify);
		entity.setParam("error_type", "U3D_ERROR");
		entity.setFile(content, identify + ".u3d", "text/plain");
		networkUtils.postErrorWithDeviceInfo(entity);
		return "ok";
	}

	/**
	 * The title serves as both the identify value and the file name, for example title hello gives
	 * hello.other, with error_type OTHER.
	 */
	public static String postMessage(String title, String msg) {
		AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = crashHandler.getNetworkUtils();
		MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		entity.setParam("identify", title);
		entity.setParam("error_type", "OTHER");
		entity.setFile(msg, title + ".other", "text/plain");
		networkUtils.post(entity);
		return "ok";
	}
	// End post functions
}

// Replacement for the crash-report client (com.netease.androidcrashhandler.AndroidCrashHandler). It
// catches uncaught Java exceptions, posts each with its stack trace through MyNetworkUtils, calls the
// callback, then hands on to the handler that was there before. The default report URL is the
// manifest's meta-data com.netease.androidcrashhandler.URL.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AndroidCrashHandler";
    public static final String URL_META_DATA = "com.netease.androidcrashhandler.URL";
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean logEnabled;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public void setEngineVersion(String engineVersion) {
        networkUtils.setEngineVersion(engineVersion);
    }

    public void setResVersion(String resVersion) {
        networkUtils.setResVersion(resVersion);
    }

    public void startCrashHandle(Context context, boolean logEnabled) {
        this.logEnabled = logEnabled;
        MyPostEntity entity = networkUtils.getDefaultPostEntity();
        if (entity.getURL().isEmpty()) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) entity.setURL(info.metaData.getString(URL_META_DATA, ""));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no package info: " + e);
            }
        }
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        if (logEnabled) Log.d(TAG, "crash handler started, reports go to " + entity.getURL());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        entity.setParam("identify", ex.getClass().getName());
        entity.setParam("error_type", "JAVA_CRASH");
        entity.setFile(trace.toString(), "crash.trace", "text/plain");
        try {
            // The process may end right after this handler, so the report is sent before handing on.
            networkUtils.postErrorWithDeviceInfo(entity).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "crash report not sent: " + e);
        }
        if (logEnabled) Log.d(TAG, "crash on " + thread.getName() + " reported");
        if (callBack != null) callBack.onCrash(trace.toString());
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }
}

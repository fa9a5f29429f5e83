// Replacement for the crash-report client's network part (com.netease.androidcrashhandler.MyNetworkUtils).
// Each post is a real HTTP multipart/form-data POST of the entity's params and file part to its URL,
// made on a background thread.
package com.netease.androidcrashhandler;

import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MyNetworkUtils {
    private static final String TAG = "MyNetworkUtils";

    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String engineVersion = "";
    private String resVersion = "";

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    /** Every caller hands in an entity of its own and leaves it alone afterwards, so it is sent as it is. */
    public Future<?> post(final MyPostEntity entity) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "posted to " + entity.getURL() + ": HTTP " + send(entity));
                } catch (IOException e) {
                    Log.e(TAG, "post to " + entity.getURL() + " failed: " + e);
                }
            }
        });
    }

    public Future<?> postErrorWithDeviceInfo(MyPostEntity entity) {
        MyPostEntity report = new MyPostEntity(entity);
        report.setParam("device_model", Build.MODEL);
        report.setParam("device_brand", Build.MANUFACTURER);
        report.setParam("os_version", Build.VERSION.RELEASE);
        report.setParam("engine_version", engineVersion);
        report.setParam("res_version", resVersion);
        return post(report);
    }

    public Future<?> postUserInfo(String urs, String uid, String userName, String serverName) {
        MyPostEntity entity = userInfo(uid, userName, serverName);
        entity.setParam("urs", urs);
        return post(entity);
    }

    public Future<?> postUserInfo(String uid, String userName, String serverName) {
        return post(userInfo(uid, userName, serverName));
    }

    private MyPostEntity userInfo(String uid, String userName, String serverName) {
        MyPostEntity entity = new MyPostEntity(defaultPostEntity);
        entity.setParam("error_type", "USER_INFO");
        entity.setParam("uid", uid);
        entity.setParam("username", userName);
        entity.setParam("server_name", serverName);
        return entity;
    }

    private static int send(MyPostEntity entity) throws IOException {
        String boundary = "----crash" + UUID.randomUUID();
        HttpURLConnection conn = (HttpURLConnection) new URL(entity.getURL()).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
            if (entity.getFileName() != null) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + entity.getFileName() + "\"\r\nContent-Type: " + entity.getFileMimeType() + "\r\n\r\n"
                        + entity.getFileContent() + "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            out.close();
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    private static void write(DataOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}

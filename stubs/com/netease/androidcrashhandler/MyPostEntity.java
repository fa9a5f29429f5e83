// Replacement for the crash-report client's post entity (com.netease.androidcrashhandler.MyPostEntity):
// a report's URL, its form params and one file part.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    private String url = "";
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String fileContent;
    private String fileName;
    private String fileMimeType;

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        url = other.url;
        params.putAll(other.params);
        fileContent = other.fileContent;
        fileName = other.fileName;
        fileMimeType = other.fileMimeType;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setFile(String content, String name, String mimeType) {
        fileContent = content;
        fileName = name;
        fileMimeType = mimeType;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }
}

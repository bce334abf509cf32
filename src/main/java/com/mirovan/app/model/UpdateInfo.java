/*
 * Holds an update's download URL, version code and log text, fixed at construction; getters exist
 * only for the URL and the log.
 */
package com.mirovan.app.model;

public class UpdateInfo {

    private String downloadUrl;
    private int versionCode;
    private String updateLog;

    public UpdateInfo(String downloadUrl, int versionCode, String updateLog) {
        this.downloadUrl = downloadUrl;
        this.versionCode = versionCode;
        this.updateLog = updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}

package com.qualevex.msjz.model;

/**
 * The update information of checkAppUpate.php, filled by Gson; the field names are the JSON keys.
 */
public class ModelAppUpdate {
    /**
     * hasUpate is spelled as its JSON key; renaming any field here stops Gson from filling it.
     */
    private boolean hasUpate;
    private String packageName;
    private String versionName;
    private String apkUrl;
    private String updateLog;
    private String md5;
    /**
     * Size of the apk in bytes.
     */
    private long apkSize;
    /**
     * 0 hides the app-store button of the update dialog.
     */
    private int appstoreEnable;

    public boolean isHasUpate() {
        return hasUpate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getMd5() {
        return md5;
    }

    public long getApkSize() {
        return apkSize;
    }

    public int getAppstoreEnable() {
        return appstoreEnable;
    }
}

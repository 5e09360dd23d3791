package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * An apk to download and install: where it comes from, its name and where it was saved.
 */
public class ModelApp implements Serializable {
    /**
     * Serializable, so the whole object can be put in an Intent or a Bundle.
     */
    private String downloadUrl;
    private String name;
    private String localPath;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}

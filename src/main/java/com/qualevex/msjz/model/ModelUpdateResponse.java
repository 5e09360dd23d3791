/*
 * Parses an update description from a JSON object into public fields with lenient defaults.
 */
package com.qualevex.msjz.model;

import org.json.JSONObject;

/**
 * The update description shown by the update dialog, read from the JSON built out of
 * ModelAppUpdate; missing keys give empty values.
 */
public class ModelUpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String path;
    public String origin;
    public String updateLog;
    public String proto_ver;
    public boolean delta;
    public String new_md5;
    public String size;
    public String patch_md5;
    public String target_size;
    public boolean display_ads;

    public ModelUpdateResponse(JSONObject json) {
        // Only "update" equal to "yes" in any case counts; a missing key or "no" gives false.
        hasUpdate = "Yes".equalsIgnoreCase(json.optString("update"));
        // optString yields "" for a missing key, so none of these strings is null.
        version = json.optString("version");
        path = json.optString("path");
        origin = json.optString("origin");
        updateLog = json.optString("update_log");
        proto_ver = json.optString("proto_ver");
        // optBoolean gives false when the key is missing and also accepts the strings "true" and
        // "false".
        delta = json.optBoolean("delta");
        new_md5 = json.optString("new_md5");
        size = json.optString("size");
        patch_md5 = json.optString("patch_md5");
        target_size = json.optString("target_size");
        display_ads = json.optBoolean("display_ads");
    }
}

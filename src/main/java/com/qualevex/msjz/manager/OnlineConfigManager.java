/*
 * Fetches a flat JSON object of settings from the server, copies each key into private
 * SharedPreferences, and serves single values from there. updateOnlineConfig only writes and
 * getConfigParams only reads, so a read before the first fetch returns "" and a read after a fetch
 * sees the stored values.
 */
package com.qualevex.msjz.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetAppOnlineConfig;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The online configuration: a JSON object of string values fetched from the server and kept in
 * the SharedPreferences file "online_config", so a cold start reads the last values.
 */
public class OnlineConfigManager {
    private static final String PREFS_NAME = "online_config";
    private static OnlineConfigManager instance;

    /**
     * Made lazily under the class lock; getConfigParams is static and does not need the instance.
     */
    public static synchronized OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    public void updateOnlineConfig() {
        HttpGetAppOnlineConfig.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value) {
                try {
                    // A reply that is not a JSON object throws here, before any editor exists, so
                    // the values stored earlier stay as they were.
                    JSONObject json = new JSONObject(value);
                    SharedPreferences.Editor editor = MyApp.mInstance
                            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                    // Keys are only added or overwritten, never removed, so a key dropped by the
                    // server keeps its last stored value.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns numbers, booleans and nested objects into their text, so
                        // {"a":1} is stored as "1".
                        editor.putString(key, json.optString(key));
                    }
                    // apply writes to disk in the background, but the in-memory values are visible
                    // to getConfigParams at once.
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
            }

            // Failed or broken requests are ignored, so the stored values remain in use.
            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
            }

            @Override
            public void responseException(Exception e, Object task) {
            }
        });
    }

    /**
     * The stored value, "" when there is none.
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}

/*
 * Uploads crash log text with a background POST to addCrashLog.php on URL_BASE in a single "log"
 * form field. The response's "value" string goes to the listener when there is one.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddCrashLog extends HttpRequestBaseTask<String>{

    /**
     * Raw log text, replaced by its URL-encoded form when the body is built.
     */
    private String log;

    @Override
    public String getStringEntryPostData() {
        try {
            // The stored log is URL-encoded before it is sent, and the result replaces the field.
            log = URLEncoder.encode(log, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch is not reached with this charset name.
            e.printStackTrace();
        }
        return "log=" + log;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/addCrashLog.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // "value" is read before the listener check, so a response without it throws JSONException
        // even when no listener is set.
        String result = jsonObj.getString("value");
        if (mListener != null){
            mListener.responseSuccess(result, this);
        }
    }

    /**
     * Sets the log and listener before executeMyExecutor starts the request, and returns the task.
     */
    public static HttpAddCrashLog runTask(String log, OnHttpRequestListener<String> listener){
        HttpAddCrashLog task = new HttpAddCrashLog();
        task.setBackgroundRequest(true);
        task.setLog(log);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}

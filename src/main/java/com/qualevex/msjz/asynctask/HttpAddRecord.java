/*
 * Saves a ModelRecord with a background POST to addRecord.php on URL_BASE. The record is turned
 * into Gson JSON, then Base64, then URL encoding, and openId is added when a user is logged in.
 * The response's "value" is decoded with BusinessUtil.decodeKeyForObject and parsed back into a
 * ModelRecord for the listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddRecord extends HttpRequestBaseTask<ModelRecord>{

    private ModelRecord record;

    @Override
    public String getStringEntryPostData() {
        // Gson writes a null record as the text "null", so a null record is still sent instead of
        // throwing.
        String recordJson = new Gson().toJson(record);
        recordJson = Base64.encode(recordJson.getBytes());
        try {
            // If URL encoding fails, the unescaped Base64 text is sent.
            recordJson = URLEncoder.encode(recordJson, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String postData = "record=" + recordJson;

        if (AccountManager.getInstance().getUserInfo() != null){
            postData = postData + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }

        return postData;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/addRecord.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // With no listener the response is not decoded at all.
        if (mListener == null) return;
        String value = jsonObj.getString("value");
        // "value" must be decoded before it is parsed; Gson gets the decoded text, not the raw
        // field.
        value = BusinessUtil.decodeKeyForObject(value);
        ModelRecord record = new Gson().fromJson(value, ModelRecord.class);
        mListener.responseSuccess(record, this);
    }

    /**
     * Sets the record and listener before executeMyExecutor starts the request, and returns the
     * task.
     */
    public static HttpAddRecord runTask(ModelRecord record, OnHttpRequestListener<ModelRecord> listener){
        HttpAddRecord task = new HttpAddRecord();
        task.setRecord(record);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public ModelRecord getRecord() {
        return record;
    }

    public void setRecord(ModelRecord record) {
        this.record = record;
    }
}

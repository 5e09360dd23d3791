/*
 * Posts a bidding log to addJingJiaLog.php on URL_BASE_YT. The ad type, the winning union and the
 * two prices go as URL parameters. The log text goes in the "log" form field and comes from either
 * a list of ModelSort items as Gson JSON or a plain message. The listener receives the integer
 * "value" from the response.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.model.ModelSort;
import com.qualevex.msjz.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddJingJiaLog extends HttpRequestBaseTask<Integer>{

    private List<ModelSort> log;
    private String msg;

    @Override
    public String getStringEntryPostData() {
        // msg takes priority over log when both are set; with neither set the body is "log=" with
        // an empty value.
        String text = "";
        if (log != null) {
            // For example, a list of two ModelSort items becomes one JSON array string, which is
            // then URL-encoded.
            text = new Gson().toJson(log);
        }
        if (msg != null){
            text = msg;
        }
        try {
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "log=" + text;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE_YT + "/BestNovel/addJingJiaLog.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // With no listener the response is skipped; otherwise a "value" that is missing or not a
        // number throws JSONException.
        if (mListener==null) return;
        int result = jsonObj.getInt("value");
        mListener.responseSuccess(result, this);
    }

    /**
     * Sends the list as Gson JSON; the integers become URL parameters through "" + value, so a
     * price of 120 is sent as "120".
     */
    public static void runTask(String adType, int winAdUnion, int fPrice, int sPrice, List<ModelSort> log, OnHttpRequestListener<Integer> listener){
        HttpAddJingJiaLog task = new HttpAddJingJiaLog();
        task.setBackgroundRequest(true);
        task.setLog(log);
        task.setListener(listener);
        task.getUrlParameters().put("adType", adType);
        task.getUrlParameters().put("winAdUnion", "" + winAdUnion);
        task.getUrlParameters().put("fPrice", "" + fPrice);
        task.getUrlParameters().put("sPrice", "" + sPrice);
        task.executeMyExecutor();
    }

    /**
     * Same as the list version, but sends msg as it is; each entry point sets only one of the two
     * fields, so the priority between them never applies here.
     */
    public static void runTask(String adType, int winAdUnion, int fPrice, int sPrice, String msg, OnHttpRequestListener<Integer> listener){
        HttpAddJingJiaLog task = new HttpAddJingJiaLog();
        task.setBackgroundRequest(true);
        task.setMsg(msg);
        task.setListener(listener);
        task.getUrlParameters().put("adType", adType);
        task.getUrlParameters().put("winAdUnion", "" + winAdUnion);
        task.getUrlParameters().put("fPrice", "" + fPrice);
        task.getUrlParameters().put("sPrice", "" + sPrice);
        task.executeMyExecutor();
    }

    public List<ModelSort> getLog() {
        return log;
    }

    public void setLog(List<ModelSort> log) {
        this.log = log;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Reports that a bid ad was shown with a background POST to addJingJiaShowLog.php on URL_BASE_YT.
 * It sends adUnion and jingJiaLogId as URL parameters and a fixed body of "log=" with an empty
 * value. Because parseJson is empty, the listener is stored but never called from this class.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddJingJiaShowLog extends HttpRequestBaseTask<Integer>{

    @Override
    public String getStringEntryPostData() {
        return "log=";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE_YT + "/BestNovel/addJingJiaShowLog.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {

    }

    /**
     * Both integers are turned into strings for the URL parameters; the listener is set but
     * nothing here calls it.
     */
    public static void runTask(int adUnion, int jingJiaLogId, OnHttpRequestListener<Integer> listener){
        HttpAddJingJiaShowLog task = new HttpAddJingJiaShowLog();
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.getUrlParameters().put("adUnion", "" + adUnion);
        task.getUrlParameters().put("jingJiaLogId", "" + jingJiaLogId);
        task.executeMyExecutor();
    }

}

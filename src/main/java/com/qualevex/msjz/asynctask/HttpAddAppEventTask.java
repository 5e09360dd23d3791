/*
 * Reports an app event by sending the event name, the package name and the version code as URL
 * parameters to addAppEvent.php on URL_BASE_YT as a background request. It sends no body, and the
 * response is not read.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddAppEventTask extends HttpRequestBaseTask<String>{

    public static void runTask(String eventName){
        // Only reads the online config value "addAppEvent" and returns if it is "false"; it sends
        // nothing itself.
        String addAppEvent = OnlineConfigManager.getConfigParams(MyApp.mInstance, "addAppEvent");
        if (addAppEvent.equals("false")) return;
    }

    /**
     * Sends without checking the config; MyApp.mInstance must already be set, because it supplies
     * the package name and version code.
     */
    public static void runTaskAlways(String eventName){
        HttpAddAppEventTask task = new HttpAddAppEventTask();
        task.getUrlParameters().put("eventname", eventName);
        task.getUrlParameters().put("packagename", MyApp.mInstance.getPackageName());
        task.getUrlParameters().put("appversion", "" + PackageUtil.getVerCode(MyApp.mInstance));
        task.setBackgroundRequest(true);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE_YT + "/TxtBook/addAppEvent.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {

    }
}

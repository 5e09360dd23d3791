/*
 * Runs one HTTP request per task instance on an AsyncTask worker and delivers the outcome on the
 * main thread. The constructor fixes the timeouts and a set of common query parameters.
 * doInBackground builds the signed URL, sends a GET or a POST as isPost chooses, and returns
 * either the response text or the exception it caught. onPostExecute sorts that result into
 * timeouts, other exceptions, FAILED responses and SUCCESS responses, and hands the last of these
 * to the subclass's parseJson. Subclasses supply the URL, body, content type and parsing, and may
 * add query parameters through getUrlParameters before execution.
 */
package com.qualevex.msjz.asynctask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.NetworkManager;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.LogUtil;
import com.qualevex.msjz.util.MD5Util;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PackageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestBaseTask<T> extends AsyncTask<Object, Object, Object> {
    /** 连接主机超时 */
    protected int mTimeoutConnection = 10 * 1000;
    /** 响应超时 */
    protected int mTimeoutSocket = 60 * 1000;
    /**
     * May be null; every call site in these tasks checks for null before calling it.
     */
    protected OnHttpRequestListener<T> mListener;
    /**
     * Holds the arguments given to execute; the tasks shown pass none.
     */
    protected Object[] params;
    /**
     * When true, failures still reach the listener but no toast is shown.
     */
    protected boolean isBackgroundRequest;
    /**
     * If set before the result arrives, onPostExecute returns at once and no callback runs.
     */
    protected boolean abortRequest;
    /**
     * Built per task and shut down after its single request in doRequest, so one instance sends at
     * most one request.
     */
    private HttpClient mHttpClient;
    private BasicHttpParams mHttpParameters;
    /** 生成url的sign所用密钥的来源 */
    private String mSource = "WZ1hnbld3ZulGdlVXe==AdzVmYzl";
    /**
     * Query parameters for the request; entries with null values are left out of the URL, and
     * version, app, channel, ts and deviceId also feed the sign.
     */
    private HashMap<String, String> mUrlParameters;

    public HttpRequestBaseTask() {

        mHttpParameters = new BasicHttpParams();
        // The field initializers have already run, so the client gets 10 s to connect and 60 s to
        // wait for data; changing the fields after construction has no effect on this client.
        HttpConnectionParams.setConnectionTimeout(mHttpParameters, mTimeoutConnection);
        HttpConnectionParams.setSoTimeout(mHttpParameters, mTimeoutSocket);
        mHttpClient = new DefaultHttpClient(mHttpParameters);

        mUrlParameters = new HashMap<>();
        mUrlParameters.put("app", "msjz");
        mUrlParameters.put("version", PackageUtil.getVerCode(MyApp.mInstance)+"");
        mUrlParameters.put("channel", GlobalManager.getInstance().getChannelId());
        // The timestamp is taken when the task is built, not when the request is sent.
        mUrlParameters.put("ts", System.currentTimeMillis() + "");
        mUrlParameters.put("system", "android");
        mUrlParameters.put("deviceId", MethodsUtil.getDeviceID());
        mUrlParameters.put("osVersion", Build.VERSION.RELEASE);
        mUrlParameters.put("brand", Build.BRAND);
        mUrlParameters.put("model", Build.MODEL);
        mUrlParameters.put("product", Build.PRODUCT);
    }

    /**
     * Runs on the main thread with what doRequest returned: the response String or the Exception
     * it caught.
     */
    @Override
    protected void onPostExecute(Object result) {

        // if don't need the response,just abort the request
        if (abortRequest) {
            return;
        }

        // Timeouts become responseFailed with a fixed message, not responseException.
        if (result instanceof SocketTimeoutException || result instanceof ConnectTimeoutException) {
            if (mListener != null) {
                ModelHttpFailed httpFailed = new ModelHttpFailed();
                httpFailed.setValue("\n网络超时,请稍后再试或者换个网络再试!\n");
                mListener.responseFailed(httpFailed, this);
                if (!isBackgroundRequest) {
                    MethodsUtil.showToast(httpFailed.getValue());
                }
            }
        } else if (result instanceof Exception) {
            // Any other exception from the request goes to responseException, with its message
            // toasted for foreground requests.
            if (mListener != null) {
                Exception e = (Exception) result;
                mListener.responseException(e, this);
                if (!isBackgroundRequest) {
                    MethodsUtil.showToast("" + e.getMessage());
                }
            }
        } else {
            JSONObject json;
            try {
                json = new JSONObject((String) result);
                // A status other than SUCCESS or FAILED leads to no callback at all.
                String status = json.getString("status");
                if (status.equals("SUCCESS")) {
                    // Exceptions thrown by parseJson, including JSONException, are caught below
                    // and reported as responseException.
                    parseJson(json);
                } else if (status.equals("FAILED")) {
                    Gson gson = new Gson();
                    ModelHttpFailed httpFailed;
                    try {
                        // value is first read as a ModelHttpFailed object; if that fails, the raw
                        // value string is used, and if value is missing, the whole response text.
                        httpFailed = gson.fromJson(json.getString("value"),
                                ModelHttpFailed.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        httpFailed = new ModelHttpFailed();
                        try {
                            httpFailed.setValue(json.getString("value"));
                        } catch (Exception e1) {
                            httpFailed.setValue((String) result);
                        }
                    }

                    if (mListener != null) {
                        mListener.responseFailed(httpFailed, this);
                    }
                    // The toast needs a non-null message, since getValue may be null after Gson
                    // parsing.
                    if (!isBackgroundRequest && httpFailed.getValue() != null) {
                        MethodsUtil.showToast(httpFailed.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.responseException(e, this);
                    if (!isBackgroundRequest) {
                        MethodsUtil.showToast("" + e.getMessage());
                    }
                }
            }
        }

    }

    @Override
    protected Object doInBackground(Object... params) {
        // Kept for subclasses; the request itself does not read them.
        this.params = params;
        return doRequest();
    }

    /**
     * Returns the exception instead of throwing it, so onPostExecute can classify it; the finally
     * shuts down the client on every path.
     */
    private Object doRequest() {
        String url = getRequestUrl();
        try {
            LogUtil.writeLog("http ", "start reuqest url=" + url);
            String ret = getHttpData(url);
            LogUtil.writeLog("http ", "url=" + url + "\nret=" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.writeLog("http ", "url=" + url + "\nret=" + e.getMessage());
            return e;
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Defaults to GET, where all data goes in the query string; the login tasks override it to
     * POST.
     */
    protected boolean isPost() {
        return false;
    }

    protected String getHttpData(String url) throws ClientProtocolException,
            IOException {
        // With no network known, nothing is sent; a made-up FAILED response goes through the
        // normal FAILED branch instead.
        if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL) {
            return "{\"status\":\"FAILED\",\"value\":\"网络错误\"}";
        }
        return isPost() ? executePost(url) : executeGet(url);
    }

    protected StringBuilder appendBaseParam() {
        return new StringBuilder();
    }

    protected abstract String getUrl();

    protected abstract void parseJson(JSONObject json) throws JSONException;

    /**
     * From API 11, plain execute runs tasks one at a time, so the thread pool executor is used to
     * let requests run in parallel.
     */
    public void executeMyExecutor(Object... params) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    public boolean isBackgroundRequest() {
        return isBackgroundRequest;
    }

    public void setBackgroundRequest(boolean isBackgroundRequest) {
        this.isBackgroundRequest = isBackgroundRequest;
    }

    public OnHttpRequestListener<T> getListener() {
        return mListener;
    }

    public void setListener(OnHttpRequestListener<T> listener) {
        mListener = listener;
    }

    /**
     * Only called for POST; null sends no entity, while an empty string still sends an empty one.
     */
    public abstract String getStringEntryPostData();

    /**
     * Asks for gzip and wraps the stream in GZIPInputStream only when the response's
     * Content-Encoding contains gzip.
     */
    private String executeGet(String url) throws ClientProtocolException,
            IOException {
        HttpGet get = new HttpGet(url);
        get.addHeader("Accept-Encoding", "gzip");
        get.addHeader("Content-Encoding", "gzip");

        HttpResponse response = mHttpClient.execute(get);
        InputStream is = response.getEntity().getContent();
        return encodeConvert(
                response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding()
                        .getValue().contains("gzip") ? new GZIPInputStream(
                        is) : is, "UTF-8");
    }

    private String executePost(String url) throws ClientProtocolException,
            IOException {
        HttpPost post = new HttpPost(url);
        post.addHeader("Accept-Encoding", "gzip");
        post.addHeader("Content-Encoding", "gzip");
        // A null content type skips the explicit header.
        String contentType = getContentType();
        if (contentType != null){
            post.addHeader("Content-Type", getContentType());
        }
        String postData = getStringEntryPostData();
        if (postData != null){
            post.setEntity(new StringEntity(postData, "UTF-8"));
        }
        HttpResponse response = mHttpClient.execute(post);
        InputStream is = response.getEntity().getContent();
        return encodeConvert(
                response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding()
                        .getValue().contains("gzip") ? new GZIPInputStream(
                        is) : is, "UTF-8");
    }

    /**
     * Copies the stream in 1024-byte chunks until read reports the end, closes it, and decodes all
     * the bytes with the given charset, whatever charset the server declared.
     */
    private String encodeConvert(InputStream is, String encodeType)
            throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = 0;
        while ((count = is.read(data, 0, 1024)) > 0) {
            outstream.write(data, 0, count);
        }
        is.close();
        return new String(outstream.toByteArray(), encodeType);
    }

    /**
     * Joins the encoded parameters with ? or with & depending on whether the base URL already has
     * a query, then appends sign last.
     */
    private String getRequestUrl() {
        String url = getUrl();
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        for (Map.Entry<String,String> entry : mUrlParameters.entrySet()) {
            if (entry.getValue() != null)
                qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String param = URLEncodedUtils.format(qparams, "UTF-8");
        if (url.indexOf("?") < 0) {
            url += "?" + param;
        } else {
            url += "&" + param;
        }
        // The sign key comes from mSource through encodeKey and Base64; if decoding throws, the
        // key keeps the encodeKey output.
        String key = BusinessUtil.encodeKey(mSource, 10);
        try {
            key = new String(Base64.decode(key, Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses a fixed field order, whatever order the HashMap gave the query string.
        String stringForSign = key + "version"
                + mUrlParameters.get("version") + "app" + mUrlParameters.get("app")
                + "channel" + mUrlParameters.get("channel") + "ts" + mUrlParameters.get("ts")
                + "deviceId" + mUrlParameters.get("deviceId");

        // The sign is the 10 characters at indexes 5 to 14 of the MD5 string.
        url += "&sign=" + MD5Util.MD5Encode(stringForSign, "utf-8").substring(5, 15);
        return url;
    }

    /**
     * Returns the live map, so entries added before execution end up in the URL, and signed names
     * also change the sign.
     */
    public HashMap<String,String> getUrlParameters() {
        return mUrlParameters;
    }

    public boolean isAbortRequest() {
        return abortRequest;
    }

    public void setAbortRequest(boolean abortRequest) {
        this.abortRequest = abortRequest;
    }

    /**
     * The form type by default; the tasks with encoded JSON bodies return null instead.
     */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * HttpUpdateUserHead calls the one-argument success method and the other tasks call the one
     * with the task; failure and exception callbacks come only from onPostExecute.
     */
    public interface OnHttpRequestListener<T> {
        public void responseSuccess(T object);

        public void responseSuccess(T object, HttpRequestBaseTask<T> task);

        public void responseFailed(ModelHttpFailed failed, Object task);

        public void responseException(Exception e, Object task);
    }

}

/*
 * Shows a titled web page chosen by the ModelWeb passed in the intent. That page is the service
 * agreement from a bundled asset, the third-party sharing list cut out of a fetched HTML page, or
 * any other page loaded from its URL. onCreate runs a fixed sequence of hooks, reading the intent
 * before views are filled, then configures the WebView and loads the content. Back steps through
 * WebView history before closing, while the right-hand button closes the activity at once.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpGetYinSi;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.BusinessUtil;

import java.io.IOException;
import java.io.InputStream;

public class ActivityYinSi extends Activity {
    /**
     * 传递参数
     */
    public static final String WEB = "web";

    /**
     * Activity
     */
    protected Activity mActivityFrame;
    /**
     * 统一标题栏控件 - 返回按钮
     */
    protected Button btnBack;
    /**
     * 统一标题栏控件 - 标题
     */
    protected TextView tvTitle;


    protected TextView btnRight;

    private WebView webView;

    private ModelWeb mWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFrame = this;
        this.setMyContentView();
        BusinessUtil.setStatusBarColor(this);
        // initValues must run before setValuesForViews, which reads mWeb's title.
        this.initValues();
        this.initViews();
        this.setValuesForViews();
        // This listener is replaced in setListeners, so the back button ends up going through
        // onBackPressed rather than finishing directly.
        if (this.btnBack != null) {
            this.btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        }

        this.setListeners();
        this.setAdapters();
        this.initOver();
    }

    /**
     * 设置多布局文件
     */
    protected void setMyContentView() {
        this.setContentView(R.layout.activity_webview);
    }

    /**
     * 初始化成员变量
     */
    protected void initValues() {
        // Null when the extra is missing.
        mWeb = (ModelWeb) getIntent().getSerializableExtra(WEB);
    }

    /**
     * 初始化控件
     */
    protected void initViews() {

        this.btnBack = (Button) this.findViewById(R.id.btnBack);
        this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        this.btnRight = (TextView) this.findViewById(R.id.btnRight);
        this.webView = (WebView) this.findViewById(R.id.webView);
    }

    /**
     * 给控件设置显示的值
     */
    protected void setValuesForViews() {
        this.btnBack.setVisibility(View.VISIBLE);
        this.tvTitle.setText(mWeb.getTitle());
        this.btnRight.setVisibility(View.VISIBLE);
        this.btnRight.setText("退 出");
    }

    /**
     * 对控件设置监听
     */
    protected void setListeners() {
        this.btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        this.btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * 设置Adapter
     */
    protected void setAdapters() {
    }

    /**
     * 完成剩下的操作
     */
    protected void initOver() {

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Mixed-content mode exists only from API 21; blocking it stops HTTPS pages from loading
        // HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            // Loads every link inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // The title string picks the content source, so these titles must match exactly.
        if (mWeb.getTitle() != null && mWeb.getTitle().equals("服务协议")) {
            // The agreement is shown with zoom turned off, overriding the settings above, and is
            // loaded with an empty base URL.
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            String agreementContent = readAssetFile("xieyi.html");
            webView.loadDataWithBaseURL("", agreementContent, "text/html", "UTF-8", "");
        } else if (mWeb.getTitle() != null && mWeb.getTitle().equals("第三方信息共享清单")) {
            // Only a successful reply updates the view; exceptions and failures leave it blank.
            HttpGetYinSi.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String o, HttpRequestBaseTask<String> task) {
                    String head = "<html>\n" +
                            "<head>\n" +
                            "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                            "    <meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\">\n" +
                            "    <title></title>\n" +
                            "</head>\n" +
                            "<body>";
                    // Keeps only the text between the SDK start and end markers and drops one
                    // heading. Without both markers, the start before the end, the view stays blank.
                    int start = o.indexOf("<!-- 我们合作的第三方SDK start -->");
                    int end = o.indexOf("<!-- 我们合作的第三方SDK end -->");
                    // Example: start 120 and end 900 keep characters 120 to 899, which include the
                    // start marker comment but not the end marker.
                    if (start >= 0 && end > start) {
                        head += o.substring(start, end)
                                .replace("2、我们合作的第三方SDK收集的个人信息说明", "");
                    }
                    head += "</body>\n" +
                            "</html>";

                    webView.loadDataWithBaseURL("", head, "text/html", "UTF-8", "");
                }

                @Override
                public void responseSuccess(String o) {
                }

                @Override
                public void responseException(Exception e, Object task) {

                }

                @Override
                public void responseFailed(ModelHttpFailed failedInfo, Object task) {

                }
            });


        } else {
            webView.loadUrl(mWeb.getUrl());
        }
    }


    @Override
    public void onBackPressed() {
        // Goes back within pages first; the activity closes only when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 读取assets文件夹中的文件内容
     */
    private String readAssetFile(String fileName) {
        // Reads the whole asset in one call sized by available(), decodes it with the platform
        // default charset, and returns an empty string if opening or reading fails.
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String result = new String(buffer);
            is.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

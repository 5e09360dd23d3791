/*
 * Builds the About screen as a list of labelled rows, where each row holds an optional callback
 * that the list's item-click handler looks up by position and runs. The ActivityFrame hooks split
 * the setup: initValues fills the row list and adapter, initViews finds the views, and setAdapters
 * binds them, so setAdapters relies on both earlier hooks. The update row asks the server for
 * version data through HttpCheckAppUpdate and rewrites the reply as JSON for ModelUpdateResponse.
 * It then shows a dialog that offers an in-app APK download or the app-store page.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterGuangChangList;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpCheckAppUpdate;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.downloadapp.DownloadApkManager;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.NetworkManager;
import com.qualevex.msjz.model.ModelApp;
import com.qualevex.msjz.model.ModelAppUpdate;
import com.qualevex.msjz.model.ModelFunction;
import com.qualevex.msjz.model.ModelUpdateResponse;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAbout extends ActivityFrame {

    /**
     * Rows in display order: a list position maps straight to an index here, so the order of the
     * add calls below sets the order on screen.
     */
    private List<ModelFunction> functions;
    /**
     * Created in initValues over functions and attached to listView in setAdapters, so both of
     * those must run before the list can show anything.
     */
    private AdapterGuangChangList adapter;

    private ListView listView;
    private TextView tvBeiAn;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_aboat);
    }

    @Override
    protected void initValues() {
        // Must exist before the adapter is built and before any row tap, since both read this
        // list.
        functions = new ArrayList<>();
        adapter = new AdapterGuangChangList(functions,mActivityFrame);

        ModelFunction model1 = new ModelFunction();
        // The label joins the package version name and the channel id from GlobalManager, and the
        // empty listener makes this row display-only.
        model1.setName("当前版本:" + PackageUtil.getVerName(mActivityFrame) + "," + GlobalManager.getInstance().getChannelId());
        model1.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {

            }
        });
        functions.add(model1);

        ModelFunction model2 = new ModelFunction();
        model2.setName("检查更新");
        model2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Passes this screen as the host for the progress and update dialogs.
                checkUpdate(mActivityFrame);
            }
        });
        functions.add(model2);

        ModelFunction model3 = new ModelFunction();
        model3.setName("隐私政策");
        model3.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web = new ModelWeb();
                web.setTitle("隐私政策");
                // The page address is built from ConstantsUtil.URL_BASE, and the ModelWeb is sent
                // to ActivityYinSi under the extra key "web".
                web.setUrl(ConstantsUtil.URL_BASE + "/pages/Html/yinsi/yinsi.html");

                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                startActivity(intent);
            }
        });
        functions.add(model3);

        ModelFunction model31 = new ModelFunction();
        model31.setName("服务协议");
        model31.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web = new ModelWeb();
                web.setTitle("服务协议");

                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                startActivity(intent);

            }
        });
        functions.add(model31);

        ModelFunction model4 = new ModelFunction();
        model4.setName("问题反馈QQ:123456789");
        model4.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
            }
        });
        // This row's listener is empty, so tapping it does nothing.
        functions.add(model4);

        ModelFunction model5 = new ModelFunction();
        model5.setName("个人信息收集清单");
        model5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Opens ActivityPersonInfo directly, with no extras.
                startActivity(new Intent(mActivityFrame, ActivityPersonInfo.class));
            }
        });
        functions.add(model5);

        ModelFunction model6 = new ModelFunction();
        model6.setName("第三方信息共享清单");
        model6.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelWeb web = new ModelWeb();
                web.setTitle("第三方信息共享清单");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                startActivity(intent);
            }
        });
        functions.add(model6);


    }

    @Override
    protected void initViews() {
        // setValuesForViews, setListeners and setAdapters all use these fields, so they depend on
        // this lookup having run.
        listView = (ListView) findViewById(R.id.listView);
        tvBeiAn = (TextView) findViewById(R.id.tvBeiAn);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("关于");
        // tvTitle and btnBack belong to ActivityFrame, and this screen shows the back button.
        btnBack.setVisibility(View.VISIBLE);

        tvBeiAn.setText("备案号：蜀ICP备2023004969号-6A");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is used directly as an index into functions, which assumes the list
                // has no header rows. A null listener is skipped, so such a row ignores taps.
                if (functions.get(position).getListener()!=null) {
                    functions.get(position).getListener().onClicked();
                }
            }
        });
        tvBeiAn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Hands the registry web address to whichever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse("https://beian.miit.gov.cn"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    /**
     * Runs the update check. While the app is flagged as in audit it returns before any request,
     * progress dialog or toast.
     */
    private void checkUpdate(Activity mActivity) {

        // 判断是否是审核中
        if (GlobalManager.getInstance().isAppAudit()) {
            // No feedback is given in audit mode; the tap just has no effect.
            return;
        }

        // The failure, exception and two-argument success callbacks each dismiss this dialog. The
        // one-argument success overload does nothing.
        showProgressDialog("正在发送请求...", null);
        HttpCheckAppUpdate.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
            @Override
            public void responseFailed(ModelHttpFailed failed, Object addInfo) {

                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object addinfo) {
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(ModelAppUpdate responded, HttpRequestBaseTask<ModelAppUpdate> task) {
                dismissProgressDialog();

                // A null reply and a reply with the no-update flag both lead to the same "no new
                // version" toast.
                if (responded != null && responded.isHasUpate()) {
                    String title = responded.getVersionName();
                    String path = responded.getApkUrl();
                    String updateLog = responded.getUpdateLog();
                    String md5 = responded.getMd5();
                    // The byte count is stored as text and used for both the size and target_size
                    // fields.
                    String target_size = String.valueOf(responded.getApkSize());
                    // The JSON text is built by joining strings. JSONObject.quote wraps each
                    // server string in quotes and escapes it, so a log line such as a"b becomes
                    // "a\"b" and does not break parsing. All other fields are fixed literals.
                    String result = "{\"update\": \"Yes\",\"version\": " + JSONObject.quote(title) + ",\"path\": " + JSONObject.quote(path) + ",\"origin\": \"\",\"update_log\": " + JSONObject.quote(updateLog) + ",\"proto_ver\": \"1.4\",\"delta\": false,\"new_md5\": " + JSONObject.quote(md5) + ",\"size\": \"" + target_size + "\",\"patch_md5\": \"\",\"target_size\": \"" + target_size + "\",\"display_ads\": false}";
                    try {
                        // If parsing this text or building the ModelUpdateResponse throws, the
                        // stack trace is printed and no dialog appears.
                        JSONObject updateInfo = new JSONObject(result);

                        ModelUpdateResponse s = new ModelUpdateResponse(updateInfo);

                        // packageName is null here, so the store button falls back to this app's
                        // own package.
                        showUpdateDialog(mActivity, s, null, responded.getAppstoreEnable());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MethodsUtil.showToast("没发现新版本");
                }
            }

            @Override
            public void responseSuccess(ModelAppUpdate responded) {

            }
        });

    }

    /**
     * 显示更新提示框
     *
     * @param context        上下文
     * @param updateResponse 更新信息
     * @param packageName    应用商店中打开的包名，为空时使用本应用包名
     * @param appstoreEnable 为0时隐藏应用商店按钮
     */
    private void showUpdateDialog(final Activity context, final ModelUpdateResponse updateResponse, String packageName, int appstoreEnable) {
        //Create the Dialog here
        final Dialog dlg = new Dialog(context, R.style.dialog_1);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.umeng_update_dialog, null);
        int screenWidth = MethodsUtil.getScreenWidth();

        // The dialog is the screen width minus 40 dp. For example, 1080 px at density 3.0 gives
        // 1080 − 120 = 960 px.
        int dialogWidth = screenWidth - (int) (40 * MethodsUtil.getScreenDensity());
        dlg.addContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentView = (TextView) dialogView.findViewById(R.id.umeng_update_content);

        // Keeps the raw text as a fallback in case it can't be parsed as a number.
        String target_size = updateResponse.target_size;

        try {
            Long size = Long.valueOf(updateResponse.target_size);
            // Turns bytes into megabytes with two decimals. For example, 15728640 / 1048576 = 15,
            // so the text is "15.00M".
            target_size = String.format("%.2fM", size / 1024.0 / 1024.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        contentView.setText("最新版本:" + updateResponse.version + "\n新版本大小:" + target_size + "\n\n" + "更新内容" + "\n" + updateResponse.updateLog);

        Button okButton = (Button) dialogView.findViewById(R.id.umeng_update_id_ok);
        Button appstoreButton = (Button) dialogView.findViewById(R.id.umeng_update_id_ok_appstore);
        Button cancelButton = (Button) dialogView.findViewById(R.id.umeng_update_id_cancel);
        final ImageView wifiIndicator = (ImageView) dialogView.findViewById(R.id.umeng_update_wifi_indicator);

        // The indicator stays visible on any network state other than Wi-Fi.
        if (NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI) {
            wifiIndicator.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载
                ModelApp modelApp = new ModelApp();
                // The download takes its URL from the response path and its name from the app_name
                // string. The dialog closes after the download is handed to DownloadApkManager.
                modelApp.setDownloadUrl(updateResponse.path);
                modelApp.setName(getString(R.string.app_name));
                DownloadApkManager.getInstance().startDownloadApk(modelApp);
                dlg.dismiss();

            }
        });

        appstoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null or empty package name falls back to this application's own package.
                    if (packageName != null && packageName.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
                        startActivity(intent);
                    }

                    // Reached only if startActivity returns normally. If no app handles the market
                    // URI, the exception is caught, a toast is shown and the dialog stays open.
                    dlg.dismiss();
                } catch (Exception e) {
                    MethodsUtil.showToast("手机上没有找到应用商店");
                }
            }
        });

        // A value of zero hides the store button and restyles OK as the single main button. Any
        // other value keeps both buttons.
        if (appstoreEnable == 0) {
            appstoreButton.setVisibility(View.GONE);
            okButton.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
            okButton.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Touches outside the dialog do not close it; the buttons above dismiss it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

}

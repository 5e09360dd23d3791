/*
 * Lists the kinds of personal information the app collects and opens a detail screen for each one.
 * initValues builds two ModelFunction entries, each with its own click listener, into a list
 * shared with the adapter, and a list item click runs the listener of the entry at that position.
 * Each listener builds the text for a ModelPersonInfo and starts ActivityPersonInfoDetail with it
 * under the "info" extra. The device entry builds its text locally. The account entry fetches the
 * profile through HttpGetMyInfo when the user is signed in, and passes the avatar under "head".
 */
package com.qualevex.msjz.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterGuangChangList;
import com.qualevex.msjz.asynctask.HttpGetMyInfo;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelFunction;
import com.qualevex.msjz.model.ModelPersonInfo;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPersonInfo extends ActivityFrame {

    private ListView listView;
    private List<ModelFunction> functions;
    private AdapterGuangChangList adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_person_info);
    }

    @Override
    protected void initValues() {

        // The adapter holds this same list, so list positions match the order in which entries are
        // added below.
        functions = new ArrayList<>();
        adapter = new AdapterGuangChangList(functions, mActivityFrame);
        ModelFunction function = new ModelFunction();
        function.setName("设备标识信息");
        function.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                ModelPersonInfo info = new ModelPersonInfo();
                info.setName("设备标识信息");
                String detail = "使用目的：用户统计分析，账号安全。";

                detail += "\n\n信息内容：";
                // The label for the device ID comes from the "deviceIDType" preference, which
                // falls back to "oaid" when unset.
                detail += "\n"+ PreferencesUtil.getInstance(mActivityFrame).getString("deviceIDType","oaid")+"：";
                detail += MethodsUtil.getDeviceID();
                detail += "\nosVersion："+ android.os.Build.VERSION.RELEASE;
                detail += "\nbrand："+ android.os.Build.BRAND;
                detail += "\nmodel："+ android.os.Build.MODEL;
                detail += "\nproduct："+ android.os.Build.PRODUCT;
                info.setDetail(detail);

                Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                intent.putExtra("info",info);
                startActivity(intent);
            }
        });
        functions.add(function);

        function = new ModelFunction();
        function.setName("用户帐号相关信息");
        function.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                final ModelPersonInfo info = new ModelPersonInfo();
                info.setName("用户帐号相关信息");

                // Final so the HTTP callback can keep appending to the text begun here.
                final StringBuilder detail = new StringBuilder("使用目的：用户注册");
                detail.append("\n\n信息内容：");

                // When no account is bound, the detail screen opens straight away with a
                // not-signed-in note and no network request is made.
                if (!BusinessUtil.isBindAccount()) {
                    detail.append("\n当前未登录，请登录后查看用户帐号相关信息");
                    info.setDetail(detail.toString());

                    Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                    intent.putExtra("info",info);
                    startActivity(intent);

                    return;
                }

                showProgressDialog("请求数据，请稍候", null);
                HttpGetMyInfo.runTask(AccountManager.getInstance().getUserInfo().getOpenId(), new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
                    @Override
                    public void responseSuccess(ModelUserInfo value, HttpRequestBaseTask<ModelUserInfo> task) {

                        // Each field is concatenated with "", so a null field appears as the text
                        // "null" instead of throwing.
                        dismissProgressDialog();
                        detail.append("\n昵称：");
                        detail.append(""+value.getNickName());
                        detail.append("\n帐号：");
                        detail.append(""+value.getMsNumber());
                        detail.append("\n个性签名：");
                        detail.append(""+value.getSign());
                        detail.append("\n性别：");
                        // Sex 0 is written as male, and any other value as female.
                        if(value.getSex()==0){
                            detail.append("男");
                        }else{
                            detail.append("女");
                        }
                        detail.append("\nQQ：");
                        detail.append(""+value.getQq());
                        detail.append("\n微信：");
                        detail.append(""+value.getWeixin());
                        detail.append("\n微博：");
                        detail.append(""+value.getWeibo());
                        detail.append("\n手机号：");
                        detail.append(""+value.getPhoneNum());
                        info.setDetail(detail.toString());

                        Intent intent = new Intent(mActivityFrame, ActivityPersonInfoDetail.class);
                        intent.putExtra("info",info);
                        // The "head" extra is added only for a non-null header, and the detail
                        // screen shows the avatar row only when that extra is non-empty.
                        if (value.getHeader() != null) {

                            intent.putExtra("head",value.getHeader());
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void responseSuccess(ModelUserInfo value) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed value, Object extra) {

                        // On failure or exception the progress dialog closes and no detail screen
                        // opens.
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseException(Exception e, Object extra) {

                        dismissProgressDialog();
                    }
                });

            }
        });
        functions.add(function);
    }

    @Override
    protected void initViews() {

        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {

        tvTitle.setText("个人信息收集清单");
    }

    @Override
    protected void setListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An entry with no listener is ignored when clicked.
                if (functions.get(position).getListener() != null) {
                    functions.get(position).getListener().onClicked();
                }
            }
        });
    }

    @Override
    protected void setAdapters() {

        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }
}

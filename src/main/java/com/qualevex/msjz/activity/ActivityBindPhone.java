/*
 * Binds a phone number to the signed-in account in two steps. First HttpGetPhoneCode asks for an
 * SMS code, then HttpBindPhoneViaCode sends the phone and the code. mSecond and mRunnable run a
 * countdown on mHandler that blocks a repeat code request until it ends. Each request is kept in a
 * field and compared with the task in its callbacks, so a reply from a canceled request is
 * ignored. On a successful bind the cached user info and the "nBPhone" preference are updated and
 * RESULT_OK is returned.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpBindPhoneViaCode;
import com.qualevex.msjz.asynctask.HttpGetPhoneCode;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

/**
 * 用短信验证码绑定手机号
 */
public class ActivityBindPhone extends ActivityFrame {
    private EditText etPhone;
    private EditText etCode;
    private Button btnBindCode;
    private TextView tvGetCode;
    private ImageView ivClear;
    /**
     * Current code request. The progress dialog's cancel sets it to null so its reply is dropped.
     */
    private HttpGetPhoneCode mHttpGetPhoneCode;
    /**
     * Current bind request. It is cleared on dialog cancel in the same way as the code request.
     */
    private HttpBindPhoneViaCode mHttpBindPhoneViaCode;
    /**
     * Countdown in seconds, as in ActivityLoginByPhone; only a value above 0 blocks a new request.
     */
    private int mSecond = -1;
    /**
     * One countdown tick. It reposts itself every second until mSecond runs out.
     */
    private Runnable mRunnable;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initValues() {
        // Each run shows the remaining seconds, counts down by one and reposts after 1000 ms. With
        // mSecond at 120 the text goes "120s", "119s" and so on to "1s", which leaves mSecond at
        // 0. The run after that shows the retry text.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mSecond <= 0) {
                    // Clamping to 0 keeps the mSecond > 0 check false, so a new code request is
                    // allowed.
                    mSecond = 0;
                    tvGetCode.setText("重新获取");
                } else {
                    tvGetCode.setText(mSecond + "s");
                    mSecond--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    protected void initViews() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        btnBindCode = (Button) findViewById(R.id.btnBindCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        ivClear = (ImageView) findViewById(R.id.ivClear);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("绑定手机号");
    }

    @Override
    protected void setListeners() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the phone field has text.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown is running, taps on the get-code text are ignored.
                if (mSecond > 0) {
                    return;
                }
                String phone = etPhone.getText().toString();
                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }
                startRequestCode(phone);
            }
        });
        btnBindCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }
                String code = etCode.getText().toString();
                // Only the length is checked. Exactly six characters are needed, and their content
                // is not checked.
                if (code.length() != 6) {
                    MethodsUtil.showCenterToast("请输入正确的验证码");
                    return;
                }
                MethodsUtil.hideKeyboard(mActivityFrame);
                startBind(phone, code);
            }
        });
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
    }

    private void startRequestCode(String phone) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetPhoneCode = null;
            }
        });
        mHttpGetPhoneCode = HttpGetPhoneCode.runTask(phone, 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpGetPhoneCode != task) {
                    return;
                }
                dismissProgressDialog();
                // The countdown starts only after the server accepts the request. On failure
                // mSecond keeps its value (-1 at first), so the user can ask again right away.
                mSecond = 120;//倒计时
                // post rather than postDelayed makes the first tick show "120s" at once.
                mHandler.post(mRunnable);
            }

            @Override
            public void responseSuccess(String s) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpGetPhoneCode != task) {
                    return;
                }
                dismissProgressDialog();
                showFailed(failed);
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpGetPhoneCode != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "获取失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }

    private void startBind(final String phone, String code) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBindPhoneViaCode = null;
            }
        });
        mHttpBindPhoneViaCode = HttpBindPhoneViaCode.runTask(phone, code, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpBindPhoneViaCode != task) {
                    return;
                }
                dismissProgressDialog();
                // A bound phone lifts the "must bind" flag that checkNBPhone reads.
                ModelUserInfo info = AccountManager.getInstance().getUserInfo();
                if (info != null) {
                    // When no user info is cached this step is skipped, but the preference below
                    // is still written.
                    info.setPhoneNum(phone);
                    info.setNBPhone(0);
                }
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
                MethodsUtil.showToast("绑定成功");
                // Tells the calling screen that the bind succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void responseSuccess(String s) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpBindPhoneViaCode != task) {
                    return;
                }
                dismissProgressDialog();
                showFailed(failed);
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpBindPhoneViaCode != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "绑定失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }

    /**
     * A failure with null or empty text shows no dialog. The progress dialog has already been
     * dismissed by the caller.
     */
    private void showFailed(ModelHttpFailed failed) {
        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
        }
    }
}

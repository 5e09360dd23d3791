/*
 * Runs a phone-number sign-in screen: the user types a number, asks for an SMS code, then sends
 * number and code to a login request, with two other sign-in entries that hand off to
 * AccountManager. A get-code tap checks the number and asks the user to confirm it. It then shows
 * the privacy dialog while the agreement line's tag is "0", or starts the code request at once. A
 * sent code starts a 120-second countdown that mRunnable drives through the frame's handler. The
 * tag ("0"/"1") holds consent, and each HTTP listener acts only while its task is still the one
 * stored in its field.
 */
package com.qualevex.msjz.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetPhoneCodeLogin;
import com.qualevex.msjz.asynctask.HttpLoginByPhone;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.MethodsUtil;

/**
 * 手机号登录界面
 */
public class ActivityLoginByPhone extends ActivityFrame {
    /**
     * True only right after a link inside tvYinSi was tapped, so that tvYinSi's own click listener
     * skips one agreement toggle.
     */
    private boolean clickYinSi;
    private ImageView ivBack;
    private EditText etPhone;
    private EditText etCode;
    private Button btnBindCode;
    private TextView tvGetCode;
    private ImageView ivClear;
    /**
     * 获得验证码成功
     */
    private boolean sendSuccess;
    private TextView tvYinSi; //隐私政策和服务协议
    private HttpGetPhoneCodeLogin mHttpGetPhoneCode;
    private HttpLoginByPhone mHttpLoginByPhone;
    /**
     * Seconds left before another code may be requested; -1 before any request, so the first
     * get-code tap is not blocked by the guard in its click listener.
     */
    private int mSecond = -1;//倒计时


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_login_by_phone);
    }

    @Override
    protected void initValues() {
        // Countdown step: with mSecond = 120 it shows "120s", drops to 119 and reposts itself a
        // second later, so the label counts 120s…1s and then reads "重新获取" once mSecond reaches 0.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Clamping to 0 also covers a negative start value, and leaves mSecond at 0 so the
                // get-code guard (mSecond > 0) lets the next tap through.
                if (mSecond <= 0) {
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

        ivBack = findViewById(R.id.ivBack);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        btnBindCode = (Button) findViewById(R.id.btnBindCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        tvYinSi = findViewById(R.id.tvYinSi);
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void setValuesForViews() {
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        // The second sign-in entry stays visible only when the online config value "qqLogin" is
        // exactly "1"; any other value hides it.
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "qqLogin").equals("1")) {
            findViewById(R.id.tvQQ).setVisibility(View.GONE);
        }
        initYinSiPrompt(mActivityFrame);
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = etPhone.getText().toString();
                if (phone.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
                // The get-code label turns to the selected colour only for a number
                // MethodsUtil.isPhoneNum accepts; this is only a hint, since its click listener
                // checks the number again.
                if (MethodsUtil.isPhoneNum(phone)) {
                    tvGetCode.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    tvGetCode.setTextColor(Color.parseColor("#888888"));
                }
                String code = etCode.getText().toString();
                // Login is enabled once both fields are non-empty; the number format and the
                // 6-character code length are checked later, in the button's click listener.
                if (phone.length() > 0 && code.length() > 0) {
                    btnBindCode.setEnabled(true);
                } else {
                    btnBindCode.setEnabled(false);
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = etPhone.getText().toString();
                String code = etCode.getText().toString();
                if (phone.length() > 0 && code.length() > 0) {
                    btnBindCode.setEnabled(true);
                } else {
                    btnBindCode.setEnabled(false);
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so a code cannot be requested again
                // until mSecond has counted down to 0.
                if (mSecond > 0) {
                    return;
                }
                final String phone = etPhone.getText().toString();
                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                } else {

                    String prompt = "请检查您的手机号'" + phone + "'是否正确，并且未欠费停机，能正常收到短信！";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "检查好了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tag "0" means the user has not ticked the agreement line, so consent
                            // is asked in the dialog first; its agree button then sends the
                            // request itself.
                            if (tvYinSi.getTag().equals("0")) {
                                showPrivacyDialog();
                            } else {
                                startRequestCode(phone);
                            }
                        }
                    }, "取消", null, true);

                }
            }
        });

        btnBindCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断手机号
                final String phone = etPhone.getText().toString();
                if (!MethodsUtil.isPhoneNum(phone)) {
                    MethodsUtil.showCenterToast("请输入正确的手机号");
                    return;
                }
                String code = etCode.getText().toString();
                // Only a code of exactly 6 characters is sent; the enable rule above accepts any
                // non-empty code, so shorter input reaches this toast.
                if (code.length() != 6) {
                    MethodsUtil.showCenterToast("请输入正确的验证码");
                    return;
                }
                MethodsUtil.hideKeyboard(mActivityFrame);
                startLogin(phone, code);
            }
        });

        //清除手机号
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (phone.length() > 0) {
                    etPhone.setText("");
                }
            }
        });

        findViewById(R.id.tvQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When another live screen sits below this one, the alternative sign-in starts
                // from it and this screen closes; otherwise it starts from here and this screen
                // stays open.
                ActivityFrame screen = signInScreen();
                AccountManager.getInstance().login(screen);
                if (screen != mActivityFrame) {
                    finish();
                }
            }
        });

        findViewById(R.id.tvYtNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFrame screen = signInScreen();
                AccountManager.promptLogin(screen);
                if (screen != mActivityFrame) {
                    finish();
                }
            }
        });
    }

    /** The screen below this one, where another sign-in starts so that this one can close; else this one. */
    private ActivityFrame signInScreen() {
        //获取栈中第二个Activity
        ActivityFrame topActivity = BusinessUtil.getSecondTopActivity();
        // Falls back to this screen when there is no second activity or it is already finishing,
        // so the sign-in is never started from a closing screen.
        return topActivity != null && !topActivity.isFinishing() ? topActivity : mActivityFrame;
    }

    /**
     * 初始化父布局完毕
     */
    @Override
    protected void initOver() {
        // Runs after the parent layout is built and sets the status bar colour to match this
        // screen.
        BusinessUtil.setStatusBarColor(this, Color.parseColor("#f7f7ff"));
    }

    /**
     * Created in initValues and shared by the code request's success callback, which posts it to
     * start the countdown.
     */
    private Runnable mRunnable;


    /**
     * 回退
     */
    @Override
    public void onBackPressed() {
        //如果验证码发送成功提示用户是否取消登录
        if (sendSuccess) {
            // After a code has been sent, backing out needs confirmation; confirming finishes with
            // RESULT_OK instead of going through the default back handling.
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要取消登录吗？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_OK);
                    finish();
                }
            }, "点错了", null, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 发送获取验证码的HTTP请求
     */
    private void startRequestCode(String phone) {
        // Cancelling the progress dialog clears mHttpGetPhoneCode, so the listener's identity
        // checks drop any late reply from the cancelled request.
        showProgressDialog("正在发送请求...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetPhoneCode = null;
            }
        });
        // The returned task is stored before any callback can match it, and each callback compares
        // its task argument with this field.
        mHttpGetPhoneCode = HttpGetPhoneCodeLogin.runTask(phone, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                // Only the reply to the current request counts; a reply after the screen began
                // finishing, or after cancel or a newer request, is ignored.
                if (!isFinishing() && mHttpGetPhoneCode == task) {
                    dismissProgressDialog();
                    // Starting at 120 with one-second posts gives about two minutes before "重新获取"
                    // appears; sendSuccess from here on makes back presses ask for confirmation.
                    mSecond = 120;//倒计时
                    mHandler.post(mRunnable);
                    sendSuccess = true;
                }
            }

            @Override
            public void responseSuccess(String s) {

            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object err) {
                // Failure details are shown only when the failure carries a non-empty message;
                // otherwise the progress dialog just closes.
                if (!isFinishing() && mHttpGetPhoneCode == err) {
                    dismissProgressDialog();
                    if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object err) {
                if (!isFinishing() && mHttpGetPhoneCode == err) {
                    dismissProgressDialog();
                    if (e != null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "获取失败," + e.getClass(), "知道了", null, true);
                    }
                }
            }
        });
    }


    /**
     * 开始登录请求
     */
    private void startLogin(String phone, String code) {
        // Same cancel rule as the code request: clearing mHttpLoginByPhone makes the callbacks
        // below ignore the outstanding login.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpLoginByPhone = null;
            }
        });
        mHttpLoginByPhone = HttpLoginByPhone.runTask(phone, code, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
            @Override
            public void responseSuccess(ModelUserInfo data, HttpRequestBaseTask<ModelUserInfo> task) {
                // On success the screen only closes itself; the user data passed here is not used
                // in this class.
                if (mHttpLoginByPhone == task && !isFinishing()) {
                    dismissProgressDialog();
                    //登录成功之后 关闭自己
                    finish();
                }
            }

            @Override
            public void responseSuccess(ModelUserInfo s) {

            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object err) {
                if (mHttpLoginByPhone == err && !isFinishing()) {
                    dismissProgressDialog();
                    if (modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object err) {
                if (mHttpLoginByPhone == err && !isFinishing()) {
                    dismissProgressDialog();
                    if (e != null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "登录失败," + e.getClass(), "知道了", null, true);
                    }
                }
            }
        });
    }

    /**
     * Link span for the agreement text: draws links blue without underline and opens ActivityYinSi
     * with a ModelWeb built from the link's URL prefix.
     */
    private class MyURLSpan extends URLSpan {
        private ActivityFrame activityFrame;

        public MyURLSpan(String url, ActivityFrame frame) {
            super(url);
            activityFrame = frame;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#22acec"));// 设置文字颜色
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // URLs starting with "xieyi" open the service agreement with only a title set; those
            // starting with "yinsi" also get the privacy page URL; any other prefix does nothing.
            String url = getURL();
            if (url.startsWith("xieyi")) {
                // Set true only for taps in tvYinSi; links in the privacy dialog's message leave
                // it false, so the agreement line's next plain tap still toggles.
                clickYinSi = widget == tvYinSi;
                ModelWeb web = new ModelWeb();
                web.setTitle("服务协议");
                Intent intent = new Intent(activityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                activityFrame.startActivity(intent);
            } else if (url.startsWith("yinsi")) {
                clickYinSi = widget == tvYinSi;
                ModelWeb web = new ModelWeb();
                web.setTitle("隐私政策");
                // The privacy page address is ConstantsUtil.URL_BASE followed by a fixed path.
                web.setUrl(ConstantsUtil.URL_BASE + "/pages/Html/yinsi/yinsiMsjz.html");
                Intent intent = new Intent(activityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                activityFrame.startActivity(intent);
            }
        }
    }

    private void initYinSiPrompt(final ActivityFrame frame) {
        // The asset text is parsed as HTML, and its links are swapped for MyURLSpan so taps reach
        // this screen's handling.
        Spannable html = (Spannable) Html.fromHtml(FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicysLogin.txt"));
        //获取URLSpan数组
        URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder spannable = new SpannableStringBuilder(html);
        // clearSpans drops every span, styling included; span positions are then read from html,
        // which holds the same text, so the ranges line up.
        spannable.clearSpans();
        //遍历spans
        for (URLSpan span : spans) {
            // Each new span covers exactly the range of the original link and keeps its URL.
            spannable.setSpan(new MyURLSpan(span.getURL(), frame), html.getSpanStart(span), html.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvYinSi.setText(spannable);
        tvYinSi.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the starting consent state to not agreed; the get-code flow reads this tag.
        tvYinSi.setTag("0");
        //点击切换是否同意协议，点击链接时不切换
        tvYinSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link tap also reaches this view click listener. clickYinSi is set by
                // MyURLSpan.onClick for links in this line (not in the privacy dialog) so that a
                // link tap opens the page without toggling agreement.
                // The flag is cleared here so the next plain tap toggles again.
                if (clickYinSi) {
                    clickYinSi = false;
                } else {
                    // A missing tag counts as not agreed; each plain tap flips between "0" with
                    // the empty box and "1" with the ticked box.
                    if (tvYinSi.getTag() == null || tvYinSi.getTag().equals("0")) {
                        tvYinSi.setTag("1");
                        tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                    } else {
                        tvYinSi.setTag("0");
                        tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
                    }
                }
            }
        });

    }

    private void showPrivacyDialog() {

        // A second consent prompt, shown only from get-code while the agreement line is unticked.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_privacy_login, null);
        //设置弹窗的宽度
        int width = MethodsUtil.getScreenWidth();
        float density = MethodsUtil.getScreenDensity();
        // Dialog width is the screen width less 100 dp; for example a 1080 px wide screen at
        // density 3 gives a 300 px margin and a 780 px dialog.
        int margin = (int) (100 * density);
        width -= margin;
        dialog.addContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView tvMessage = v.findViewById(R.id.tvMessage);

        // Built from a second asset, with its links turned into MyURLSpan the same way as in
        // initYinSiPrompt.
        Spannable html = (Spannable) Html.fromHtml(FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicysLogin1.txt"));
        //获取URLSpan数组
        URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
        SpannableStringBuilder spannable = new SpannableStringBuilder(html);
        spannable.clearSpans();
        //遍历spans
        for (URLSpan span : spans) {
            spannable.setSpan(new MyURLSpan(span.getURL(), mActivityFrame), html.getSpanStart(span), html.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMessage.setText(spannable);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonOne = v.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Agreeing here ticks the agreement line just as a plain tap would, so later
                // get-code taps skip this dialog.
                tvYinSi.setTag("1");
                tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                // The number is read again from the field rather than the one confirmed earlier,
                // so an edit made while the dialogs were open is what gets sent.
                startRequestCode(etPhone.getText().toString());
            }
        });

        TextView buttonTwo = v.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; the tag stays "0" and no code is requested.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}

/*
 * Robolectric tests for the profile screen. They cover server data and a change of sex, binding a
 * phone by SMS code for a user without one, and the two-step account cancellation. A last test
 * covers the personal information list under 关于. Checks read the stored user back from SERVER
 * through onServer, so they compare what the server holds, not only what the screen shows.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpLogin;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.PreferencesUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue 3, jobs 3–6: the profile, binding a phone by code, cancelling the account, the personal info list. */
public class ProfileTest extends AppTestBase {

    /**
     * Parses the server's JSON for this openId into ModelUserInfo with Gson.
     */
    static ModelUserInfo onServer(String openId) {
        return new Gson().fromJson(SERVER.userInfo(openId), ModelUserInfo.class);
    }

    /** Logs in a server user that has no phone (as after a first WeChat or QQ login). */
    static String loggedInWithoutPhone() {
        // Saves the server user as the last login and runs HttpLogin without a callback; idle lets
        // it finish before the openId is returned.
        String openId = SERVER.userWithoutPhone();
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putString("lastLoginOpenId", openId);
        HttpLogin.runTask(null);
        idle();
        return openId;
    }

    @Test
    public void profile_showsServerData_andChangesSex() throws Exception {
        String phone = "13930000303";
        ModelUserInfo user = loggedIn(phone);
        freshProcess(); // a restart: the app knows only what it saved, not the phone or the number
        ActivityMyUserInfo profile = launch(ActivityMyUserInfo.class);
        List<String> shown = texts(profile.getWindow().getDecorView());
        // The phone and 已绑定 must show and the bind entry must not, so after the restart the
        // profile took the phone from the server.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(user.getNickName(), user.getMsNumber(), phone, "男", "已绑定")));
        assertFalse(shown.contains("绑定手机号"));

        profile.findViewById(R.id.llSex).performClick();
        idle();
        // Choosing 女 must change the label, set sex 1 on the server and leave the nickname as it
        // was.
        click(dialog().getWindow().getDecorView(), "女");
        assertEquals("女", ((TextView) profile.findViewById(R.id.tvSex)).getText().toString());
        ModelUserInfo saved = onServer(user.getOpenId());
        assertEquals(1, saved.getSex());
        assertEquals(user.getNickName(), saved.getNickName());
    }

    @Test
    public void bindPhoneByCode_whenOneTapCannotRun_profileShowsThePhone() {
        String phone = "13930000304";
        String openId = loggedInWithoutPhone();
        // The controller is kept to pause the profile while the bind screen is on top and resume
        // it later; the resume is where the new phone must appear.
        ActivityController<ActivityMyUserInfo> controller = Robolectric.buildActivity(ActivityMyUserInfo.class).setup();
        idle();
        ActivityMyUserInfo profile = controller.get();
        click(profile.getWindow().getDecorView(), "绑定手机号");
        controller.pause();
        ActivityBindPhone bind = next(profile, ActivityBindPhone.class);
        View root = bind.getWindow().getDecorView();
        ((EditText) bind.findViewById(R.id.etPhone)).setText(phone);
        click(root, "获取验证码");
        String code = SERVER.smsCode(phone);
        EditText etCode = bind.findViewById(R.id.etCode);
        // Same wrong-code choice as in LoginTest: whichever of "111111" and "000000" differs from
        // the real code.
        etCode.setText(code.equals("000000") ? "111111" : "000000");
        click(root, "绑定");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("验证码错误，请重新输入"));
        click(dialog().getWindow().getDecorView(), "知道了");

        etCode.setText(code);
        click(root, "绑定");
        assertTrue(bind.isFinishing());
        assertEquals(phone, onServer(openId).getPhoneNum());
        controller.resume();
        idle();
        List<String> shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(phone) && shown.contains("已绑定") && !shown.contains("绑定手机号"));
    }

    @Test
    public void cancelAccount_onlyWhenConfirmed_filesApplicationAndClosesProfile() {
        String openId = loggedIn("13930000305").getOpenId();
        ActivityMyUserInfo profile = launch(ActivityMyUserInfo.class);
        profile.findViewById(R.id.llCancelAccount).performClick();
        idle();
        // The profile starts cancellation for a result; the test launches that intent itself and
        // later returns the cancel screen's result code by hand.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        ActivityCancelAccount cancel = launch(ActivityCancelAccount.class, started.intent);
        View root = cancel.getWindow().getDecorView();

        click(root, "申请注销");
        // 点错了 must close the dialog without filing an application on the server.
        click(dialog().getWindow().getDecorView(), "点错了");
        assertFalse(SERVER.cancelApplied(openId));

        click(root, "申请注销");
        click(dialog().getWindow().getDecorView(), "确定注销");
        assertTrue(SERVER.cancelApplied(openId));
        assertEquals("注销申请已提交，账号将在15天内注销", toast());
        assertTrue(cancel.isFinishing());
        // Delivering the cancel screen's result must close the profile as well.
        shadowOf(profile).receiveResult(started.intent, shadowOf(cancel).getResultCode(), null);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void personInfoList_showsTheAccountFromTheServer() {
        String phone = "13930000306";
        ModelUserInfo user = loggedIn(phone);
        ActivityMore more = tab(mainScreen(), 1);
        click(more.getWindow().getDecorView(), "关于");
        ActivityAbout about = next(more, ActivityAbout.class);
        tapRow(about.findViewById(R.id.listView), "个人信息收集清单");
        ActivityPersonInfo list = next(about, ActivityPersonInfo.class);
        tapRow(list.findViewById(R.id.listView), "用户帐号相关信息");
        ActivityPersonInfoDetail detail = next(list, ActivityPersonInfoDetail.class);
        String text = ((TextView) detail.findViewById(R.id.tvDetail)).getText().toString();
        // The detail must contain the nickname, account number and phone, and no field printed as
        // "null".
        assertTrue(text, text.contains("昵称：" + user.getNickName()) && text.contains("帐号：" + user.getMsNumber())
                && text.contains("手机号：" + phone) && !text.contains("null"));
    }
}

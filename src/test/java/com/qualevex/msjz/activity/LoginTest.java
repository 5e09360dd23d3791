/*
 * Robolectric tests for phone login and logout. The SMS flow is opened from the 我的 tab and covers
 * the number check, the confirm and consent dialogs, the countdown and the wrong-code dialog.
 * Logout is followed by a quick login as the last phone, which must wait for the privacy consent.
 * Results are checked through AccountManager and SERVER.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.manager.AccountManager;

import org.junit.Test;

/** Issue 3, jobs 1–3: SMS login, log out, quick login as the last phone. */
public class LoginTest extends AppTestBase {
    /**
     * Reads the nickname label on 我的; with nobody logged in it shows "未登录".
     */
    static String shownName(ActivityMore more) {
        return ((TextView) more.findViewById(R.id.tvNickName)).getText().toString();
    }

    /** Opens 我的资料 from 我的 (a login screen when logged out) and returns what it started. */
    static <T extends android.app.Activity> T openUserInfo(ActivityMore more, Class<T> expected) {
        // The idle lets the click's start settle before next reads the activity started from more.
        more.findViewById(R.id.llUserInfo).performClick();
        idle();
        return next(more, expected);
    }

    @Test
    public void smsLogin_refusesWrongNumberAndCode_thenShowsUserOnMine() {
        String phone = "13930000301";
        ActivityMainTab main = mainScreen();
        ActivityLoginByPhone login = openUserInfo(tab(main, 1), ActivityLoginByPhone.class);
        View root = login.getWindow().getDecorView();
        EditText etPhone = login.findViewById(R.id.etPhone);

        // A ten-digit number must be refused on the client: the toast shows and the server holds
        // no code for it.
        etPhone.setText("1393000030");
        click(root, "获取验证码");
        assertEquals("请输入正确的手机号", toast());
        assertNull(SERVER.smsCode("1393000030"));

        etPhone.setText(phone);
        click(root, "获取验证码");
        click(dialog().getWindow().getDecorView(), "检查好了");
        click(dialog().getWindow().getDecorView(), "同意并继续"); // consent not ticked yet
        String code = SERVER.smsCode(phone);
        // A sent code turns the button into a 120-second countdown.
        assertEquals("120s", ((TextView) login.findViewById(R.id.tvGetCode)).getText().toString());

        EditText etCode = login.findViewById(R.id.etCode);
        // Chooses a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        etCode.setText(code.equals("000000") ? "111111" : "000000");
        click(root, "登录");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("验证码错误，请重新输入"));
        click(dialog().getWindow().getDecorView(), "知道了");

        etCode.setText(code);
        click(root, "登录");
        assertTrue(login.isFinishing());
        // Switching to tab 0 and back makes 我的 show the new user.
        tab(main, 0);
        assertEquals(AccountManager.getInstance().getUserInfo().getNickName(), shownName(tab(main, 1)));
        assertEquals(SERVER.userFor(phone), AccountManager.getInstance().getUserInfo().getOpenId());
    }

    @Test
    public void logout_thenQuickLoginAsLastPhone_asksConsentFirst() {
        String phone = "13930000302";
        String openId = loggedIn(phone).getOpenId();
        ActivityMainTab main = mainScreen();
        ActivityMyUserInfo profile = openUserInfo(tab(main, 1), ActivityMyUserInfo.class);
        click(profile.getWindow().getDecorView(), "退出登录");
        click(dialog().getWindow().getDecorView(), "确定");
        assertTrue(profile.isFinishing());
        tab(main, 0);
        ActivityMore more = tab(main, 1);
        assertEquals("未登录", shownName(more));

        ActivityLogin login = openUserInfo(more, ActivityLogin.class);
        View root = login.getWindow().getDecorView();
        // The button text includes the last phone. Cancelling the consent dialog that it opens
        // must leave no user.
        click(root, "手机号" + phone + "快速登录");
        click(dialog().getWindow().getDecorView(), "取消");
        assertNull(AccountManager.getInstance().getUserInfo());

        // Once the privacy view is ticked, the same button logs in directly as the earlier openId.
        login.findViewById(R.id.tvYinSi).performClick();
        click(root, "手机号" + phone + "快速登录");
        assertTrue(login.isFinishing());
        assertEquals(openId, AccountManager.getInstance().getUserInfo().getOpenId());
    }
}

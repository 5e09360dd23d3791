/*
 * Checks four sign-in paths by reading the current user through user(), which gives the
 * AccountManager singleton's stored user, or null when nobody is logged in. One-tap login and
 * binding get their phone number from the msjz.simPhone system property set before the flow
 * starts. WeChat login is played by taking the intent the app started and launching
 * WXEntryActivity with it. QQ login is offered only while the server config qqLogin is "1".
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 4: one-tap number login and bind, WeChat login, QQ login (each ends in trueLogin or the server). */
public class SignInTest extends AppTestBase {
    private static ModelUserInfo user() {
        return AccountManager.getInstance().getUserInfo();
    }

    @Test
    public void oneTapLogin_logsInThePhonesNumber() throws Exception {
        String phone = "13940000401";
        System.setProperty("msjz.simPhone", phone);
        ActivityMainTab main = mainScreen();
        // Tapping the user area of the Mine tab while logged out starts one-tap login; the login
        // finishes asynchronously, hence the wait.
        tab(main, 1).findViewById(R.id.llUserInfo).performClick();
        waitUntil(() -> user() != null);
        // The logged-in open id must be the one the server gives for that phone.
        assertEquals(SERVER.userFor(phone), user().getOpenId());
        // Leaving the Mine tab and coming back is what makes it show the new user's name.
        tab(main, 0);
        assertEquals(user().getNickName(), LoginTest.shownName(tab(main, 1)));
    }

    @Test
    public void oneTapBind_bindsThePhonesNumber_profileShowsIt() throws Exception {
        String phone = "13940000402";
        System.setProperty("msjz.simPhone", phone);
        // The user starts logged in with no phone, so the profile offers 绑定手机号.
        String openId = ProfileTest.loggedInWithoutPhone();
        // A controller is used so the profile's pause and resume can be driven by hand around the
        // bind.
        ActivityController<ActivityMyUserInfo> controller = Robolectric.buildActivity(ActivityMyUserInfo.class).setup();
        idle();
        ActivityMyUserInfo profile = controller.get();
        click(profile.getWindow().getDecorView(), "绑定手机号");
        controller.pause(); // under the one-tap page
        // The bind is confirmed on the server record, not in the UI.
        waitUntil(() -> phone.equals(ProfileTest.onServer(openId).getPhoneNum()));
        // Only after resuming must the profile show the number and drop the bind entry.
        controller.resume();
        idle();
        List<String> shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(phone) && !shown.contains("绑定手机号"));
    }

    @Test
    public void weiXinLogin_fromOtherWays_logsInTheWeiXinUser() {
        ActivityMainTab main = mainScreen();
        ActivityMore more = tab(main, 1);
        ActivityLoginByPhone login = LoginTest.openUserInfo(more, ActivityLoginByPhone.class);
        click(login.getWindow().getDecorView(), "其他方式登录");
        click(dialog().getWindow().getDecorView(), "微信登录");
        // The WeChat request is the next activity started from the application; launching
        // WXEntryActivity with it plays WeChat's reply.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = launch(WXEntryActivity.class, wx);
        assertTrue(entry.isFinishing());
        assertFalse(dialog().isShowing()); // 正在登录
        assertTrue(user().getWeiXinId().length() > 0);
        assertTrue(user().getNickName().startsWith("微信用户"));
        assertEquals(user().getNickName(), LoginTest.shownName(more));
    }

    @Test
    public void weiXinLogin_profileRequestFails_saysSoAndClosesTheProgress() {
        ActivityLoginByPhone login = LoginTest.openUserInfo(tab(mainScreen(), 1), ActivityLoginByPhone.class);
        click(login.getWindow().getDecorView(), "其他方式登录");
        click(dialog().getWindow().getDecorView(), "微信登录");
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<Runnable> requests = new ArrayList<>();
        // AsyncTasks are queued in this list instead of run, so each request runs only when the
        // test calls run(), in the order they were queued.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        launch(WXEntryActivity.class, wx);
        requests.remove(0).run(); // the token
        idle();
        // The network is dropped only after the token step, so only the user-info request fails.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        requests.remove(0).run(); // the user info: an error body
        idle();
        assertTrue(toast().startsWith("登录失败"));
        assertFalse(dialog().isShowing()); // 正在登录
        // A failed login leaves no user stored.
        assertNull(user());
    }

    @Test
    public void qqLogin_whenConfigured_logsInTheQQUser() {
        // QQ login is switched on for this test only; the finally block sets it back to "0" even
        // when an assertion fails.
        SERVER.setConfig("qqLogin", "1");
        try {
            ActivityMore more = tab(mainScreen(), 1);
            ActivityLoginByPhone login = LoginTest.openUserInfo(more, ActivityLoginByPhone.class);
            // QQ login needs no relayed intent: the login screen closes itself once the user is
            // stored.
            click(login.getWindow().getDecorView(), "QQ登录");
            assertTrue(login.isFinishing());
            assertFalse(dialog().isShowing()); // 正在登录
            assertTrue(user().getQqId().length() > 0);
            assertTrue(user().getNickName().startsWith("QQ用户"));
            assertEquals(user().getNickName(), LoginTest.shownName(more));
        } finally {
            SERVER.setConfig("qqLogin", "0");
        }
    }
}

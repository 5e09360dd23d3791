/*
 * Robolectric tests for the 我的 area: the personal center's share and rating intents, the knowledge
 * page, and the about screen with its policy pages and update check. They also cover the update
 * offered at start. An offer is set on SERVER by offerUpdate and withdrawn after every test by
 * noUpdate, so a check that expects no offer relies on that reset. Pages are checked either by
 * fetching the URL the WebView last loaded or by reading the HTML passed to loadDataWithBaseURL.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs of 我的: personal center, knowledge page, about with its pages and update check, update at start. */
public class MineTest extends AppTestBase {
    /**
     * updateNow expects the DownloadManager request to carry exactly this URL.
     */
    private static final String APK = SERVER.baseUrl() + "/msjz-1.0.6.apk";

    @After
    public void noUpdate() {
        // Runs after every test, so one test's offer can't reach the next;
        // about_versionPagesAndUpdateCheck expects "没发现新版本" before it calls offerUpdate.
        SERVER.setUpdate(0, "", "", 0, "");
    }

    private static void offerUpdate() {
        // Size 5 * 1024 * 1024 = 5242880 bytes, shown as "5.00M"; the notes hold a newline and
        // quotes to check that they are displayed unchanged.
        SERVER.setUpdate(10006, "1.0.6", APK, 5 * 1024 * 1024, "修复若干问题\n新增\"数据统计\"");
    }

    private static WebView web(ActivityYinSi page) {
        return page.findViewById(R.id.webView);
    }

    /** What the server answers, with 200, to the URL the page loads. */
    private static String served(ActivityYinSi page) throws IOException {
        // Takes the URL the shadow WebView recorded and fetches it directly, requiring status 200,
        // then decodes the body as UTF-8.
        URL url = new URL(shadowOf(web(page)).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The dialog shows the offer; 立即更新 queues the APK with the system DownloadManager. */
    private static void updateNow(Dialog dialog) {
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains("最新版本:1.0.6\n新版本大小:5.00M\n\n更新内容\n修复若干问题\n新增\"数据统计\""));
        click(dialog.getWindow().getDecorView(), "立即更新");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued on the shadow DownloadManager.
        assertEquals(APK, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals("已加入下载", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void personalCenter_showsUser_sharesAndRates() {
        ActivityMainTab main = mainScreen();
        ActivityMore more = tab(main, 1);
        assertTrue(texts(more.findViewById(R.id.llUserInfo)).contains("未登录"));

        String nick = loggedIn("13907000001").getNickName();
        // Switching tabs makes 我的 show the logged-in nickname.
        tab(main, 0);
        tab(main, 1);
        assertTrue(texts(more.findViewById(R.id.llUserInfo)).contains(nick));

        click(more.getWindow().getDecorView(), "分享给好友");
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.qualevex.msjz"));

        click(more.getWindow().getDecorView(), "给个好评");
        assertEquals("market://details?id=com.qualevex.msjz",
                shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void knowledgePage_loadsItsUrl() throws IOException {
        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivMjzs).performClick();
        ActivityYinSi page = next(home, ActivityYinSi.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains("麻将知识"));
        assertTrue(served(page).contains("<title>麻将知识</title>"));
    }

    @Test
    public void about_versionPagesAndUpdateCheck() throws IOException {
        ActivityMore more = tab(mainScreen(), 1);
        click(more.getWindow().getDecorView(), "关于");
        ActivityAbout about = next(more, ActivityAbout.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("当前版本:1.0.5,upgrade"));

        tapRow(about.findViewById(R.id.listView), "隐私政策");
        assertTrue(served(next(about, ActivityYinSi.class)).contains("<title>隐私政策</title>"));
        tapRow(about.findViewById(R.id.listView), "服务协议");
        // The service agreement and the third-party list arrive as inline HTML, so their data is
        // read rather than fetched.
        String xieyi = shadowOf(web(next(about, ActivityYinSi.class))).getLastLoadDataWithBaseURL().data;
        assertTrue(xieyi.contains("服务协议"));
        tapRow(about.findViewById(R.id.listView), "第三方信息共享清单");
        String list = shadowOf(web(next(about, ActivityYinSi.class))).getLastLoadDataWithBaseURL().data;
        assertTrue(list.contains("七牛云存储SDK") && list.contains("号码认证SDK"));
        // Two SDK names must appear and two introductory phrases must not.
        assertFalse(list.contains("为实现部分功能") || list.contains("2、我们合作的第三方SDK"));

        tapRow(about.findViewById(R.id.listView), "检查更新");
        assertEquals("没发现新版本", toast());
        offerUpdate();
        tapRow(about.findViewById(R.id.listView), "检查更新");
        updateNow(dialog());

        // Offline the request answers with an error and no list: the page stays blank.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(about.findViewById(R.id.listView), "第三方信息共享清单");
        list = shadowOf(web(next(about, ActivityYinSi.class))).getLastLoadDataWithBaseURL().data;
        assertFalse(list.contains("网络错误") || list.contains("SDK"));
    }

    @Test
    public void start_offersUpdateWhenServerHasOne() {
        // The offer is set before the main screen is built, so the check at start finds it.
        offerUpdate();
        mainScreen();
        updateNow(dialog());
    }
}

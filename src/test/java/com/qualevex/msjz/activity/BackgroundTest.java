/*
 * Robolectric checks of what the app does by itself around startup. The online config must hold
 * the kpMinute value after the main screen opens. It must be filled again by the outside-start
 * activity after its preferences are cleared. A crash on a plain thread must be logged, still
 * reach the earlier default handler, and be uploaded to SERVER at the next start. Back on the main
 * screen must ask before leaving.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.util.ConstantsUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job: work done in the background at start (online config, crash log), the outside start, back on the main screen. */
public class BackgroundTest extends AppTestBase {

    private static String kpMinute() {
        return OnlineConfigManager.getConfigParams(RuntimeEnvironment.getApplication(), "kpMinute");
    }

    @Test
    public void start_keepsOnlineConfig_outsideStartRefreshesItAndCloses() {
        mainScreen();
        assertEquals("14400", kpMinute());

        // The preferences are cleared with a synchronous commit before the outside start, so the
        // later "14400" can only come from a fresh fetch by that activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE)
                .edit().clear().commit();
        ActivityFromOutAppStart outside = launch(ActivityFromOutAppStart.class);
        assertTrue(outside.isFinishing());
        assertEquals("14400", kpMinute());
    }

    @Test
    public void crashOnAThread_isLoggedAndSentAtNextStart() throws Exception {
        // The earlier handler is restored in finally, so the handler set up by initAfterAgree
        // can't reach later tests even if join throws.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        File log = new File(ConstantsUtil.LOG_DIR + "crashLog.txt");
        Throwable[] handedOn = new Throwable[1];
        try {
            // This catcher is installed before initAfterAgree so the app's handler finds it;
            // handedOn[0] then proves the crash was passed on.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            agreedBefore();
            MyApp.mInstance.initAfterAgree();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("统计 100% & a+b=c");
            });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(log.exists());
        assertTrue(handedOn[0] instanceof IllegalStateException); // the app closes as before

        // Counting uploads first lets the check read the new entry at index before, past logs sent
        // by earlier tests.
        int before = SERVER.crashLogs().size();
        mainScreen();
        // The upload is asynchronous, so the test waits for both a new entry and the deleted local
        // file.
        waitUntil(() -> SERVER.crashLogs().size() > before && !log.exists());
        String sent = SERVER.crashLogs().get(before);
        assertTrue(sent, sent.startsWith("10005;java.lang.IllegalStateException: 统计 100% & a+b=c"));
    }

    @Test
    public void backOnMainScreen_asksBeforeLeaving() {
        ActivityMainTab main = mainScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(60);
        Dialog ask = dialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您确定要退出吗？"));
        // 取消 must dismiss the dialog and leave the main activity running.
        click(ask.getWindow().getDecorView(), "取消");
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }
}

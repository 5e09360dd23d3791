/*
 * Covers the first launch: the splash screen shows a privacy consent dialog. Agreeing stores the
 * consent and, after a delay, opens the main screen with its two tabs. Declining once brings up a
 * second dialog, and declining that too ends the process without storing consent.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.widget.TabHost;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.util.BusinessUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Job 1: splash, privacy consent, the main screen with its two tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunch_agree_opensMainTabsWithHomeAndMine() {
        ActivityLoading loading = launchFromLauncher();
        Dialog consent = dialog();
        assertTrue(consent.isShowing());
        assertTrue(texts(consent.getWindow().getDecorView()).toString().contains("《隐私政策》"));

        click(consent.getWindow().getDecorView(), "同意");
        assertTrue(BusinessUtil.isAgreePrivacy());
        // The main screen starts only after a delay, so the clock is advanced 600 ms before it is
        // looked for.
        idleFor(600);

        ActivityMainTab main = next(loading, ActivityMainTab.class);
        // No second start is queued, so the main screen is opened once.
        assertNull(shadowOf(loading).getNextStartedActivity()); // started once
        TabHost host = main.getTabHost();
        assertEquals(2, host.getTabWidget().getChildCount());
        List<String> tabs = texts(host.getTabWidget());
        assertEquals("[首页, 我的]", tabs.toString());

        ActivityHome home = tab(main, 0);
        // Each of the six home entries must have a click listener.
        for (int id : new int[] {R.id.ivMjzs, R.id.ivMygl, R.id.ivJyzj, R.id.ivLjjz, R.id.ivSjtj, R.id.ivWishWall}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }

        ActivityMore more = tab(main, 1);
        assertTrue(texts(more.getWindow().getDecorView()).contains("个人中心"));
    }

    @Test
    public void decliningTwice_showsSecondDialogThenExits() {
        launchFromLauncher();
        Dialog consent = dialog();
        click(consent.getWindow().getDecorView(), "不同意");
        assertFalse(consent.isShowing());

        Dialog second = dialog();
        // The second question is a new dialog, not the first one shown again.
        assertTrue(second != consent && second.isShowing());
        click(second.getWindow().getDecorView(), "不同意并退出");
        // ShadowProcess only records the kill of the app's own pid, so the test can still check
        // afterwards that no consent was stored.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(BusinessUtil.isAgreePrivacy());
    }
}

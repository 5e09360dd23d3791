package com.qualevex.msjz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevex.msjz.activity.ActivityLoading;
import com.qualevex.msjz.activity.ActivityMainTab;
import com.qualevex.msjz.asynctask.HttpLogin;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelFunction;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.server.StandInServer;
import com.qualevex.msjz.util.PreferencesUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in server. All tests share this one
 * configuration, so they share one sandbox and one server (ConstantsUtil reads the address once).
 * App requests run inline on the main thread; the app's singletons are cleared before each test,
 * as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.RoboLocalActivityManager.class})
public abstract class AppTestBase {
    // Static, so it starts once per JVM and its address stays the same for every test, as
    // ConstantsUtil reading it once requires.
    protected static final StandInServer SERVER = StandInServer.start(0);

    // Names resolve under com.qualevex.msjz. A singleton missing from this list keeps its state
    // from one test into the next.
    private static final String[] SINGLETONS = {"manager.GlobalManager", "manager.OnlineConfigManager",
            "manager.AccountManager", "manager.NetworkManager", "manager.PhoneLoginManager",
            "manager.AsyncImageLoadManager", "util.PreferencesUtil", "util.PreferencesRPUtil",
            "downloadapp.DownloadApkManager", "imageselect.LocalSmallImageLoadManager",
            "imageselect.LocalBigImageLoadManager"};

    @Before
    public void freshProcess() throws Exception {
        System.setProperty("msjz.server", SERVER.baseUrl());
        // A phone without a SIM number for the one-tap sign-in, unless a test gives it one.
        System.clearProperty("msjz.simPhone");
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.qualevex.msjz." + name);
            for (Field f : c.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared. Other static state,
                // such as BusinessUtil.fragmentActivities, needs its own reset below.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.qualevex.msjz.util.BusinessUtil.fragmentActivities.clear();
        // AsyncTasks then run on the calling thread, so one idle() covers both a request and its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void restoreExecutor() {
        // Null puts back Robolectric's default executor, so the override does not reach tests
        // outside this base.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** The user has agreed to the privacy policy before, as after an earlier start. */
    protected static void agreedBefore() {
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putInt("privacyPrompt", 1);
    }

    /** Logs in the user with this phone (made on the server when new) through the app's quick login. */
    protected static ModelUserInfo loggedIn(String phone) {
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // The quick login reads these saved values; SERVER.userFor also creates the user for a new
        // phone.
        prefs.putString("lastLoginOpenId", SERVER.userFor(phone));
        prefs.putString("lastLoginPhone", phone);
        HttpLogin.runTask(null);
        // Lets the login reply land before the user info is read.
        idle();
        return AccountManager.getInstance().getUserInfo();
    }

    /** The main screen of a user who agreed to the privacy policy before. */
    protected static ActivityMainTab mainScreen() {
        agreedBefore();
        return launch(ActivityMainTab.class);
    }

    /** Switches the main screen to tab 0 (首页) or 1 (我的) and returns that tab's activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(ActivityMainTab main, int index) {
        // The first selection of a tab starts its activity through RoboLocalActivityManager; idle
        // then lets its requests answer.
        main.getTabHost().setCurrentTab(index);
        idle();
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Runs what is due on the main looper, with the requests the app starts meanwhile. */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets delayed posts run, e.g. the splash screen's jump. */
    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits for work on other threads (stand-in SDK callbacks) that posts to the main looper. */
    protected static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 seconds. Each round runs the main looper so callbacks
        // posted from other threads can run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!done.getAsBoolean()) {
            fail("timed out");
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() drives create, start, postCreate, resume and visible; idle then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Launches the app as a tap on the launcher icon does. */
    protected static ActivityLoading launchFromLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActivityLoading.class);
        return launch(ActivityLoading.class, intent);
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // A wrong target fails here, before it would be launched under the expected class.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(expected, intent);
    }

    /** Hands the result {@code callee} set back to {@code caller}, as the system does when it finishes. */
    protected static void returnResult(Activity caller, Activity callee) {
        // The callee must have called finish(). Its result code and data come from its shadow.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(ListView list, int position) {
        // No view is passed, so item click listeners that read their view argument get null.
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps the row of a ModelFunction list (about, personal info) with this name. */
    protected static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Every row must be a ModelFunction, or the cast throws.
            if (((ModelFunction) list.getItemAtPosition(i)).getName().equals(name)) {
                tap(list, i);
                return;
            }
        }
        fail("no row " + name);
    }

    protected static Dialog dialog() {
        // The last dialog made in the sandbox, possibly already dismissed; null when none was
        // made.
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts the activity's window shows, in order. */
    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    /** The texts of the visible views under {@code root}, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, even children that are themselves
        // marked visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Clicks the visible view showing exactly {@code text}. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        // On failure the message lists every visible text, to show what was there instead.
        assertNotNull("no view shows " + text + " in " + texts(root), v);
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly. The search is depth-first, so the first match in view
        // order wins when several views show the same text.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Sets up the application process and tracks whether any activity is on screen. MultiDex is
 * installed before onCreate. onCreate stores the static instance and app name, then initAfterAgree
 * does the rest only once privacy is accepted: it saves first-run values to preferences, chains a
 * crash handler, starts the OAID lookup, initialises SoLoader and registers lifecycle callbacks.
 * Those callbacks count started activities, so a move from 0 to 1 marks the app as foreground and
 * a move from 1 to 0 marks it as background. When the app comes to the foreground, an activity
 * that is not one of the known frame types is reported through HttpAddAppEventTask and then
 * finished.
 */
package com.qualevex.msjz.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.soloader.SoLoader;
import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityFragmentFrame;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.activity.ActivityTabFrame;
import com.qualevex.msjz.activity.ActivityYinSi;
import com.qualevex.msjz.asynctask.HttpAddAppEventTask;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.LogUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.MiitHelper;
import com.qualevex.msjz.util.PackageUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class MyApp extends MultiDexApplication{
    /**
     * Number of activities that have started and not yet stopped; 0 means no activity is visible.
     */
    private int mCount = 0;
    /**
     * Set in onCreate before initAfterAgree runs, because the crash handler and static request
     * helpers such as HttpAddAppEventTask read it.
     */
    public static MyApp mInstance;
    public static String appName;
    public boolean isAppBackground;
    private String installDate;
    private Long installTime;
    /**
     * Time in milliseconds when the app last went to the background; initAfterAgree sets it to the
     * current time, so the first foreground gap is measured from startup.
     */
    private long lastEnterBackgroundTime;
    private MiitHelper mMiitHelper;

    public void onCreate() {
        super.onCreate();

        // Once privacy is accepted, a process whose name is not the package name stops here;
        // before acceptance every process continues, and initAfterAgree then returns early by
        // itself.
        if (BusinessUtil.isAgreePrivacy(this)){
            if (!shouldInit()) {
                return;
            }
        }
        mInstance = this;
        appName = getResources().getString(R.string.app_name);

        //关闭Android P Dialog的检查
        closeAndroidPDialog();

        initAfterAgree();
    }

    /**
     * Captures the old default handler before replacing it so a crash still reaches it after the
     * log line "<verCode>;<stack trace>" is written to LogUtil and to crashLog.txt under LOG_DIR.
     */
    private void catchException(){
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String log = MethodsUtil.getStackTrace(e);
                log = PackageUtil.getVerCode(mInstance) + ";" + log;
                LogUtil.writeLog("crash", "crash:" + log);
                FileUtil.writeToFile(ConstantsUtil.LOG_DIR + "crashLog.txt", log, false);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Returns true for the main process, and also when the process name cannot be found (null or
     * empty), so a failed lookup does not skip setup.
     */
    private boolean shouldInit() {
        String packageName = getPackageName();
        String processName = MethodsUtil.getProcessName();
        return processName == null || processName.length() == 0 || processName.equals(packageName);
    }

    /**
     * attachBaseContext runs before onCreate, so the extra dex files are loaded before any code in
     * onCreate needs their classes.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //在attachBaseContext中调用MultiDex.install(this)，表示支持MultiDex。
        MultiDex.install(this);
    }

    private void closeAndroidPDialog(){
        // Both blocks use reflection on framework internals; each has its own try so that a
        // failure in the first does not skip the second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Marks mHiddenApiWarningShown as true on the current ActivityThread, so the framework
            // treats the warning as already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once until privacy is accepted; onCreate calls it, and because it is public it
     * can also be called later.
     */
    public void initAfterAgree(){
        if (!BusinessUtil.isAgreePrivacy()){
            return;
        }
        installDate = PreferencesUtil.getInstance(this).getString("installDate");
        // An empty string means no date was stored yet, so today's date is saved as yyyy-MM-dd
        // only on the first run.
        if (installDate.length() == 0){
            installDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            PreferencesUtil.getInstance(this).putString("installDate", installDate);
        }
        installTime = PreferencesUtil.getInstance(this).getLong("installTime");
        // A stored value of 0 means the time is missing, so the current time in milliseconds is
        // written once; the field keeps the value it read.
        if (installTime == 0){
            PreferencesUtil.getInstance(this).putLong("installTime", System.currentTimeMillis());
        }

        // The crash handler is installed only after consent, so crashes before this point reach
        // the default handler alone.
        catchException();

        // 获取 oaid
        initOAID();

        //只调用一次init方法
        SoLoader.init(this, false);

        registerLifecycle();
        lastEnterBackgroundTime = System.currentTimeMillis();
    }

    private void initOAID() {
        // Skipped below Lollipop and whenever a miitOaid value is already stored; MiitHelper is
        // created with a null argument and its lookup is started.
        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) return;
        //第一次启动，初始化oaid
        if (PreferencesUtil.getInstance(mInstance).getString("miitOaid").length() > 0) return;
        mMiitHelper = new MiitHelper(null);
        mMiitHelper.getDeviceIds(this);
    }

    private void registerLifecycle(){
        // Lifecycle callbacks exist only from API 14, so on older systems the foreground and
        // background tracking never runs.
        if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            /* 第一个activity启动的时候，mCount=0+1=1
               第二个activity启动的时候，mCount=1+1=2
               ..........
               最后一个activity启动的时候，mCount=n，n-1个activity已经调用了onActivityStopped
            */
            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1, goes on), B starts (2, returns here), A stops (1), B stops
                // (0, background).
                mCount ++;
                if (mCount != 1) return;//说明app已经在前台运行

                isAppBackground = false;
                // The foreground flag is updated even without consent; only the reporting and
                // timing steps below need consent.
                if (!BusinessUtil.isAgreePrivacy()) return;

                // The app's frame activities and ActivityYinSi go straight to the timing checks,
                // and so does the named AssistActivity; any other activity that brings the app to
                // the foreground is reported and finished, and the method returns.
                if (activity instanceof ActivityFrame
                        || activity instanceof ActivityFragmentFrame
                        || activity instanceof ActivityTabFrame
                        || activity instanceof ActivityYinSi){
                }
                else {
                    String className = activity.getClass().getName();
                    if (className.equals("com.tencent.connect.common.AssistActivity")){
                    }
                    else {
                        Activity topActivity = BusinessUtil.getTopActivity();
                        // Falls back to the top fragment activity when no top activity is found or
                        // the one found is finishing.
                        if (topActivity == null || topActivity.isFinishing()){
                            topActivity = BusinessUtil.getTopFragmentActivity();
                        }
                        String topActivityName = "";
                        if (topActivity != null){
                            topActivityName = topActivity.getClass().getName();
                        }
                        // The event name is "className,topActivityName", or only className when no
                        // top activity name was found.
                        HttpAddAppEventTask.runTaskAlways( topActivityName.length() > 0 ? className + "," + topActivityName : className);
                        activity.finish();
                        return;
                    }
                }

                long delta = System.currentTimeMillis() - lastEnterBackgroundTime;
                // Logged in minutes, for example a delta of 90000 ms prints 1.5.
                LogUtil.writeLog("GdtUtil", "lastEnterBackgroundTime=" + (delta / 60.0 / 1000.0) );
                // This branch runs after at least 60000 ms in the background, or when the clock
                // went backwards and the delta is negative.
                if (delta >= 60 * 1000 || delta < 0){
                    long lastShowKpTime = PreferencesUtil.getInstance(mInstance).getLong("lastKpShowTime");
                    delta = System.currentTimeMillis() - lastShowKpTime;
                    LogUtil.writeLog("GdtUtil", "lastShowKpTime=" + ( delta / 60.0 / 1000.0) );
                    // Returns if lastKpShowTime is under 600000 ms old; for example a value stored
                    // 5 minutes ago gives 300000, which is below the limit.
                    if (delta < 600 * 1000 && delta >= 0){
                        return;
                    }

                    if (GlobalManager.getInstance().getFromOutAppIntent() != null){
                        return;
                    }

                    if (activity != null){
                        if (activity.isFinishing()){
                            return;
                        }
                    }

                }

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mCount --;
                // Only the stop that brings the count to 0 goes on; without consent the background
                // time is not updated and keeps its last value.
                if (mCount != 0) return;//说明app已经在后台运行

                isAppBackground = true;
                if (!BusinessUtil.isAgreePrivacy()) return;
                lastEnterBackgroundTime = System.currentTimeMillis();
            }
        });
    }

}

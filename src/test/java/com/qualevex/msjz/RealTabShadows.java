package com.qualevex.msjz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 4.18.1's built-in ShadowTabActivity / ShadowTabHost / ShadowTabSpec fake the tab machinery:
 * getTabHost() returns a new TabHost that is not the one in the layout, addTab only records the spec, and
 * an Intent tab content is never started. The real LocalActivityManager path cannot run either
 * (ActivityThread.performLaunchActivity is not supported under Robolectric).
 *
 * <p>Use {@code @Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
 * RealTabShadows.RealTabSpec.class, RealTabShadows.RoboLocalActivityManager.class})}: the first three are empty,
 * so the real TabActivity/TabHost/TabSpec code runs; the fourth starts tab content activities with
 * Robolectric's ActivityController (parent = the TabActivity) and forwards the host's lifecycle to them.
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @Implements(LocalActivityManager.class)
    public static class RoboLocalActivityManager {
        @RealObject private LocalActivityManager realObject;
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // Each id is built once and kept, so switching back to a tab resumes the same activity
            // and does not recreate it.
            ActivityController<? extends Activity> controller = children.get(id);
            if (controller == null) {
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                controller = Robolectric.buildActivity(cls, intent);
                // The child's getParent() then returns the TabActivity that holds the tabs.
                shadowOf(controller.get()).setParent(ReflectionHelpers.<Activity>getField(realObject, "mParent"));
                // Created and started only; the resume below runs on every call, the first
                // included.
                controller.create().start().postCreate(null);
                children.put(id, controller);
            }
            // Only the tab shown before is paused; the others are already paused.
            if (currentId != null && !currentId.equals(id)) {
                children.get(currentId).pause();
            }
            controller.resume();
            currentId = id;
            // The real TabHost shows this window's content as the tab.
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = children.get(id);
            return c == null ? null : c.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : children.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected void dispatchResume() {
            if (currentId != null) {
                children.get(currentId).resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (currentId != null) {
                children.get(currentId).pause();
            }
        }

        @Implementation
        protected void dispatchStop() {
            // Stop and destroy reach every child, paused or not, while resume and pause reach only
            // the current tab.
            for (ActivityController<? extends Activity> c : children.values()) {
                c.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : children.values()) {
                c.destroy();
            }
            // Afterwards nothing is kept, so a later startActivity builds fresh activities.
            children.clear();
            currentId = null;
        }
    }
}

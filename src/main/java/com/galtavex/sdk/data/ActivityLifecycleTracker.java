/*
 * Decides whether the app is in the foreground from activity resume and pause callbacks, and on
 * each resume shows the floating view, hides it or requests permission for it. A pause schedules a
 * check 500 ms later, and a resume inside that window cancels the check, so moving between
 * activities does not count as leaving. When the check finds the app still paused, it reports the
 * foreground time as an "AppTime" event, hides the floating view and clears SdkConfig.foreground.
 */
package com.galtavex.sdk.data;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.floatview.core.FloatViewManager;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.Logger;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The background check posted by the latest pause, kept so a following resume or pause can
     * cancel it.
     */
    private Runnable pendingBackgroundCheck;
    /**
     * The wall-clock start is the event's timestamp, while the elapsed-realtime start gives a
     * duration that clock changes do not affect.
     */
    private long foregroundStartWall;
    private long foregroundStartElapsed;
    /**
     * True from the first resume until a background check confirms the app has left.
     */
    private boolean inForeground = false;
    private boolean paused = true;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that created the
     * tracker.
     */
    private Handler handler = new Handler();

    ActivityLifecycleTracker() {
    }

    private void onAppForeground() {
        Logger.log("", "app foreground");
        this.foregroundStartWall = System.currentTimeMillis();
        this.foregroundStartElapsed = SystemClock.elapsedRealtime();
        SdkConfig.foreground = true;
    }

    private static void hideFloatViewIfShowing() {
        Logger.log("", "hideFloatView");
        if (FloatViewManager.getInstance().isShowing()) {
            FloatViewManager.getInstance().hide();
        }
    }

    public final void onActivityResumed(final Activity activity) {
        // Starts a new foreground period only when coming back from the background; switching
        // between activities keeps the existing start times.
        if (!this.inForeground) {
            this.paused = false;
            this.inForeground = true;
            onAppForeground();
        }
        // A resume within 500 ms of a pause cancels the pending background check.
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }
        // On the SDK's own screens listed in SdkConfig, the floating view is hidden instead of
        // shown.
        if (SdkConfig.floatViewExcludedActivities.contains(activity.getClass().getSimpleName())) {
            hideFloatViewIfShowing();
        } else {
            Logger.log("", "showFloatView(1) called with: activity = [" + FloatViewManager.getInstance().isShowing() + "]");
            // The force-close flag takes priority over the login state.
            if (SdkConfig.isForceCloseFloatView()) {
                Logger.log("", "showFloatView() cancel called when force close float view");
            } else if (KwSDK.isLogin() && !FloatViewManager.getInstance().isShowing()) {
                // If permission is already granted, the view is shown on the UI thread. Otherwise
                // the code waits one second and checks again; if permission is still missing, it
                // asks only while the activity is neither finishing nor destroyed.
                if (FloatViewManager.getInstance().hasPermission(activity)) {
                    Logger.log("", "delay try check permission");
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            FloatViewManager.getInstance().show(activity);
                        }
                    });
                } else {
                    this.handler.postDelayed(new Runnable() {
                        public final void run() {
                            if (FloatViewManager.getInstance().hasPermission(activity)) {
                                FloatViewManager.getInstance().show(activity);
                                return;
                            }
                            Logger.log("", "delay try check permission");
                            if (!activity.isFinishing()) {
                                // isDestroyed exists only from API 17, so older versions rely on
                                // the isFinishing check alone.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    if (!activity.isDestroyed()) {
                                        FloatViewManager.getInstance().requestPermission(activity);
                                    }
                                } else {
                                    FloatViewManager.getInstance().requestPermission(activity);
                                }
                            }
                        }
                    }, 1000);
                }
            } else if (!KwSDK.isLogin()) {
                Logger.log("", "showFloatView(2)");
                hideFloatViewIfShowing();
            } else {
                Logger.log("", "showFloatView(3)");
            }
        }
    }

    public final void onActivityPaused(Activity activity) {
        this.paused = true;
        // Only the latest pause keeps a pending check.
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }
        this.handler.postDelayed(this.pendingBackgroundCheck = new Runnable() {
            public final void run() {
                // Only a pause with no resume inside 500 ms counts as going to the background.
                if (ActivityLifecycleTracker.this.inForeground && ActivityLifecycleTracker.this.paused) {
                    ActivityLifecycleTracker.this.inForeground = false;
                    Logger.log("", "11went background");
                    Logger.log("", "app background");
                    // The duration is elapsed time since the start; for example, a start at 10000
                    // and a check at 70000 report 60000 ms along with the wall-clock start.
                    EventTracker.recordCountEvent("AppTime", null, ActivityLifecycleTracker.this.foregroundStartWall, SystemClock.elapsedRealtime() - ActivityLifecycleTracker.this.foregroundStartElapsed);
                    ActivityLifecycleTracker.hideFloatViewIfShowing();
                    SdkConfig.foreground = false;
                    return;
                }
                // Otherwise both start times are reset without changing inForeground.
                ActivityLifecycleTracker.this.onAppForeground();
                Logger.log("", "11still foreground");
            }
        }, 500);
    }

    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public final void onActivityStarted(Activity activity) {
    }

    public final void onActivityStopped(Activity activity) {
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }
}

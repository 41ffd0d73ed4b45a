/*
 * Hosts the user center as a tabbed panel that slides in from the left over a fading backdrop and
 * slides out before the activity finishes. A released swipe, a back press with no detail page open
 * and the hide button all lead to hideWithAnimation, whose end listener finishes the activity.
 * Detail pages are pushed onto a back-stacked fragment container through showFragment, and
 * handleBack pops them before it collapses the panel. currentTab tracks the selected tab for the
 * collapse events, and backEnabled gates swipe-to-close, which is turned off on the gift tab.
 * Intent extras can collapse the panel at once or open a named fragment on start.
 */
package com.galtavex.sdk.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.SwipeBackLayout;
import com.galtavex.sdk.widget.tabhost.StableFragmentTabHost;
import com.galtavex.sdk.widget.tabhost.TabManager;

public class UserCenterActivity extends BaseActivity {

    private FrameLayout outAnimLayout;
    private LinearLayout animLayout;

    private Animation slideInAnim;
    private Animation fadeInAnim;
    private Animation slideOutAnim;
    private Animation fadeOutAnim;
    boolean backEnabled = true;
    private TabManager tabManager;
    String currentTab;

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of stacking another. NEW_TASK
     * is added only for an application context, because such a context has no task to start an
     * activity into.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_activity_user_center");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int intentFlag = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            intentFlag = bundle.getInt("intent_flag");
            // Flag 1 starts the collapse animation right away. Any other value is ignored.
            switch (intentFlag) {
                case 1:
                    hideWithAnimation();
                    break;
            }
            // A fragment class name given in the extras is instantiated and pushed as a detail
            // page.
            String fragment = bundle.getString("intent_user_center_jump");
            if (fragment != null) {
                showFragment(Fragment.instantiate(this, fragment));
            }
        }
        // From API 16 on, content is laid out behind the status bar while the layout stays stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached and references dropped, so the animations, including
        // slideOutAnim's finish callback, no longer point back at this activity.
        if (slideInAnim != null) {
            slideInAnim.setAnimationListener(null);
            slideInAnim = null;
        }
        if (fadeInAnim != null) {
            fadeInAnim.setAnimationListener(null);
            fadeInAnim = null;
        }
        if (slideOutAnim != null) {
            slideOutAnim.setAnimationListener(null);
            slideOutAnim = null;
        }
        if (fadeOutAnim != null) {
            fadeOutAnim.setAnimationListener(null);
            fadeOutAnim = null;
        }
    }

    @Override
    protected final void initView() {
        // outAnimLayout is cast to SwipeBackLayout below, so the outAnimView in the layout must be
        // that widget.
        outAnimLayout = findViewByName("outAnimView");
        animLayout = findViewByName("animView");
        ((SwipeBackLayout) outAnimLayout).setCallback(new SwipeBackLayout.SwipeCallback() {
            @Override
            public final boolean canSwipe() {
                // Read on every swipe, so a change made through setBackEnabled takes effect
                // immediately.
                return backEnabled;
            }
        });
        ((SwipeBackLayout) outAnimLayout).setScrollThresHold(0.4f);
        ((SwipeBackLayout) outAnimLayout).setReleaseListener(new SwipeBackLayout.ReleaseListener() {
            // A release reported by the swipe layout records the current tab as a collapse event
            // and starts the collapse.
            @Override
            public final void onRelease() {
                EventTracker.recordCountEvent("SwipeCollapse", currentTab);
                hideWithAnimation();
            }
        });
        // The entry animations are created and started only while both are still null, so once per
        // instance. The panel moves from minus its own width to 0 over 300 ms while the backdrop
        // fades in.
        if (slideInAnim == null) {
            slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            slideInAnim.setDuration(300);
            if (fadeInAnim == null) {
                fadeInAnim = new AlphaAnimation(0, 1);
                fadeInAnim.setDuration(300);
                animLayout.startAnimation(slideInAnim);
                outAnimLayout.startAnimation(fadeInAnim);
            }
        }
        // currentTab starts as the home tab's string until the change listener updates it.
        currentTab = ResourceUtils.getString(UserCenterActivity.this, "kw_tab_home");
        tabManager = new TabManager((StableFragmentTabHost) findViewByName("tabhost"), getSupportFragmentManager(), this);
        tabManager.setMatchParent(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        tabManager.setupTabs();
        tabManager.setOnTabChangeListener(new TabHost.OnTabChangeListener() {
            @Override
            public final void onTabChanged(String tabId) {
                EventTracker.recordCountEvent("TabSwitch", tabId);
                currentTab = tabId;
                // Switching tabs removes any open detail page from the container, so it does not
                // cover the new tab.
                Fragment fragment = currentFragment();
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                // Swipe-to-close is turned off only on the gift tab, identified by its string
                // resource, and turned back on for every other tab.
                if (tabId.equals(ResourceUtils.getString(UserCenterActivity.this, "kw_tab_gift"))) {
                    setBackEnabled(false);
                } else {
                    setBackEnabled(true);
                }
            }
        });
    }

    /**
     * Returns null when no detail page is in the container, which is how handleBack chooses
     * between popping and collapsing.
     */
    final Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(ResourceUtils.getViewId(this, "fragment_container"));
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public final void handleBack() {
        // With no detail page open, a back press collapses the panel. Otherwise one page is popped
        // immediately.
        if (currentFragment() == null) {
            EventTracker.recordCountEvent("BackCollapse", currentTab);
            hideWithAnimation();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }


    /**
     * Each call replaces the container's content and adds a back-stack entry named after the
     * fragment class, so back returns to the previous page. commitAllowingStateLoss lets the
     * transaction run even after state has been saved.
     */
    public final void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        ResourceUtils.getAnimId(this, "kw_activity_right_in"),
                        ResourceUtils.getAnimId(this, "kw_activity_stop"),
                        0,
                        ResourceUtils.getAnimId(this, "kw_activity_right_out"))
                .replace(ResourceUtils.getViewId(UserCenterActivity.this, "fragment_container"), fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public final void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
    }

    /**
     * Has the public (View) signature that Android requires for onClick attributes in layouts.
     */
    public void onClickHide(View v) {
        EventTracker.recordCountEvent("ClickCollapse", currentTab);
        hideWithAnimation();
    }

    public final void hideWithAnimation() {
        // Runs at most once per instance: once slideOutAnim exists, later calls do nothing, so
        // repeated back presses during the 300 ms slide cannot restart it. The activity finishes
        // from the end listener rather than here, so it stays open until the panel has slid left
        // by its own width.
        if (slideOutAnim == null) {
            slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            slideOutAnim.setDuration(300);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {

                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    UserCenterActivity.this.finish();
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {

                }
            });
            if (fadeOutAnim == null) {
                fadeOutAnim = new AlphaAnimation(1, 0);
                fadeOutAnim.setDuration(300);
                animLayout.startAnimation(slideOutAnim);
                outAnimLayout.startAnimation(fadeOutAnim);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window transition, so only the view animation is seen.
        overridePendingTransition(0, 0);
    }
}

/*
 * Base screen for the SDK's activities. onCreate locks the orientation and closes the screen if
 * SDK parameters are not initialized. Otherwise it wraps the subclass layout with
 * StatusLayoutHelper's loading, empty and error views and creates a LoadingDialog. Two
 * ObservableLoadStatus objects drive the UI through listener classes: dataStatus switches the
 * in-page status views, and refreshStatus shows or dismisses the modal dialog. A local receiver
 * finishes the screen on logout, and onResume and onPause time each visit for EventTracker.
 */
package com.galtavex.sdk.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.view.dialog.LoadingDialog;

public abstract class BaseActivity extends FragmentActivity implements StatusLayoutProvider {
    protected static MainApi getMainApi() {
        return ServiceProxyFactory.getInstance().createService(MainApi.class);
    }

    protected final void showEmptyView() {
        statusHelper.showEmptyView();
    }

    private BroadcastReceiver logoutReceiver;
    private LoadingDialog loadingDialog;
    StatusLayoutHelper statusHelper;
    private ObservableLoadStatus dataStatus = new ObservableLoadStatus();
    private ObservableLoadStatus refreshStatus = new ObservableLoadStatus();

    /**
     * Number of extra LOADED events the data listener absorbs before it hides the status views;
     * onCreate sets it to 0, so the first LOADED hides them.
     */
    int loadTarget;

    /**
     * Counts LOADED events seen so far: with loadTarget 2, the first two LOADED raise it to 1 and
     * 2, and the third hides the status views.
     */
    int loadCount;

    /**
     * A null text keeps the dialog's current message. Nothing happens before onCreate creates the
     * dialog.
     */
    public final void showLoadingDialog(String text) {
        if (loadingDialog != null) {
            if (text != null) {
                loadingDialog.setMessage(text);
            }
            loadingDialog.show();
        }
    }

    protected final <T extends View> T findViewByName(String name) {
        return this.findViewById(ResourceUtils.getViewId(this, name));
    }

    protected abstract void initView();

    protected final void hideStatusViews() {
        statusHelper.hideAll();
    }

    protected boolean allowEmptyView() {
        return true;
    }

    protected boolean allowErrorView() {
        return true;
    }

    /**
     * Called from the error view's reload button through StatusLayoutHelper; it only resets the
     * counter and starts no load.
     */
    @Override
    public void resetLoadCount() {
        loadCount = 0;
    }

    /**
     * 0 stacks the status views on the root wrapper; override with a FrameLayout id to place them
     * inside that container.
     */
    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public final int getEmptyLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_layout_empty");
    }

    @Override
    public final int getErrorLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_layout_error");
    }

    @Override
    public final int getLoadingLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_layout_loading");
    }

    public final void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected final ObservableLoadStatus getDataStatus() {
        return dataStatus;
    }

    protected final ObservableLoadStatus getRefreshStatus() {
        return refreshStatus;
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("gameOrientationPortrait", "setUpScreenOrientation: SCREEN_ORIENTATION_LOCKED");
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        // Without SDK parameters the screen closes at once, and returning here leaves
        // statusHelper, loadingDialog and logoutReceiver null; onDestroy checks the receiver for
        // this.
        if (!SdkConfig.isParamsInitialized()) {
            finish();
            return;
        }
        Logger.log(this.getClass().getSimpleName(), "onCreate");
        loadTarget = 0;
        statusHelper = new StatusLayoutHelper(this, this);
        if (getLayoutId() != 0) {
            setContentView(statusHelper.attachStatusViews(LayoutInflater.from(this), LayoutInflater.from(this).inflate(getLayoutId(), null)));
        }
        // The back key cancels the dialog but an outside touch does not; this message is what
        // showLoadingDialog(null) displays unless changed.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("正在加载中...");
        dataStatus.addListener(new BaseActivityDataListener(this));
        refreshStatus.addListener(new BaseActivityRefreshListener(this));
        initView();
        VisibilityUtils.applyVisibility(this);
        IntentFilter filter = new IntentFilter("com.kwsdk.broadcast.logout.user");
        try {
            logoutReceiver = new BaseActivityLogoutReceiver(this);
            LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(logoutReceiver, filter);
        } catch (Exception e) {
            if (Logger.isDebugEnabled())
                e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks KwHttpClient to cancel everything under this class's fully qualified name.
        KwHttpClient.getInstance().cancelAll(getClass().getName());
        if (logoutReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
            } catch (Exception e) {
                if (Logger.isDebugEnabled())
                    e.printStackTrace();
            }
        }
    }

    private long startWallTime;
    private long startElapsedTime;

    @Override
    protected void onPause() {
        super.onPause();
        // elapsedRealtime measures the visit without being affected by wall-clock changes, while
        // the wall time from onResume stamps its start. For example, resumed at 10,000 ms elapsed
        // and paused at 13,500 gives 3,500 ms.
        long duration = SystemClock.elapsedRealtime() - startElapsedTime;
        EventTracker.recordCountEvent("PageTime", getClass().getSimpleName(), startWallTime, duration);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // -1 marks a bundle without a saved value, which leaves the requested orientation
            // unchanged.
            int orientation = savedInstanceState.getInt("orientation", -1);
            if (orientation >= 0) {
                setRequestedOrientation(orientation);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startWallTime = System.currentTimeMillis();
        startElapsedTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orientation", AppUtils.getScreenOrientation(this));
    }
}

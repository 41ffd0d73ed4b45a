/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the subclass layout and wraps it
 * with StatusLayoutHelper's loading, empty and error views. It wires fresh dataStatus and
 * refreshStatus objects to listeners that switch those views and a modal LoadingDialog. The
 * returned view swallows stray touches, and onResume and onPause time each visit under getPageName
 * for EventTracker. onDestroy cancels KwHttpClient work under the class name.
 */
package com.galtavex.sdk.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.view.dialog.LoadingDialog;

public abstract class BaseFragment extends Fragment implements StatusLayoutProvider {

    public static MainApi getMainApi() {
        return ServiceProxyFactory.getInstance().createService(MainApi.class);
    }

    public final <T extends View> T findViewByName(View parentView, String name) {
        // The id is resolved by resource name against the host activity, then searched under the
        // given view.
        return parentView.findViewById(ResourceUtils.getViewId(this.getActivity(), name));
    }

    protected abstract void initView(View contentView);

    protected boolean allowEmptyView() {
        return true;
    }

    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected final void showEmptyView() {
        statusHelper.showEmptyView();
    }

    /**
     * With loadTarget 0, set in onCreateView, the first LOADED hides the status views; a larger
     * target lets that many LOADED events pass first.
     */
    int loadTarget;
    int loadCount;

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public final int getEmptyLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_layout_empty");
    }

    @Override
    public void resetLoadCount() {
        loadCount = 0;
    }

    @Override
    public final int getErrorLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_layout_error");
    }

    @Override
    public final int getLoadingLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_layout_loading");
    }

    private LoadingDialog loadingDialog;

    private ObservableLoadStatus dataStatus = new ObservableLoadStatus();

    private ObservableLoadStatus refreshStatus = new ObservableLoadStatus();

    StatusLayoutHelper statusHelper;

    protected final void hideStatusViews() {
        statusHelper.hideAll();
    }

    protected final ObservableLoadStatus getDataStatus() {
        return dataStatus;
    }

    public final ObservableLoadStatus getRefreshStatus() {
        return refreshStatus;
    }

    protected abstract int getLayoutId();

    protected abstract String getPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkConfig.isParamsInitialized())
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the layout unattached; StatusLayoutHelper then wraps
        // it, or reuses it if it is already a FrameLayout.
        View parentView = inflater.inflate(getLayoutId(), null);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("正在加载中...");
        loadTarget = 0;
        // The status objects are replaced each time the view is built, so listeners don't pile up
        // across re-creation; a reference fetched before the first onCreateView has no listeners.
        dataStatus = new ObservableLoadStatus();
        refreshStatus = new ObservableLoadStatus();
        dataStatus.addListener(new BaseFragmentDataListener(this));
        refreshStatus.addListener(new BaseFragmentRefreshListener(this));
        // Built with this fragment as provider, so its layout ids and getContainerId decide what
        // is inflated and where it goes.
        statusHelper = new StatusLayoutHelper(getContext(), this);
        View contentView = statusHelper.attachStatusViews(inflater, parentView);
        initView(contentView);
        VisibilityUtils.applyVisibility(this);
        // Returning true consumes touches that no child handles, so they don't fall through to
        // views beneath the fragment.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        Logger.log("BaseFragment", this.getClass().getSimpleName() + "onDestroy() called");
        super.onDestroy();
        KwHttpClient.getInstance().cancelAll(this.getClass().getName());
    }

    private long resumeTime;
    private long resumeElapsedTime;

    @Override
    public void onPause() {
        super.onPause();
        // Same timing as BaseActivity, but the page is named by getPageName. For example, resumed
        // at 5,000 ms elapsed and paused at 9,000 logs 4,000 ms.
        long dt = SystemClock.elapsedRealtime() - resumeElapsedTime;
        EventTracker.recordCountEvent("PageTime", getPageName(), resumeTime, dt);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        resumeElapsedTime = SystemClock.elapsedRealtime();
    }
}

/*
 * Base for SDK dialogs. onCreate inflates the subclass layout and, when SDK parameters are
 * missing, dismisses the dialog and finishes its host activity. Otherwise it configures soft
 * input, keyboard tracking and cancel behaviour before initView. A single dataStatus drives a
 * LoadingDialog through BaseDialogDataListener. dismiss releases the keyboard helper and cancels
 * KwHttpClient work under the class name.
 */
package com.galtavex.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.tools.KeyboardHelper;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.view.dialog.LoadingDialog;

public abstract class BaseDialog extends Dialog implements KeyboardHelper.KeyboardListener {
    protected static MainApi getMainApi() {
        return ServiceProxyFactory.getInstance().createService(MainApi.class);
    }

    // unwraps a themed context to reach its activity, else returns the dialog's context
    protected final Context getHostActivity() {
        return getContext() instanceof Activity ? getContext() : getContext() instanceof ContextThemeWrapper && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity ? ((ContextThemeWrapper) getContext()).getBaseContext() : getContext();
    }

    public BaseDialog(Context context) {
        // The theme id comes from a runtime lookup of the style name through ResourceUtils.
        super(context, ResourceUtils.getStyleIdByName(context, "KW.Theme.Light.NoTitle.Dialog"));
    }

    protected final <T extends View> T findViewByName(String name) {
        return this.findViewById(ResourceUtils.getViewId(this.getContext(), name));
    }

    @Override
    public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
        Logger.log("BaseDialog", "onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
    }

    private ObservableLoadStatus dataStatus = new ObservableLoadStatus();
    private LoadingDialog loadingDialog;

    protected final ObservableLoadStatus getDataStatus() {
        return dataStatus;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Any value of 0 or less leaves the window's soft input mode untouched.
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private KeyboardHelper keyboardHelper;

    /**
     * Returning true keeps the dialog's own cancel settings; the default false makes it
     * non-cancelable by back key and outside touch.
     */
    protected boolean shouldSkipCancelSetup() {
        return false;
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, including the early one in onCreate, where keyboardHelper is
        // still null.
        super.dismiss();
        Logger.log("BaseDialog", "dismiss: ");
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
        KwHttpClient.getInstance().cancelAll(this.getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BaseActivity, content is set before the SDK check, so the layout is inflated even
        // for a dialog that closes at once.
        this.setContentView(getLayoutId());
        if (!SdkConfig.isParamsInitialized()) {
            this.dismiss();
            if (getHostActivity() != null && getHostActivity() instanceof Activity) {
                ((Activity) getHostActivity()).finish();
            }
            return;
        }
        Window window = this.getWindow();
        if (window != null && window.getWindowManager() != null) {
            // The attributes are read and written back unchanged, apart from debug logging.
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Logger.isDebugEnabled())
                Logger.log("width", lp);
            window.setAttributes(lp);
            int softInputMode = getSoftInputMode();
            if (softInputMode > 0) {
                window.setSoftInputMode(softInputMode);
            }
            keyboardHelper = new KeyboardHelper(this);
            keyboardHelper.setListener(BaseDialog.this);
            // This setup, like keyboard tracking, runs only when a window and its WindowManager
            // exist.
            if (!this.shouldSkipCancelSetup()) {
                this.setCancelable(false);
                this.setCanceledOnTouchOutside(false);
            }
        }
        loadingDialog = new LoadingDialog(this.getContext());
        this.initView();
        VisibilityUtils.applyVisibility(this);
        // The listener is added after initView, the reverse of BaseActivity's order.
        dataStatus.addListener(new BaseDialogDataListener(this));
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

    @Override
    public void show() {
        // Failures from super.show, such as a bad window token once the host activity is gone, are
        // printed instead of thrown.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.galtavex.sdk.view.webpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.PayStatusInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;

import java.net.URISyntaxException;

public class WebPayActivity extends BaseActivity {
    private LinearLayout dialogLayout;
    private ProgressBar progressBar;
    /**
     * Number of status retries left after the first query; it is reset to 5 on each wallet launch
     * and mirrored by progressBar, whose max is also 5.
     */
    private int countdown = 5;
    private String payParams;
    private String orderNo;
    /**
     * Set once a wallet link has been opened; it stops page events from showing or closing the
     * loading dialog and lets startCountdown begin polling.
     */
    private boolean payStarted;
    /**
     * True from the first status query on, so a second startCountdown call (from onResume and from
     * the delayed runnable) does not start a parallel polling chain.
     */
    private boolean polling;
    private WebView webView;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

            }
        }
    };

    /**
     * Reports failure to the caller as RESULT_CANCELED with the code and message in the
     * key_pay_result_code and key_pay_result_message extras, then closes. The back key uses code
     * 1; the cancel button, bad input and failed queries use code 2.
     */
    final void callBackPayFail(int code, String msg) {
        Logger.log("WebPayActivity", "callBackPayFail() called with: code = [" + code + "], msg = [" + msg + "]");
        Intent intent = new Intent();
        intent.putExtra("key_pay_result_code", code);
        intent.putExtra("key_pay_result_message", msg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The caller gets RESULT_OK in onActivityResult when the order is reported Paid or the user
     * presses btnSubmit, and RESULT_CANCELED through callBackPayFail otherwise.
     */
    public static void start(Activity activity, String payParams, String orderNo) {
        Intent intent = new Intent(activity, WebPayActivity.class);
        intent.putExtra("key_yj_pay_params", payParams);
        intent.putExtra("key_order_no", orderNo);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_pay_yj_webview");
    }


    @Override
    public void onBackPressed() {
        callBackPayFail(1, "用户取消");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polling and startCountdown runnables so none of them touch views or finish
        // the activity after destruction.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Set by onPause unless the activity is finishing, for example when a launched wallet app
     * covers it. It is cleared only when a wallet link is opened, so the one-second fallback runs
     * only if no pause followed.
     */
    boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            paused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. Until a wallet has been launched it only
        // dismisses loading; after a wallet launch it starts the status polling.
        startCountdown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected final void initView() {
        webView = findViewByName("webView");
        dialogLayout = findViewByName("layDialog");
        progressBar = findViewByName("pb");
        progressBar.setMax(5);
        // Lets the user confirm the payment directly; it returns RESULT_OK without waiting for the
        // order query.
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewByName("btnCancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                callBackPayFail(2, "用户取消");
            }
        });
        payParams = getIntent().getStringExtra("key_yj_pay_params");
        orderNo = getIntent().getStringExtra("key_order_no");
        // Both the page URL and the order number are required; without them the activity closes at
        // once with code 2, before the WebView is set up.
        if (TextUtils.isEmpty(payParams) || TextUtils.isEmpty(orderNo)) {
            callBackPayFail(2, "参数错误");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Logger.isDebugEnabled()) {
            // 设置调试开关
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.requestFocus();

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);// 开启JavaScript支持

        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);

        // 应用可以有缓存
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 设置缓存8M
        webSettings.setAppCachePath(webView.getContext().getCacheDir()
                .getAbsolutePath());

        // 可以读取文件缓存
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true); // 应用可以有缓存

        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Wallet and intent: links are handled here and return true, so the WebView does not try
        // to load them; any other URL returns false and loads in the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.log("WebPayActivity", "Webpay shouldOverrideUrlLoading url= " + url);
                // Hands the link to the wallet app, then hides the page and resets the polling
                // state so the wait starts fresh: countdown goes back to 5, earlier runnables are
                // removed, and startCountdown is scheduled one second later in case the activity
                // was not paused.
                if (url.startsWith("alipays://")) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        webView.getContext().startActivity(intent);
                        Logger.log("WebPayActivity", "onGoPay: ");
                        payStarted = true;
                        paused = false;
                        polling = false;
                        handler.removeCallbacksAndMessages(null);
                        countdown = 5;
                        WebPayActivity.this.webView.setVisibility(View.GONE);
                        dismissLoading();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!paused)
                                    startCountdown();
                            }
                        }, 1000);
                    } catch (Throwable e) {
                        // startActivity throws when no app handles the scheme; the flags below it
                        // are then left unchanged and the page stays visible.
                        e.printStackTrace();
                        Toast.makeText(webView.getContext(), "启动失败，需要安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://")) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView.getContext().startActivity(intent);
                        Logger.log("WebPayActivity", "onGoPay: ");
                        payStarted = true;
                        paused = false;
                        polling = false;
                        handler.removeCallbacksAndMessages(null);
                        countdown = 5;
                        WebPayActivity.this.webView.setVisibility(View.GONE);
                        dismissLoading();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!paused)
                                    startCountdown();
                            }
                        }, 1000);
                    } catch (Throwable throwable) {
                        Logger.log("WebPayActivity", "Webpay shouldOverrideUrlLoading Throwable: " + throwable.getMessage());
                        Toast.makeText(webView.getContext(), "启动失败，需要安装微信", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("intent:")) {
                    try {
                        // Builds the Intent from the URI, adds CATEGORY_BROWSABLE and clears
                        // component and selector, so it is resolved only by action and data
                        // against browsable activities. A bad URI or a missing app is only logged.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                Logger.log("WebPayActivity", "Webpay onPageFinished url=" + url);
                super.onPageFinished(view, url);
                // Closes the loading dialog when a page finishes, unless a wallet has been
                // launched (see showLoading).
                showLoading(false);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode,
                                              String description, String failingUrl) {
                Logger.log("WebPayActivity", "Webpay onReceivedError errorCode=" + errorCode + description
                        + failingUrl);
            }

            @Override
            public final WebResourceResponse shouldInterceptRequest(
                    WebView view, String url) {
                Logger.log("WebPayActivity", "Webpay shouldInterceptRequest request=" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.log("WebPayActivity", "onPageStarted: " + url);
                showLoading(true);
            }
        });

        webView.loadUrl(payParams);
    }

    /**
     * Maps page loading to the loading dialog. Once payStarted is true it does nothing, so later
     * page loads cannot hide or reopen the dialog while the wallet is in use.
     */
    private void showLoading(boolean isShow) {
        Logger.log("WebPayActivity", "showLoading() called with: isShow = [" + isShow + "] mGoPay " + payStarted);
        /*
         * 显示loading。当跳转第三方App支付（微信）时，阻止loading关闭
         */
        if (!payStarted) {
            if (isShow)
                showLoadingDialog("正在请求数据");
            else
                dismissLoading();
        }
    }

    /**
     * Entry point for the wait after a wallet launch, reached from onResume and from the
     * one-second runnable; the polling check turns the second caller into a no-op.
     */
    final void startCountdown() {
        if (polling) {
            Logger.log("WebPayActivity", "startCountdown: cancel");

        } else {
            showLoading(false);
            if (payStarted) {
                dialogLayout.setVisibility(View.VISIBLE);
                startPolling();
            }
        }
    }

    /**
     * Queries the order once. Each non-final reply or request error goes to retryQuery, which
     * schedules the next query after 2000 ms while countdown lasts.
     */
    private void startPolling() {
        Logger.log("WebPayActivity", "startPolling: cancel");
        polling = true;
        getMainApi().orderQuery(orderNo).enqueue(new BaseCallback() {
            @Override
            protected final void onError(CommonResponse response) {
                super.onError(response);
                retryQuery();
            }

            @Override
            public final void onFailure(KwRequestException exception) {
                super.onFailure(exception);
                retryQuery();
            }

            @Override
            protected final void onSuccess(Object data) {
                PayStatusInfo payStatusInfo = ((PayStatusInfo) data);
                // Create means the order is not yet paid, so the wait continues. Paid ends with
                // RESULT_OK, while Fail, Timeout and any other status end with kw_pay_fail.
                if (payStatusInfo.getPayStatus().equals("Create")) {
                    retryQuery();
                } else if (payStatusInfo.getPayStatus().equals("Paid")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (payStatusInfo.getPayStatus().equals("Fail") || payStatusInfo.getPayStatus().equals("Timeout")) {
                    callBackPayFail(2, ResourceUtils.getString(AppContext.context, "kw_pay_fail"));
                } else {
                    callBackPayFail(2, ResourceUtils.getString(AppContext.context, "kw_pay_fail"));
                }
            }

            // Uses one unit of countdown per retry. Starting from 5, progress goes 1, 2, 3, 4, 5,
            // and after the fifth retry the next call reports kw_find_no_order, so at most six
            // queries are made with five 2-second gaps.
            private void retryQuery() {
                if (countdown > 0) {
                    countdown--;
                    progressBar.setProgress(5 - countdown);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            startPolling();
                        }
                    }, 2000);
                } else {
                    callBackPayFail(2, ResourceUtils.getString(AppContext.context, "kw_find_no_order"));
                }
            }
        });
    }
}

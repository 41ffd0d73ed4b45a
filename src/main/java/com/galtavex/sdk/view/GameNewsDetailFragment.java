/*
 * Shows one news or strategy article: newInstance stores the article id in the arguments, initView
 * reads it back and requests the article, and the response fills the page title, headline, author
 * and date line, and a WebView with the HTML body. resetLoadCount repeats the request for the same
 * id, and onDestroy tears down the WebView before the superclass teardown.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.Topic;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.BoxLauncher;
import com.galtavex.sdk.tools.ResourceUtils;

import java.text.SimpleDateFormat;

public class GameNewsDetailFragment extends BaseFragment {
    private WebView webView;
    private TextView pageTitleView;
    private TextView titleView;
    private TextView authorTimeView;
    /**
     * Zero means no article id was supplied, and then no request is made.
     */
    private long newsId;

    public static GameNewsDetailFragment newInstance(Context context, Long id) {
        Bundle bundle = new Bundle();
        // The id is unboxed here, so the Long passed in must not be null.
        bundle.putLong("intent_game_news_detail_id", id);
        return (GameNewsDetailFragment) Fragment.instantiate(context, GameNewsDetailFragment.class.getName(), bundle);
    }

    private void loadNewsDetail(long id) {
        getMainApi().getGameNewsDetail(id).enqueue(getClass().getName(), new ResponseCallback<Topic>(getDataStatus()) {
            @Override
            protected void onSuccess(Topic data) {
                super.onSuccess(data);
                if (data != null) {
                    // Type "Strategy" picks the strategy page title; any other type uses the news
                    // title.
                    if (data.getType().equals("Strategy")) {
                        pageTitleView.setText(ResourceUtils.getString(getContext(), "kw_strategy_detail"));
                    } else {
                        pageTitleView.setText(ResourceUtils.getString(getContext(), "kw_news_detail"));
                    }
                    titleView.setText(data.getName());
                    // Date only, year-month-day, unlike the forum rows which add hours and
                    // minutes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    authorTimeView.setText("作者：" +  data.getAuthor() + "  时间：" + dateFormat.format(data.getCreateTime()));
                    // With a null base URL, relative links in the body have no page address to
                    // resolve against.
                    webView.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_news_detail");
    }

    @Override
    protected void initView(View view) {
        findViewByName(view, "back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity)getActivity()).handleBack();
            }
        });
        findViewByName(view, "openBox").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLauncher.launch(getContext(), 5);
            }
        });
        pageTitleView = findViewByName(view, "pageTitle");
        titleView = findViewByName(view, "title");
        authorTimeView = findViewByName(view, "authorTime");
        webView = findViewByName(view, "webView");
        Bundle bundle = getArguments();
        if (bundle != null) {
            newsId = bundle.getLong("intent_game_news_detail_id");
            if (newsId != 0) {
                loadNewsDetail(newsId);
            }
        }
    }

    @Override
    public void resetLoadCount() {
        super.resetLoadCount();
        if (newsId != 0) {
            loadNewsDetail(newsId);
        }
    }

    @Override
    public int getContainerId() {
        return ResourceUtils.getViewId(getContext(), "statusContainerView");
    }

    @Override
    protected String getPageName() {
        return "GameNewsDetailFragment";
    }

    @Override
    public void onDestroy() {
        // The WebView is emptied and destroyed before the superclass teardown; the null check
        // covers a destroy that comes before initView ran.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}

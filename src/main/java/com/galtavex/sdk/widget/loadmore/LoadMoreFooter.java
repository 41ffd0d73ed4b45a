/*
 * Footer row for KwLoadMoreListView. It inflates its own layout and switches between a loading
 * view and an end view that shows a status message, according to the States value that the list
 * passes in. The list calls setStates whenever its own state changes, and it uses this view's
 * click listener to retry after an error.
 */
package com.galtavex.sdk.widget.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtavex.sdk.tools.ResourceUtils;

/**
 * ListView 的 Footer  用于显示正在加载更多
 *
 *
 * @see KwLoadMoreListView
 * @see KwLoadMoreListView#setLoadMoreListener(KwLoadMoreListView.OnLoadMoreListener)
 */
public final class LoadMoreFooter extends FrameLayout {

    private View loadView;

    private View endView;

    private TextView statusView;

    private KwLoadMoreListView.States states = KwLoadMoreListView.States.loading;

    public LoadMoreFooter(Context context) {
        super(context);
        if (getChildCount() == 0) {
            // Attaches the inflated layout as this frame's child so the three views below can be
            // found by id.
            LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_load_more_footer"), this, true);
        }
        loadView = findViewById(ResourceUtils.getViewId(getContext(), "layLoadMore"));
        endView = findViewById(ResourceUtils.getViewId(getContext(), "layLoadEnd"));
        statusView = findViewById(ResourceUtils.getViewId(getContext(), "tvLoadEndStatus"));
    }

    // ===========================================================
    // public methods  to update loading footer status
    // ===========================================================

    /**
     * 获取状态
     *
     * @return state
     */
    public final KwLoadMoreListView.States getStates() {
        return states;
    }

    /**
     * 设置状态
     */
    public final void setStates(KwLoadMoreListView.States states) {
        this.states = states;
        // loading shows the loading view and hides the end view. end and error both go through
        // setText with a different message.
        switch (states) {
            case loading:
                loadView.setVisibility(View.VISIBLE);
                endView.setVisibility(View.GONE);
                break;
            case end:
                setText(ResourceUtils.getString(getContext(), "kw_no_more_data"));
                break;
            case error:
                setText(ResourceUtils.getString(getContext(), "kw_load_error"));
                break;
            // noFooter and any other value leave the current views as they are.
            default:
                break;
        }
    }

    /**
     * Hides the loading view and shows the end view with the given text; setStates uses it for the
     * end and error messages.
     */
    public final void setText(String text) {
        loadView.setVisibility(View.GONE);
        endView.setVisibility(View.VISIBLE);
        statusView.setText(text);
    }
}

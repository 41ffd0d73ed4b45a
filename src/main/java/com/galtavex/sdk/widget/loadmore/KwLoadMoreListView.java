/*
 * ListView that asks an OnLoadMoreListener for the next page when the last row scrolls into view,
 * and shows a LoadMoreFooter row whose look follows a States value. The constructors add the
 * footer and install an internal scroll listener that forwards to the caller's listener and then
 * checks the trigger condition. A loading flag stops repeat requests until the caller reports back
 * through finishLoading, showError or hideFooter. Each of these sets the state, adds or removes
 * the footer and clears the flag.
 */
package com.galtavex.sdk.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 带加载更多的ListView 配合
 * {@link com.galtavex.sdk.widget.loadmore.LoadMoreFooter}
 * and
 * {@link com.galtavex.sdk.widget.loadmore.KwLoadMoreListView.OnLoadMoreListener}
 */
public class KwLoadMoreListView extends ListView {

    /**
     * Starts as loading, so paging is enabled until the caller reports end, error or noFooter.
     */
    private States states = States.loading;

    private OnLoadMoreListener listener;

    /**
     * The caller's scroll listener is kept here because the overridden setOnScrollListener must
     * not replace the internal listener.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Set when onLoadMore fires and cleared by the public status methods, so scrolling past the
     * end sends one request rather than one per scroll event.
     */
    private boolean loading;

    private LoadMoreFooter footer;

    public KwLoadMoreListView(Context context) {
        super(context);
        init();
    }

    public KwLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KwLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void updateFooter() {
        // For noFooter the footer is removed. Otherwise it is added back only if its layout id is
        // missing from the list, and the inner adapter is set again so the list builds a new
        // wrapper that includes the footer.
        if (!states.isNeedFooter()) {
            removeFooterView(footer);
        } else if (findViewById(ResourceUtils.getViewId(getContext(), "lay_load_more_footer")) == null) {
            addFooterView(footer);
            setAdapter(((HeaderViewListAdapter) getAdapter()).getWrappedAdapter());
        }
    }

    private void init() {
        loading = false;
        footer = new LoadMoreFooter(getContext());
        addFooterView(footer);

        // Installed on super so the paging check stays attached whatever the caller passes to the
        // overridden setter.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Fires only when no load is pending, the state is loading (the only state that
                // needs a footer and is neither end nor error), a listener exists and the last row
                // is on screen. For example, first 10 plus visible 5 equals total 15, and the
                // footer counts as one of those rows.
                if (!loading && states.isNeedFooter() && states != States.end && states != States.error && firstVisibleItem + visibleItemCount == totalItemCount && listener != null) {
                    Logger.log("KwLoadMoreListView", "onScroll() called with: firstVisibleItem = [" + firstVisibleItem + "], visibleItemCount = [" + visibleItemCount + "], totalItemCount = [" + totalItemCount + "]" + " isLoading " + loading + " mStates " + states);
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });

        footer.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (states == States.error && listener != null) {
                    // A retry first switches the footer back to loading and clears the flag, then
                    // asks for the page again.
                    finishLoading(false);
                    Log.d("KwLoadMoreListView", "onClick() called with: v = [" + getAdapter().getCount() + "]");
                    // The adapter count includes the footer row, so the retry runs only when there
                    // is a row besides the footer.
                    if (getAdapter().getCount() > 1) {
                        loading = true;
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    private void setStates(States states) {
        this.states = states;
        // noFooter leaves the footer's views unchanged because the footer is about to be removed.
        if (this.states != States.noFooter && footer != null)
            footer.setStates(this.states);
    }

    // ===========================================================
    // public methods  to update loading status
    // ===========================================================

    /**
     * 隐藏FOOTER
     */
    public final void hideFooter() {
        setStates(States.noFooter);
        updateFooter();
        setIsLoading(false);
    }

    public final void finishLoading(boolean end) {
        Logger.log("KwLoadMoreListView", "onFinishLoading() called with: end = [" + end + "]");
        if (end) {
            setStates(States.end);
        } else {
            setStates(States.loading);
        }
        updateFooter();
        setIsLoading(false);
    }

    /**
     * 列表不满一屏时主动加载下一页
     */
    public final void loadMoreIfNeeded() {
        // Unlike the scroll check, this needs no visible last row, so a list shorter than the
        // screen can still ask for the next page.
        if (!loading && states == States.loading && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }

    /**
     * SHOW FOOTER ERROR
     */
    public final void showError() {
        setStates(States.error);
        updateFooter();
        setIsLoading(false);
    }

    /**
     * 设置是否正在加载
     *
     * @param loading true 为正在加载
     */
    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * FOOTER 对应的状态
     */
    public enum States {

        loading(true),
        end(true),
        error(true),
        /**
         * Only noFooter drops the footer row; the other states keep it and change what it shows.
         */
        noFooter(false);


        private boolean needFooter;

        States(boolean needFooter) {
            this.needFooter = needFooter;
        }

        public final boolean isNeedFooter() {
            return needFooter;
        }
    }

    // ===========================================================
    // public setters
    // ===========================================================

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * LOAD MORE 回调
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

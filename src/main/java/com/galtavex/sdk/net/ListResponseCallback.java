/*
 * Callback for paged list requests that mirrors request state onto a KwLoadMoreListView: it marks
 * the list loading when the request starts and shows the error footer both for non-zero response
 * codes and for transport failures, after the parent's logging. onSuccess stays abstract, so each
 * subclass decides how to use a page.
 */
package com.galtavex.sdk.net;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.util.List;

/**
 * 分页列表回调：加载中/出错同步到KwLoadMoreListView的footer
 */
public abstract class ListResponseCallback<T> extends BaseCallback<List<T>> {
    private final KwLoadMoreListView listView;

    public ListResponseCallback(KwLoadMoreListView listView) {
        this.listView = listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        listView.setIsLoading(true);
    }

    @Override
    protected void onError(CommonResponse<List<T>> response) {
        super.onError(response);
        listView.showError();
    }

    @Override
    public void onFailure(KwRequestException error) {
        super.onFailure(error);
        listView.showError();
    }
}

/*
 * Asks the forum fragment for the next page of comments when the list reaches its end, appending
 * from the current list size.
 */
package com.galtavex.sdk.view;

import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

final class LoadMoreListener implements KwLoadMoreListView.OnLoadMoreListener {
    final ForumFragment fragment;

    LoadMoreListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadComments(false);
    }
}

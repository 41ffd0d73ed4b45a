/*
 * Bridges the list's load-more event to GiftListFragment.loadGifts, which fetches the next page
 * starting from the current list size.
 */
package com.galtavex.sdk.view;

import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

final class GiftListLoadMoreListener implements KwLoadMoreListView.OnLoadMoreListener {

    private final GiftListFragment fragment;

    GiftListLoadMoreListener(GiftListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore() {
        fragment.loadGifts();
    }
}

/*
 * Paged list of gifts. loadGifts requests the next page using the current list size as the offset,
 * appends the result to the gifts list that GiftListAdapter reads, and toggles the empty and
 * status views. Both load-more and resetLoadCount call it.
 */
package com.galtavex.sdk.view;

import android.view.View;
import android.widget.BaseAdapter;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public final class GiftListFragment extends BaseFragment {

    /**
     * 礼包列表
     */
    private KwLoadMoreListView giftList;

    /**
     * 适配器
     */
    BaseAdapter adapter;

    /**
     * 礼包数据列表
     */
    List<RedeemCode> gifts = new ArrayList<>();

    /**
     * 加载数据
     */
    final void loadGifts() {

        // The offset is the number of gifts already held. For example, after two pages of 10, the
        // next request passes 20.
        getMainApi().getGameGiftList(gifts.size())
                .enqueue(getClass().getName(), new ListResponseCallback(giftList) {
                    @Override
                    protected final void onSuccess(Object o) {
                        List<RedeemCode> theGifts = (List<RedeemCode>) o;
                        gifts.addAll(theGifts);

                        // The empty view is decided on the accumulated list, not only on this
                        // page.
                        if (gifts.size() == 0) {
                            showEmptyView();
                        } else {
                            hideStatusViews();
                        }

                        // An empty page passes true to finishLoading and skips the refresh. A
                        // non-empty page refreshes the rows and passes false.
                        if (theGifts.size() == 0) {
                            giftList.finishLoading(true);
                        } else {
                            adapter.notifyDataSetChanged();
                            giftList.finishLoading(false);
                        }
                    }
                });
    }

    @Override
    protected final void initView(View rootView) {

        giftList = findViewByName(rootView, "giftList");

        adapter = new GiftListAdapter(this);

        giftList.setLoadMoreListener(new GiftListLoadMoreListener(this));
        giftList.setAdapter(adapter);
    }

    @Override
    protected final boolean allowEmptyView() {
        return false;
    }

    @Override
    public final void resetLoadCount() {
        // Runs the base reset before reloading.
        super.resetLoadCount();
        loadGifts();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_gift_list");
    }

    @Override
    protected final String getPageName() {
        return "GiftListFragment";
    }
}

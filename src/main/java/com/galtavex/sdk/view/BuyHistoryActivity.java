/*
 * Shows the user's purchase orders as a paged list grouped by month. loadOrders asks the main API
 * for the page starting at loadedCount and turns each OrderInfo into a LocalOrderInfo, with a
 * month label in its note and a day and time string in its extra. It inserts a header row whenever
 * a month not yet in orders appears. The adapter, the scroll listener and containsDate all share
 * the orders list. The first month's label goes into the fixed dateView, which the scroll listener
 * then keeps in step with the first visible order row. initView must run before any load, since
 * the callback uses the list view and adapter it creates; the load-more listener and
 * resetLoadCount both start further loads.
 */
package com.galtavex.sdk.view;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.LocalOrderInfo;
import com.galtavex.sdk.data.OrderInfo;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.tools.AmountFormat;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;
import com.galtavex.sdk.widget.loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BuyHistoryActivity extends BaseActivity {

    /**
     * Fixed label above the list for the month now in view. On a fresh list it shows the first
     * month in place of a header row, and onScroll updates it after that.
     */
    TextView dateView;

    private KwLoadMoreListView loadMoreListView;
    /**
     * Number of OrderInfo entries received so far, used as the offset for the next getOrderList
     * call. Header rows are not counted, so it can be smaller than orders.size().
     */
    private int loadedCount;

    /**
     * Rows shown by the adapter, in display order, mixing order rows with month header rows. The
     * scroll listener indexes it by list position.
     */
    List<LocalOrderInfo> orders = new ArrayList<>();
    private LoadMoreAdapter<LocalOrderInfo> orderAdapter;

    /**
     * Linear scan over every row, header or order, comparing notes with equals, so each row needs
     * a non-null note. A month found anywhere in orders counts, which stops a page boundary from
     * adding a second header for the same month.
     */
    private boolean containsDate(String date) {
        for (LocalOrderInfo localOrderInfo : orders) {
            if (localOrderInfo.getNote().equals(date)) {
                return true;
            }
        }
        return false;
    }

    final void loadOrders() {
        // The request is tagged with this class's name, and the callback is built around
        // loadMoreListView, so initView must already have set it.
        getMainApi().getOrderList(loadedCount)
                .enqueue(this.getClass().getName(), new ListResponseCallback(loadMoreListView) {

                    @Override
                    protected final void onSuccess(Object o) {
                        // Unchecked cast: the reply object is taken to be a list of OrderInfo.
                        List<OrderInfo> list = (List<OrderInfo>) o;
                        if (list.size() > 0) {
                            // The offset grows by the raw order count before any headers are
                            // added, so the next page starts after the last order received.
                            loadedCount += list.size();
                            // Previous order row within this page only. It is null at the start of
                            // each page, and containsDate covers months carried over from earlier
                            // pages.
                            LocalOrderInfo last = null;
                            for (OrderInfo orderInfo : list) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(orderInfo.getCreateTime());
                                LocalOrderInfo localOrderInfo = new LocalOrderInfo(orderInfo);
                                // The month label is the year, the kw_year text, the month and the
                                // kw_month text. Calendar.MONTH is zero-based, so January's 0
                                // becomes 1. The timestamp is read in the device's default time
                                // zone.
                                localOrderInfo.setNote(calendar.get(Calendar.YEAR) + ResourceUtils.getString
                                        (BuyHistoryActivity.this, "kw_year") + (calendar.get(Calendar.MONTH) + 1)
                                        + ResourceUtils.getString(BuyHistoryActivity.this, "kw_month"));
                                // Day of month and time, each zero-padded: day 5 at 9:07 gives
                                // "05日 09:07". These appear in the row's time view.
                                localOrderInfo.setExtra(String.format("%02d日 %02d:%02d", calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                                // a new month gets a header row, except the first one which goes into the sticky date view
                                if ((last == null || !last.getNote().equals(localOrderInfo.getNote())) && !containsDate(localOrderInfo.getNote())) {
                                    // Nothing is shown yet, so this month goes into dateView and
                                    // gets no header row. Each later new month, on this page or a
                                    // later one, gets a header appended just before its first
                                    // order.
                                    if (orders.size() == 0) {
                                        dateView.setText(localOrderInfo.getNote());
                                    } else {
                                        LocalOrderInfo monthHeader = new LocalOrderInfo(localOrderInfo.getNote());
                                        orders.add(monthHeader);
                                    }
                                }
                                orders.add(localOrderInfo);
                                last = localOrderInfo;
                            }

                            // Called once per page, after all rows are appended, so the list
                            // redraws a single time.
                            orderAdapter.notifyDataSetChanged();

                            // finishLoading gets false after a non-empty page and true after an
                            // empty one.
                            loadMoreListView.finishLoading(false);
                        } else {
                            // An empty reply with nothing loaded before means the user has no
                            // orders at all; an empty later page only ends loading.
                            if (loadedCount == 0) {
                                showEmptyView();
                            }
                            loadMoreListView.finishLoading(true);
                        }

                        // Runs after both empty and non-empty replies: the list's loadMoreIfNeeded
                        // is called again while 7 or fewer orders are held in total.
                        if (loadedCount <= 7) {
                            loadMoreListView.loadMoreIfNeeded();
                        }
                    }
                });

    }

    @Override
    protected final boolean allowEmptyView() {
        return false;
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        // Offset and rows are reset together, so the next request starts at 0 and the month
        // grouping is rebuilt from scratch. That includes the dateView label for the first month.
        loadedCount = 0;
        orders.clear();
        // The adapter is notified before reloading so the list stops reading the cleared rows
        // while the request is pending.
        orderAdapter.notifyDataSetChanged();
        loadOrders();
    }

    @Override
    public final int getContainerId() {
        return ResourceUtils.getViewId(this, "statusContainerView");
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_activity_buy_history");
    }

    @Override
    protected final void initView() {
        findViewByName("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        loadMoreListView = findViewByName("orderRecordList");
        dateView = findViewByName("date");

        // Anonymous adapter over the shared orders list. getCount and getView read orders
        // directly, so the list shows new rows once notifyDataSetChanged is called.
        this.orderAdapter = new LoadMoreAdapter<LocalOrderInfo>(this.orders) {
            public final int getCount() {
                return orders.size();
            }

            public final Object getItem(int position) {
                return orders.get(position);
            }

            // The position doubles as the id, so ids shift whenever header rows are inserted or
            // the list is reloaded.
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call and convertView is not reused. Nothing set
                // for an earlier row, such as role visibility or status text, carries over.
                LocalOrderInfo localOrderInfo = orders.get(position);
                View itemView;
                // isLocal() picks between the month header layout and the order layout.
                if (localOrderInfo.isLocal()) {
                    // month header row
                    itemView = LayoutInflater.from(BuyHistoryActivity.this).inflate(ResourceUtils.getLayoutId(BuyHistoryActivity.this, "kw_item_buy_history_date"), parent, false);
                    ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "date"))).setText(localOrderInfo.getNote());
                } else {
                    itemView = LayoutInflater.from(BuyHistoryActivity.this).inflate(ResourceUtils.getLayoutId(BuyHistoryActivity.this, "kw_item_buy_history_order"), parent, false);
                    // The recharge type picks the name and icon. "Game" uses the order subject and
                    // the host app's icon, "KWCoin" uses fixed resources, and any other type
                    // leaves the layout defaults. getRechargeType must be non-null.
                    if (localOrderInfo.getRechargeType().equals("Game")) {
                        ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "name"))).setText(localOrderInfo.getSubject());
                        ImageView iconView = itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "icon"));
                        int icon = AppContext.context.getApplicationInfo().icon;
                        // getDrawable(int, Theme) exists from API 21 on; older versions use the
                        // single-argument overload.
                        iconView.setImageDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppContext.context.getResources().getDrawable(icon, null)
                                : AppContext.context.getResources().getDrawable(icon));
                    } else if (localOrderInfo.getRechargeType().equals("KWCoin")) {
                        ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "name")))
                                .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_recharge_kwcoin"));
                        ((ImageView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "icon")))
                                .setImageDrawable(ResourceUtils.getDrawable(BuyHistoryActivity.this, "kw_ic_xiaofeijilu_pingtaibi"));
                    }
                    ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "time"))).setText(localOrderInfo.getExtra());
                    // A missing or empty role name leaves role null, which hides the role view
                    // below. Otherwise the name is prefixed with the kw_recharge_role text.
                    String role;
                    if (TextUtils.isEmpty(localOrderInfo.getRoleName())) {
                        role = null;
                    } else {
                        role = ResourceUtils.getString(BuyHistoryActivity.this, "kw_recharge_role") + localOrderInfo.getRoleName();
                    }
                    TextView roleView = itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "role"));
                    if (TextUtils.isEmpty(role)) {
                        roleView.setVisibility(View.GONE);
                    } else {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setText(role);
                    }
                    ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "orderNo")))
                            .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_order_no") + localOrderInfo.getOrderNo());
                    ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "money")))
                            .setText(AmountFormat.format(localOrderInfo.getPayablePrice(), true));
                    // The pay status sets the status text and colour. Fail and Timeout share one
                    // colour, and any other status leaves the layout default. getPayStatus must be
                    // non-null, because a switch on a null String throws.
                    switch (localOrderInfo.getPayStatus()) {
                        case "Create":
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status")))
                                    .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_order_status_create"));
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status"))).setTextColor(0xFF333333);
                            break;
                        case "Paid":
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status")))
                                    .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_order_status_paid"));
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status"))).setTextColor(0xFF39B939);
                            break;
                        case "Fail":
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status")))
                                    .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_pay_fail"));
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status"))).setTextColor(0xFFEB6449);
                            break;
                        case "Timeout":
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status")))
                                    .setText(ResourceUtils.getString(BuyHistoryActivity.this, "kw_order_status_timeout"));
                            ((TextView) itemView.findViewById(ResourceUtils.getViewId(BuyHistoryActivity.this, "status"))).setTextColor(0xFFEB6449);
                            break;
                        default:
                            break;
                    }
                }
                return itemView;
            }
        };
        loadMoreListView.setDividerHeight(0);
        loadMoreListView.setAdapter(this.orderAdapter);

        loadMoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions at or past orders.size() are skipped, so get never goes out of range.
                if (firstVisibleItem < orders.size()) {
                    LocalOrderInfo localOrderInfo = orders.get(firstVisibleItem);
                    // Header rows are skipped, so dateView keeps the month of the last order row
                    // seen at the top. An order row's note holds the same month text as its
                    // header.
                    if (!localOrderInfo.isLocal()) {
                        dateView.setText(localOrderInfo.getNote());
                    }

                }

            }
        });


        // Each load-more request from the list fetches the next page, starting at loadedCount.
        loadMoreListView.setLoadMoreListener(new KwLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.log("BuyHistoryActivity", "onLoadMoreItems() called");
                loadOrders();
            }
        });
    }
}

/*
 * Shows a paged list of servers and their opening times, with each row coloured and tagged against
 * a current time supplied by the server, not the device clock. initView builds an adapter over the
 * shared servers list and hooks load-more to loadOpenServers. resetLoadCount also calls
 * loadOpenServers. loadOpenServers asks for the next page, using the list size as the offset, then
 * appends the results and stores serverTime. Rows read serverTime, so they depend on a load having
 * finished first. dayOffset and isSameDay sort an opening time into same day, next day or neither,
 * using the default calendar.
 */
package com.galtavex.sdk.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.ServerInfo;
import com.galtavex.sdk.data.OpenServerList;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OpenServerFragment extends BaseFragment {

    /**
     * Shared by the loader and the adapter; entries build up across pages, and the size is the
     * offset for the next request.
     */
    List<ServerInfo> servers = new ArrayList<>();
    private KwLoadMoreListView loadMoreListView;
    /**
     * Current time from the most recent response; every row's past, today or tomorrow state is
     * measured from this value.
     */
    Long serverTime;

    @Override
    protected final String getPageName() {
        return "OpenServerFragment";
    }

    @Override
    public final int getContainerId() {
        return ResourceUtils.getViewId(getContext(), "statusContainerView");
    }

    @Override
    protected final boolean allowEmptyView() {
        return false;
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();

        // Starts a page load once the base class has reset its load counter.
        loadOpenServers();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_open_server");
    }

    // 0 if target falls on the same day as start, 1 if on the following day, otherwise -1
    private static int dayOffset(Long start, Long target) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(start);

        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(target);

        if (isSameDay(startCal, targetCal)) return 0;

        // Calendar is lenient by default, so adding one to the day of month rolls over correctly,
        // e.g. the 31st of a 31-day month becomes the 1st of the next month.
        startCal.set(Calendar.DAY_OF_MONTH, startCal.get(Calendar.DAY_OF_MONTH) + 1);

        if (isSameDay(startCal, targetCal)) return 1;

        return -1;
    }

    private static boolean isSameDay(final Calendar cal1, final Calendar cal2) {
        // Fields are read in each Calendar's own time zone; both calendars come from getInstance,
        // so both use the default zone.
        final int year1 = cal1.get(Calendar.YEAR);
        final int monthOfYear1 = cal1.get(Calendar.MONTH);
        final int dayOfMonth1 = cal1.get(Calendar.DAY_OF_MONTH);

        final int year2 = cal2.get(Calendar.YEAR);
        final int monthOfYear2 = cal2.get(Calendar.MONTH);
        final int dayOfMonth2 = cal2.get(Calendar.DAY_OF_MONTH);

        return year1 == year2 && monthOfYear1 == monthOfYear2 && dayOfMonth1 == dayOfMonth2;
    }

    private BaseAdapter adapter;

    final void loadOpenServers() {
        // Offset is the number of entries already held, e.g. after two pages of 10 the request
        // starts at 20.
        getMainApi().getOpenServerList(servers.size()).enqueue(getClass().getName(), new ListResponseCallback(loadMoreListView) {

            @Override
            protected final void onSuccess(Object result) {
                OpenServerList serverList = ((OpenServerList) result);
                serverTime = serverList.getCurrentTime();
                servers.addAll(serverList.getOpenServers());

                // Empty state is decided on the whole list, so an empty later page keeps the rows
                // already shown.
                if (servers.size() == 0) {
                    showEmptyView();
                } else {
                    hideStatusViews();
                }

                // The flag given to finishLoading, and whether the adapter is told to redraw,
                // depend only on the page just received.
                if (((OpenServerList) result).getOpenServers().size() == 0) {
                    loadMoreListView.finishLoading(true);
                } else {
                    adapter.notifyDataSetChanged();
                    loadMoreListView.finishLoading(false);
                }
            }
        });
    }

    @Override
    protected final void initView(View view) {
        loadMoreListView = findViewByName(view, "listView");

        adapter = new BaseAdapter() {
            @Override
            public final int getCount() {
                return servers.size();
            }

            @Override
            public final Object getItem(int position) {
                return servers.get(position);
            }

            @Override
            public final long getItemId(int position) {
                // Row position is used as the id, since the entries have no other stable key.
                return position;
            }

            @Override
            public final View getView(int position, View itemView, ViewGroup parent) {
                ServerInfo server = ((ServerInfo) getItem(position));
                // A new row is inflated on every call, and the recycled itemView passed in is not
                // reused.
                itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_open_server"), null);

                TextView nameTV = ((TextView) itemView.findViewById(ResourceUtils.getViewId(getContext(), "name")));
                nameTV.setText(server.getName());

                TextView indicatorTV = ((TextView) itemView.findViewById(ResourceUtils.getViewId(getContext(), "day")));
                TextView dateTV = ((TextView) itemView.findViewById(ResourceUtils.getViewId(getContext(), "date")));
                TextView timeTV = ((TextView) itemView.findViewById(ResourceUtils.getViewId(getContext(), "time")));
                View indicatorIV = itemView.findViewById(ResourceUtils.getViewId(getContext(), "flag"));

                Long openTime = server.getOpenTime();
                // A negative value means the opening time is earlier than serverTime, e.g. open at
                // 1000 and serverTime 1500 gives -500, which shows as grey.
                long timeOffset = openTime - serverTime;

                if (timeOffset < 0) {
                    dateTV.setTextColor(0xff666666);
                    timeTV.setTextColor(0xff666666);
                    nameTV.setTextColor(0xff666666);
                } else {
                    dateTV.setTextColor(0xff39b939);
                    timeTV.setTextColor(0xff39b939);
                    nameTV.setTextColor(0xff39b939);
                }

                // Checks run in order: past, same day, next day, later. An opening at 01:00 the
                // next day, with serverTime at 23:00, is positive with dayOffset 1 and shows the
                // tomorrow text.
                if (timeOffset < 0) {
                    indicatorIV.setVisibility(View.VISIBLE);
                    indicatorIV.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_kaifu_yikaifu"));
                    indicatorTV.setVisibility(View.GONE);
                } else if (dayOffset(serverTime, openTime) == 0) {
                    indicatorIV.setVisibility(View.GONE);
                    indicatorTV.setText(ResourceUtils.getString(getContext(), "kw_today"));
                    indicatorTV.setVisibility(View.VISIBLE);
                } else if (dayOffset(serverTime, openTime) == 1) {
                    indicatorIV.setVisibility(View.GONE);
                    indicatorTV.setText(ResourceUtils.getString(getContext(), "kw_tomorrow"));
                    indicatorTV.setVisibility(View.VISIBLE);
                } else {
                    indicatorIV.setVisibility(View.VISIBLE);
                    indicatorIV.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_kaifu_weikaifu"));
                    indicatorTV.setVisibility(View.GONE);
                }

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(openTime);
                // Calendar.MONTH counts from zero, so one is added: month 0, day 5 prints "01-05".
                dateTV.setText(String.format("%02d-%02d", date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
                timeTV.setText(String.format("%02d:%02d", date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));

                // Even rows get the light grey background and odd rows white, giving alternating
                // stripes.
                itemView.setBackgroundColor(position % 2 == 0 ? 0xfff6f6f6 : 0xffffffff);
                return itemView;
            }
        };

        // Scrolling to load more uses the same loader, which appends the next page.
        loadMoreListView.setLoadMoreListener(new KwLoadMoreListView.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                loadOpenServers();
            }
        });

        loadMoreListView.setAdapter(adapter);
    }
}

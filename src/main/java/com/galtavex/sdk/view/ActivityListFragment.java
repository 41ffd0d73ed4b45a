/*
 * Lists game activities in a load-more list and opens a detail page for the one tapped. Paging is
 * by offset: each load asks for 10 items starting at the current size of activityList, appends
 * what arrives and tells the list view whether more remain. activityList is therefore both the
 * adapter's data and the paging cursor. resetLoadCount and the list's load-more listener are the
 * two ways a load starts. Each row labels its activity as not started, in progress or finished by
 * comparing the current time with the activity's start and end times.
 */
package com.galtavex.sdk.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.Announcement;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class ActivityListFragment extends BaseFragment {


    private KwLoadMoreListView listView;
    private BaseAdapter adapter;
    /**
     * Shared by the adapter, the click handler and the paging request. In this class it is only
     * ever appended to, so its size is the offset of the next request.
     */
    List<Announcement> activityList = new ArrayList<>();


    @Override
    protected final void initView(View contentView) {
        listView = findViewByName(contentView, "activityList");
        adapter = new BaseAdapter() {
            @Override
            public final int getCount() {
                return activityList.size();
            }

            @Override
            public final Object getItem(int position) {
                return activityList.get(position);
            }

            @Override
            public final long getItemId(int position) {
                // The position doubles as the row id.
                return position;
            }

            @Override
            public final View getView(final int position, View convertView, ViewGroup parent) {
                Announcement announcement = activityList.get(position);
                View itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_activity"), parent, false);
                ((TextView) findViewByName(itemView, "activityTitle")).setText(announcement.getName());
                // The time is read for each row, so a row's state reflects the moment it is drawn.
                // For example, with start 1000 and end 2000 (ms), a time of 500 gives not started,
                // 1500 gives in progress, and 2000 or later gives finished, because both
                // comparisons are strict.
                long now = System.currentTimeMillis();
                TextView stateText = findViewByName(itemView, "activityState");
                if (announcement.getStartTime() != null && announcement.getEndTime() != null) {
                    if (now < announcement.getStartTime()) {
                        stateText.setText(ResourceUtils.getString(getContext(), "kw_activity_unstart"));
                        stateText.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "kw_activity_state_bg_39b939"));
                    } else if (now < announcement.getEndTime()) {
                        stateText.setText(ResourceUtils.getString(getContext(), "kw_activity_state_ing"));
                        stateText.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "kw_activity_state_bg_ff583d"));
                    } else {
                        stateText.setText(ResourceUtils.getString(getContext(), "kw_activity_state_finish"));
                        stateText.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "kw_activity_state_bg_7c808d"));
                    }
                    // The range shows dates only. It is built from the time-prefix string, the
                    // start date, the separator string and the end date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    TextView activityTimeText = findViewByName(itemView, "activityDate");
                    String dateText = ResourceUtils.getString(getContext(), "kw_activity_time") +
                            sdf.format(announcement.getStartTime()) +
                            ResourceUtils.getString(getContext(), "kw_activity_to") +
                            sdf.format(announcement.getEndTime());
                    activityTimeText.setText(dateText);
                } else {
                    // A row without both times is treated as ongoing and shows the no-time text.
                    stateText.setText(ResourceUtils.getString(getContext(), "kw_activity_state_ing"));
                    stateText.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "kw_activity_state_bg_ff583d"));
                    TextView activityTimeText = findViewByName(itemView, "activityDate");
                    activityTimeText.setText(ResourceUtils.getString(getContext(), "kw_activity_time_no"));
                }

                return itemView;
            }

        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving while the list is empty. The tapped
                // announcement's notice id is recorded as a count event before its detail fragment
                // is pushed through the host UserCenterActivity.
                if (activityList != null && activityList.size() > 0) {
                    EventTracker.recordCountEvent("GameActivity", String.valueOf(activityList.get(position).getNoticeId()));
                    ((UserCenterActivity) getActivity()).showFragment(ActivityDetailFragment.newInstance(getContext(), activityList.get(position).getNoticeId()));
                }
            }
        });
        // Reaching the end of the list fetches the next page.
        listView.setLoadMoreListener(new KwLoadMoreListView.OnLoadMoreListener() {

            @Override
            public final void onLoadMore() {
                loadActivityList();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected final boolean allowEmptyView() {
        // Returns false to the base class's empty-view hook. The load callback below calls
        // showEmptyView itself when nothing has been loaded.
        return false;
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        // Loads from the current list size, which is offset 0 on the first call.
        loadActivityList();
    }

    final void loadActivityList() {
        // The offset is the number of items already held and the page size is 10. After two full
        // pages, for example, the next call asks for offset 20.
        getMainApi().getGameActivityList(activityList.size(), 10).enqueue(getClass().getName(), new ListResponseCallback(listView) {
            @Override
            protected final void onSuccess(Object obj) {
                List<Announcement> list = (List<Announcement>) obj;
                activityList.addAll(list);
                // This checks the combined list, so an empty later page still leaves the earlier
                // rows showing and hides the status views.
                if (activityList.size() == 0) {
                    showEmptyView();
                } else {
                    hideStatusViews();
                }
                // An empty page is taken as the end, and finishLoading(true) is called. Otherwise
                // the adapter is refreshed and finishLoading(false) allows another load. A short
                // but non-empty page, such as 4 of 10, still counts as not finished, so one more
                // request follows.
                if (list.size() == 0) {
                    listView.finishLoading(true);
                } else {
                    adapter.notifyDataSetChanged();
                    listView.finishLoading(false);
                }
            }
        });
    }

    @Override
    protected final String getPageName() {
        return "ActivityListFragment";
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_activity_list");
    }
}

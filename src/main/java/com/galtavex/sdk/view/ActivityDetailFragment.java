/*
 * Shows one announcement's detail page inside the user center. An id passed in the fragment
 * arguments drives a single network fetch, and its callback fills in the title, the author and
 * date line, the activity period and an HTML body shown in a WebView. The id is kept in a field so
 * that a reload through resetLoadCount repeats the same request; an id of 0 means nothing is
 * loaded. The back button needs the host to be a UserCenterActivity, and onDestroy tears the
 * WebView down.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.Announcement;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.ResourceUtils;

import java.text.SimpleDateFormat;

public class ActivityDetailFragment extends BaseFragment {
    private TextView titleView;
    private TextView authorTimeView;
    private TextView activityTimeView;
    private WebView contentView;
    private long activityId;

    /**
     * Stores the id under the same argument key that initView reads. putLong takes a primitive
     * long, so a null noticeId throws here when it is unboxed.
     */
    public static ActivityDetailFragment newInstance(Context context, Long noticeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("intent_activity_detail_id", noticeId);
        return (ActivityDetailFragment) Fragment.instantiate(context, ActivityDetailFragment.class.getName(), bundle);
    }

    @Override
    protected final void initView(View contentView) {
        // The back control hands off to the host's handleBack, which pops this fragment off the
        // back stack. The cast fails if the fragment is hosted by any other activity.
        findViewByName(contentView, "back").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((UserCenterActivity) getActivity()).handleBack();
            }
        });
        titleView = findViewByName(contentView, "title");
        authorTimeView = findViewByName(contentView, "authorTime");
        activityTimeView = findViewByName(contentView, "activityTime");
        // The this. prefix is needed because the parameter named contentView shadows the WebView
        // field.
        this.contentView = findViewByName(contentView, "webView");
        if (getArguments() != null) {
            activityId = getArguments().getLong("intent_activity_detail_id");
            // getLong returns 0 when the key is absent, so 0 also serves as the no-id marker and
            // skips the request.
            if (activityId != 0L) {
                loadActivityDetail(activityId);
            }
        }

    }

    private void loadActivityDetail(long activityId) {
        // Each call starts a new request tagged with this class's name. The callback is built from
        // the fragment's data status, and super.onSuccess runs before the views are filled, even
        // when the result is null.
        getMainApi().getActivityDetail(activityId).enqueue(ActivityDetailFragment.this.getClass().getName(), new ResponseCallback(getDataStatus()) {
            @Override
            protected final void onSuccess(Object obj) {
                Announcement announcement = (Announcement) obj;
                super.onSuccess(announcement);
                if (announcement != null) {
                    titleView.setText(announcement.getName());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The creation time is shown as a date only, while the activity period below
                    // also keeps hours and minutes.
                    authorTimeView.setText("作者：" + announcement.getAuthor() + "  时间：" + dateFormat.format(announcement.getCreateTime()));
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // A range is shown only when both start and end are present. If either is
                    // null, the no-time string resource is shown instead.
                    if (announcement.getStartTime() != null && announcement.getEndTime() != null) {
                        activityTimeView.setText(timeFormat.format(announcement.getStartTime()) + " 至 " + timeFormat.format(announcement.getEndTime()));
                    } else {
                        activityTimeView.setText(ResourceUtils.getString(getContext(), "kw_activity_time_no"));
                    }
                    // With a null base URL and a null history URL, the HTML body is loaded as
                    // text/html in utf-8.
                    contentView.loadDataWithBaseURL(null, announcement.getContent(), "text/html", "utf-8", null);
                }
            }
        });
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        // A reset reloads the same id. With no id (0), only the base class state is reset.
        if (activityId != 0L) {
            loadActivityDetail(activityId);
        }
    }

    @Override
    protected final String getPageName() {
        return "ActivityDetailFragment";
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_activity_detail");
    }

    @Override
    public final int getContainerId() {
        return ResourceUtils.getViewId(getContext(), "statusContainerView");
    }

    @Override
    public void onDestroy() {
        // The WebView's children are removed and the view is destroyed before super.onDestroy. The
        // null check covers the case where initView never ran.
        if (contentView != null) {
            contentView.removeAllViews();
            contentView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Hosts the game's comment forum: a switch between hot and newest order, a row of type filter
 * chips, and a paged comment list drawn by CommentAdapter. Sort order, selected type and the
 * comments list are shared state, and every reload goes through loadComments, which either
 * restarts from offset 0 or appends from the current list size. The list's helper listeners and a
 * local broadcast receiver call back into this fragment, and resetLoadCount reloads the types, the
 * game's comment count and the first page together. The receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.galtavex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.ApiResponse;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.data.RebateInfo;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ConditionalVisible;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.view.dialog.ReportDialog;
import com.galtavex.sdk.widget.KWSpreadQMUIFloatLayout;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
    @ConditionalVisible(key = "DISCUSSION_PUSH")
    private View writeCommentView;
    private View hotIndicator;
    private View lastestIndicator;
    private TextView hotTv;
    private TextView lastestTv;
    /**
     * The chip currently marked selected; createTypeView(null) sets it for the all chip, so the
     * all chip must be built before any chip can be clicked.
     */
    private TextView selectedTypeView = null;
    private TextView commentCountView;
    @ConditionalVisible(key = "DISCUSSION_PUSH")
    TextView tipsView;
    /**
     * tipsView and this view are package-private because CommentScrollListener changes their
     * visibility.
     */
    View gotoTopView;
    private KwLoadMoreListView listView;

    private LinearLayout hotLayout;
    private LinearLayout lastestLayout;

    /**
     * Read directly by CommentAdapter and the listeners; loadComments clears and appends it, and
     * the adapter must be notified after each change.
     */
    List<ForumComment> comments = new ArrayList<>();
    BaseAdapter adapter;
    /**
     * Sent with each comment list request; the sort tabs set it to "Hot" or "New".
     */
    private String sortOrder = "Hot";

    private List<ApiResponse> commentTypes = new ArrayList<>();
    /**
     * Null means the all filter; otherwise it holds the code of the chosen type.
     */
    private String selectedTypeId;
    private BroadcastReceiver refreshReceiver;
    /**
     * One formatter shared with CommentAdapter for each row's time, as year-month-day hour:minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private KWSpreadQMUIFloatLayout typeLayout;

    /**
     * Passing null builds the all chip, which starts selected and is recorded as selectedTypeView;
     * other chips show the type's message as label and filter by its code.
     */
    private TextView createTypeView(final ApiResponse type) {
        TextView textView = new TextView(getContext());
        if (type == null) {
            textView.setText(ResourceUtils.getString(getContext(), "kw_all"));
            textView.setSelected(true);
            selectedTypeView = textView;
        } else {
            textView.setText(type.getMessage());
        }
        textView.setTextSize(10);
        textView.setPadding(ResourceUtils.dp2px(getContext(), 20), ResourceUtils.dp2px(getContext(), 4), ResourceUtils.dp2px(getContext(), 20), ResourceUtils.dp2px(getContext(), 4));
        textView.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), "kw_comment_type_bg"));
        textView.setTextColor(ResourceUtils.getColorStateList(ResourceUtils.getColor(getContext(), "kw_comment_type_color")));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 10 * 2;
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous chip is cleared before this one is marked, so one chip stays
                // selected; this relies on selectedTypeView having been set by the all chip.
                selectedTypeView.setSelected(false);
                v.setSelected(true);
                selectedTypeView = (TextView) v;

                if (type == null) {
                    selectedTypeId = null;
                } else {
                    selectedTypeId = type.getCode();
                }
                // Changing the filter restarts the list from offset 0.
                loadComments(true);
            }
        });
        return textView;
    }

    void supportComment(ForumComment comment) {
        // The event value is the like state before the toggle, not the comment id.
        EventTracker.recordCountEvent("CommentLike", String.valueOf(comment.getFabulous()));
        // The callback flips the local like state only after the request succeeds.
        getMainApi().supportComment(comment.getCommentId()).enqueue(getClass().getName(), new SupportCallback(this, getRefreshStatus(), comment));
    }

    void loadComments(final boolean refresh) {
        // A load-more page starts at the number of comments already held; with 20 loaded, the next
        // request asks from 20.
        int startIndex = refresh ? 0 : comments.size();
        getMainApi().getCommentList(sortOrder, selectedTypeId, startIndex).enqueue(getClass().getName(), new ListResponseCallback(listView) {
            @Override
            protected void onSuccess(Object obj) {
                List<ForumComment> temp = (List<ForumComment>) obj;
                // Clearing happens inside the callback, so the old rows stay on screen until the
                // new page arrives.
                if (refresh) {
                    comments.clear();
                }
                // A non-empty page is appended and finishLoading is called with false.
                if (temp.size() > 0) {
                    hideStatusViews();
                    comments.addAll(temp);
                    adapter.notifyDataSetChanged();
                    listView.finishLoading(false);
                } else {
                    // An empty page shows the empty view only when no comments are held at all.
                    if (comments.size() == 0) {
                        showEmptyView();
                    } else {
                        hideStatusViews();
                    }
                    // After a refresh the list was just cleared, so the adapter must be told even
                    // though no rows came back; an empty load-more page instead calls
                    // finishLoading with true.
                    if (refresh) {
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.finishLoading(true);
                    }
                }
            }
        });
    }

    void reportComment(ForumComment comment) {
        EventTracker.recordCountEvent("CommentReport", String.valueOf(comment.getCommentId()));
        new ReportDialog(getContext()).show();
    }

    private void loadGameDetail() {
        getMainApi().getGameDetail().enqueue(getClass().getName(), new ResponseCallback<RebateInfo>(getDataStatus()) {
            @Override
            protected void onSuccess(RebateInfo data) {
                super.onSuccess(data);
                // Shows the game's total comment count in parentheses, for example "(42)".
                commentCountView.setText("(" + data.getCommentNum() + ")");
            }
        });
    }

    private void loadCommentTypes() {
        getMainApi().getCommentTypeList().enqueue(getClass().getName(), new ResponseCallback<List<ApiResponse>>(getDataStatus()) {
            @Override
            protected void onSuccess(List<ApiResponse> data) {
                super.onSuccess(data);
                commentTypes.clear();
                commentTypes.addAll(data);
                // Chips are rebuilt from scratch with the all chip first, which also moves the
                // selection back to it.
                typeLayout.removeAllViews();
                typeLayout.addView(createTypeView(null));
                for (ApiResponse commentType : commentTypes) {
                    typeLayout.addView(createTypeView(commentType));
                }
            }
        });
    }

    @Override
    protected boolean allowEmptyView() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_fragment_forum");
    }

    @Override
    protected void initView(View view) {
        TextView textView = findViewByName(view, "title");
        // The page title is the host application's label resource.
        textView.setText(AppContext.context.getApplicationInfo().labelRes);
        listView = findViewByName(view, "listView");

        hotLayout = findViewByName(view, "hot");
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotIndicator.setVisibility(View.VISIBLE);
                hotTv.setTextColor(0xFF39B939);
                lastestIndicator.setVisibility(View.INVISIBLE);
                lastestTv.setTextColor(0xFF222222);
                // Each sort tab swaps indicator and text color, sets the sort key and reloads from
                // offset 0; the selected type filter is kept.
                sortOrder = "Hot";
                loadComments(true);
            }
        });
        lastestLayout = findViewByName(view, "lastest");
        lastestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastestIndicator.setVisibility(View.VISIBLE);
                lastestTv.setTextColor(0xFF39B939);
                hotIndicator.setVisibility(View.INVISIBLE);
                hotTv.setTextColor(0xFF222222);
                sortOrder = "New";
                loadComments(true);
            }
        });
        typeLayout = findViewByName(view, "typeLayout");
        typeLayout.setChildHorizontalSpacing(ResourceUtils.dp2px(getContext(), 8));
        typeLayout.setChildVerticalSpacing(ResourceUtils.dp2px(getContext(), 8));

        hotIndicator = findViewByName(view, "hotIndicator");
        lastestIndicator = findViewByName(view, "lastestIndicator");
        hotTv = findViewByName(view, "hotTv");
        lastestTv = findViewByName(view, "lastestTv");

        commentCountView = findViewByName(view, "commentCount");
        tipsView = findViewByName(view, "tips");
        gotoTopView = findViewByName(view, "gotoTop");
        gotoTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        writeCommentView = findViewByName(view, "writeComment");
        writeCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordCountEvent("CommentPost", "page_forum");
                ((UserCenterActivity)getActivity()).showFragment(new PublishCommentFragment());
            }
        });
        // All of these list helpers keep a reference to this fragment and read its fields
        // directly.
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ReplyItemClickListener(this));
        listView.setOnScrollListener(new CommentScrollListener(this));
        listView.setLoadMoreListener(new LoadMoreListener(this));

        // Types and the comment count load here; comment pages are requested from resetLoadCount,
        // the tabs, the chips, load-more and the refresh broadcast.
        loadCommentTypes();
        loadGameDetail();

        // The null check stops a second initView call from registering a second receiver;
        // onDestroy unregisters it and resets the field.
        if (refreshReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.kwsdk.broadcast.refresh.comment");
            refreshReceiver = new RefreshReceiver(this);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void resetLoadCount() {
        super.resetLoadCount();
        // The filter returns to all, matching the all chip that loadCommentTypes recreates as
        // selected; the sort order is left as it was.
        selectedTypeId = null;
        loadCommentTypes();
        loadGameDetail();
        loadComments(true);
    }

    @Override
    public int getContainerId() {
        return ResourceUtils.getViewId(getContext(), "statusContainerView");
    }

    @Override
    protected String getPageName() {
        return "ForumFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Caches the child views of one comment row; CommentAdapter stores it as the row's tag, and as
     * a non-static inner class it is created through a fragment instance.
     */
    final class CommentViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView reportView;
        public ImageView avatarView;
        public ImageView rewardView;
        public TextView contentView;
        public TextView modelView;
        public TextView commentCountView;
        public TextView supportCountView;
        public LinearLayout replyLayout;
    }
}

/*
 * Shows one forum comment in a list header, with a paged list of its replies underneath, and lets
 * the user like, report and reply to the comment or to any reply. initView reads the comment from
 * the fragment arguments, fills the header, builds the adapter over `replies`, and wires the sort
 * toggle, load-more, scroll and broadcast listeners. loadComments is the only path that fetches
 * replies: it fills `replies` and tells the adapter, using `sortOrder` and the current list size
 * as the page offset. loadComments needs `comment`, `listView` and `adapter`, so initView must
 * have run with a non-null comment first. resetLoadCount and the refresh broadcast both reload
 * from offset 0, and onDestroy unregisters the receiver that initView registered.
 */
package com.galtavex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.view.dialog.ReportDialog;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentDetailFragment extends BaseFragment {

    /**
     * Holds only "Desc" or "Asc", set by the header sort toggle, and is passed as the first
     * argument of every reply-page request.
     */
    private String sortOrder = "Desc";
    private KwLoadMoreListView listView;
    private View headerView;
    private ImageView avatarView;
    private TextView sortView;
    private TextView commentCountView;
    private TextView contentView;

    /**
     * Fetches one page of replies. With refresh true the offset is 0 and `replies` is cleared on
     * success; otherwise the offset is `replies.size()`, so with 20 rows loaded the next request
     * starts at 20. Clearing waits for the response, so the old rows stay visible until new data
     * arrives. An empty page on refresh only notifies the adapter and shows an empty list. An
     * empty page on load-more calls finishLoading(true), while a non-empty page calls
     * finishLoading(false).
     */
    private void loadComments(final boolean refresh) {
        // Reads `comment`, `replies`, `adapter` and `listView`, all of which initView sets up
        // before any listener can call back here.
        getMainApi().getCommentCommentList(sortOrder, comment.getCommentId(), refresh ? 0 : replies.size()).enqueue(getClass().getName(), new ListResponseCallback<ForumComment>(listView) {
            @Override
            protected void onSuccess(List<ForumComment> data) {
                if (refresh) replies.clear();
                if (data.size() == 0) {
                    if (refresh) {
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.finishLoading(true);
                    }
                } else {
                    replies.addAll(data);
                    adapter.notifyDataSetChanged();
                    listView.finishLoading(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout, like every resource in this class, is looked up by name at runtime through
        // ResourceUtils instead of through generated R constants.
        return ResourceUtils.getLayoutId(getContext(), "kw_comment_detail");
    }

    @Override
    protected void initView(View contentView) {
        // The cast assumes the host activity is a UserCenterActivity; any other host throws
        // ClassCastException on tap.
        findViewByName(contentView, "back").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) getActivity()).handleBack();
            }
        });

        if(getArguments() != null) {
            // The comment shown in the header arrives as a Parcelable argument; every later step
            // depends on it.
            comment = getArguments().getParcelable("intent_comment_detail_comment");
        }

        // Without a comment the fragment returns before `listView`, `adapter` and the refresh
        // receiver are set, so none of the later listeners exist.
        if (comment == null) return;

        listView = findViewByName(contentView, "listView");
        // The header is inflated without a parent because it is attached later through
        // addHeaderView, so it scrolls with the replies and takes list position 0.
        headerView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_comment_detail_header"), null);
        // Setting a listener makes the header clickable, so taps on it are handled here and do not
        // reach the list's item click handler, which reads `replies` at position - 1.
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sortView = findViewByName(headerView, "sort");
        // Any value other than "Asc" is treated as descending. Each toggle reloads from offset 0,
        // because offsets counted under the old order would not match the new one.
        sortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortOrder.equals("Asc")){
                    sortOrder = "Desc";
                    sortView.setText(ResourceUtils.getString(getContext(),"kw_desc"));
                    sortView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pl_daoxu"), 0, 0, 0);
                    loadComments(true);
                } else {
                    sortOrder = "Asc";
                    sortView.setText(ResourceUtils.getString(getContext(),"kw_asc"));
                    sortView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pl_zhengxu"), 0, 0, 0);
                    loadComments(true);
                }
            }
        });
        findViewByName(contentView, "comment").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled reply switch makes the button do nothing, with no message.
                if (!VisibilityUtils.isSwitchEnabled("DISCUSSION_REPLY")) return;

                EventTracker.recordCountEvent("CommentSubPageReply", String.valueOf(comment.getCommentId()));

                Bundle bundle = new Bundle();
                // Replying to the header comment passes only the origin comment; the item click
                // handler also passes the tapped reply under a second key.
                bundle.putParcelable("intent_reply_origin_comment", comment);
                ((UserCenterActivity) getActivity()).showFragment(Fragment.instantiate(getContext(), ReplyFragment.class.getName(), bundle));
            }
        });
        // The go-to-top button is shown and hidden by the scroll listener set further down.
        gotoTopButton = findViewByName(contentView, "gotoTop");
        gotoTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        avatarView = headerView.findViewById(ResourceUtils.getViewId(getContext(), "avatar"));
        // TextUtils.isEmpty is true for null or "", so an avatar path that is missing or blank
        // shows the default drawable. Otherwise ImageLoader loads the URL built by
        // AppUtils.getApiUrl, with the same drawable as placeholder.
        if (TextUtils.isEmpty(comment.getUser().getAvatar())) {
            avatarView.setImageDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_wanjiazx_tx"));
        } else {
            ImageLoader.getInstance().setPlaceholder(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_wanjiazx_tx")).load(AppUtils.getApiUrl(comment.getUser().getAvatar()), avatarView);
        }
        // The reward badge appears only when the reward integral is non-zero.
        if(comment.getRewardIntegral() == 0){
            headerView.findViewById(ResourceUtils.getViewId(getContext(), "reward")).setVisibility(View.GONE);
        } else {
            headerView.findViewById(ResourceUtils.getViewId(getContext(), "reward")).setVisibility(View.VISIBLE);
        }
        ((TextView) headerView.findViewById(ResourceUtils.getViewId(getContext(), "name"))).setText(comment.getUser().getNickname());
        ((TextView) headerView.findViewById(ResourceUtils.getViewId(getContext(), "allReplyCount"))).setText("(" + comment.getCommentNum() + ")");

        ((TextView) headerView.findViewById(ResourceUtils.getViewId(getContext(), "time"))).setText(dateFormat.format(comment.getCreateTime()));
        // The report action records the comment id and opens a ReportDialog, which is given only a
        // Context.
        headerView.findViewById(ResourceUtils.getViewId(getContext(), "report")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordCountEvent("CommentReplyReport", String.valueOf(comment.getCommentId()));

                new ReportDialog(getContext()).show();
            }
        });
        // `this.` is needed because the initView parameter `contentView` shadows the field of the
        // same name.
        this.contentView = headerView.findViewById(ResourceUtils.getViewId(getContext(), "content"));
        this.contentView.setText(comment.getContent());
        ((TextView) headerView.findViewById(ResourceUtils.getViewId(getContext(), "model"))).setText(comment.getPhoneModel());
        commentCountView = headerView.findViewById(ResourceUtils.getViewId(getContext(), "commentCount"));
        commentCountView.setText(String.valueOf(comment.getCommentNum()));
        supportCountView = headerView.findViewById(ResourceUtils.getViewId(getContext(), "supportCount"));
        supportCountView.setText(String.valueOf(comment.getFabulousNum()));
        // Toggles the like on the header comment. Here `comment` is the field itself, so the event
        // name is always CommentLike. The event value is the like flag before the toggle.
        supportCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordCountEvent(comment == CommentDetailFragment.this.comment ? "CommentLike" : "SubCommentLike", String.valueOf(comment.getFabulous()));

                // The same supportComment call is used to like and to unlike. Local state changes
                // only in onSuccess, and the toast chosen there depends on the flag before the
                // change.
                getMainApi()
                    .supportComment(comment.getCommentId())
                    .enqueue(CommentDetailFragment.this.getClass().getName(), new ResponseCallback<Object>(getDataStatus()) {
                        @Override
                        protected void onSuccess(Object data) {
                            super.onSuccess(data);
                            // Flips on the old flag: a flag of 1 with count 5 becomes flag 0,
                            // count 4 and the cancel toast. A flag of 0 with count 5 becomes flag
                            // 1, count 6 and the success toast.
                            if (comment.getFabulous() > 0) {
                                ToastUtils.show(ResourceUtils.getString(getContext(), "kw_cancel_support"));
                                comment.setFabulous(0l);
                                comment.setFabulousNum(comment.getFabulousNum() - 1);
                            } else {
                                ToastUtils.show(ResourceUtils.getString(getContext(), "kw_support_success"));
                                comment.setFabulous(1l);
                                comment.setFabulousNum(comment.getFabulousNum() + 1);
                            }

                            // The header comment has its own views, so they are updated directly;
                            // changed replies are redrawn through the adapter instead.
                            if (comment == CommentDetailFragment.this.comment) {
                                if (comment.getFabulous() == 0) {
                                    supportCountView.setText(String.valueOf(comment.getFabulousNum()));
                                    supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pinglun_zan"), 0, 0, 0);
                                } else {
                                    supportCountView.setText(String.valueOf(comment.getFabulousNum()));
                                    supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_pinglun_zan_seleced"), 0, 0, 0);
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            }
        });
        // Sets the starting like icon from the flag; later changes go through the success callback
        // above.
        if (comment.getFabulous() == 0) {
            supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pinglun_zan"), 0, 0, 0);
        } else {
            supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_pinglun_zan_seleced"), 0, 0, 0);
        }

        // Adapts `replies` directly, so every change to that list is followed by
        // notifyDataSetChanged in loadComments or in a like callback.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return replies.size();
            }

            @Override
            public Object getItem(int position) {
                return replies.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is the row index, so ids follow positions and change when the list
                // reorders.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The local `comment` shadows the field, so every listener created for this row
                // acts on this reply, not on the header comment.
                final ForumComment comment = replies.get(position);

                ViewHolder holder;
                //复用ViewHolder的核心代码
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_reply"), null);
                    holder = new ViewHolder();
                    holder.avatar = convertView.findViewById(ResourceUtils.getViewId(getContext(), "avatar"));
                    holder.nameView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "name"));
                    holder.timeView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "time"));
                    holder.reportView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "report"));
                    holder.parentView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "parent"));
                    holder.contentView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "content"));
                    holder.modelView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "model"));
                    holder.commentCountView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "commentCount"));
                    holder.supportView = convertView.findViewById(ResourceUtils.getViewId(getContext(), "supportCount"));
                    // Storing the holder in the tag lets a recycled row reuse its looked-up child
                    // views.
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A recycled row can still hold an earlier avatar, so its bitmap is cleared before
                // the default drawable is set.
                if (TextUtils.isEmpty(comment.getUser().getAvatar())) {
                    holder.avatar.setTag(null);
                    holder.avatar.setImageBitmap(null);
                    holder.avatar.setImageDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_wanjiazx_tx"));
                } else {
                    ImageLoader.getInstance().setPlaceholder(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_wanjiazx_tx")).load(AppUtils.getApiUrl(comment.getUser().getAvatar()), holder.avatar);
                }

                holder.nameView.setText(comment.getUser().getNickname());
                holder.timeView.setText(dateFormat.format(comment.getCreateTime()));
                holder.contentView.setText(comment.getContent());
                holder.modelView.setText(comment.getPhoneModel());
                holder.commentCountView.setText(String.valueOf(comment.getCommentNum()));
                // Every bound field is set on each call, in both branches, because a recycled row
                // keeps whatever the previous reply left on it.
                if (comment.getFabulous() == 0) {
                    holder.supportView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pinglun_zan"), 0, 0, 0);
                } else {
                    holder.supportView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_pinglun_zan_seleced"), 0, 0, 0);
                }

                if (comment.getReplyComment() != null) {
                    holder.parentView.setVisibility(View.VISIBLE);
                    // Builds the reply prefix from two fixed leading characters, "@", the parent's
                    // nickname and a closing full-width colon. The green span runs from index 2 to
                    // length - 1, so for nickname "Bo" the text has length 6 and indices 2 to 5
                    // color "@Bo" but not the colon.
                    SpannableString spannableString = new SpannableString("回复@" + comment.getReplyComment().getUserNickname() + "：");
                    spannableString.setSpan(new ForegroundColorSpan(0xFF39B939), 2, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.parentView.setText(spannableString);
                } else {
                    holder.parentView.setVisibility(View.GONE);
                }

                holder.supportView.setText(String.valueOf(comment.getFabulousNum()));
                // The listener is replaced on every bind so a recycled row likes the reply it now
                // shows. When the reply is a different object from the header comment, the event
                // is SubCommentLike and the success path redraws the list to show the new count
                // and icon.
                holder.supportView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.recordCountEvent(comment == CommentDetailFragment.this.comment ? "CommentLike" : "SubCommentLike", String.valueOf(comment.getFabulous()));

                        getMainApi()
                                .supportComment(comment.getCommentId())
                                .enqueue(CommentDetailFragment.this.getClass().getName(), new ResponseCallback<Object>(getDataStatus()) {
                                    @Override
                                    protected void onSuccess(Object data) {
                                        super.onSuccess(data);
                                        if (comment.getFabulous() > 0) {
                                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_cancel_support"));
                                            comment.setFabulous(0l);
                                            comment.setFabulousNum(comment.getFabulousNum() - 1);
                                        } else {
                                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_support_success"));
                                            comment.setFabulous(1l);
                                            comment.setFabulousNum(comment.getFabulousNum() + 1);
                                        }

                                        if (comment == CommentDetailFragment.this.comment) {
                                            if (comment.getFabulous() == 0) {
                                                supportCountView.setText(String.valueOf(comment.getFabulousNum()));
                                                supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_sdk_pinglun_zan"), 0, 0, 0);
                                            } else {
                                                supportCountView.setText(String.valueOf(comment.getFabulousNum()));
                                                supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(getContext(), "kw_ic_pinglun_zan_seleced"), 0, 0, 0);
                                            }
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                });
                // Replaced on every bind for the same reason; records this reply's id before
                // opening the dialog.
                holder.reportView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.recordCountEvent("CommentReplyReport", String.valueOf(comment.getCommentId()));

                        new ReportDialog(getContext()).show();
                    }
                });

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // With the header at position 0, reply i sits at list position i + 1.
        listView.addHeaderView(headerView);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the same reply switch as the bottom reply button, so a disabled switch
                // makes taps on replies do nothing.
                if (!VisibilityUtils.isSwitchEnabled("DISCUSSION_REPLY")) return;

                // position 0 is the header view
                EventTracker.recordCountEvent("SubCommentReply", String.valueOf(replies.get(position - 1).getCommentId()));

                // Passes the top comment as the origin and the tapped reply as the one being
                // answered, shifting back by one to skip the header.
                Bundle bundle = new Bundle();
                bundle.putParcelable("intent_reply_origin_comment", comment);
                bundle.putParcelable("intent_reply_comment", replies.get(position - 1));
                ((UserCenterActivity) getActivity()).showFragment(Fragment.instantiate(getContext(), ReplyFragment.class.getName(), bundle));
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares with the current visibility, so the button changes only when the first
                // visible index crosses 8. That index counts the header, so 8 means the header and
                // seven replies are scrolled off. The button must start INVISIBLE in the layout; a
                // GONE button would match neither branch.
                if (gotoTopButton.getVisibility() == View.INVISIBLE && firstVisibleItem >= 8) {
                    gotoTopButton.setVisibility(View.VISIBLE);
                } else if (gotoTopButton.getVisibility() == View.VISIBLE && firstVisibleItem < 8) {
                    gotoTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The load-more listener passes false, so the next page starts at the number of replies
        // already loaded.
        listView.setLoadMoreListener(new KwLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });

        // The null check keeps one receiver registered even if initView runs again on this
        // instance; the receiver is removed in onDestroy.
        if(refreshReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.kwsdk.broadcast.refresh.comment");
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast with this action reloads the replies from offset 0, in the
                    // current sort order.
                    loadComments(true);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    protected boolean allowEmptyView() {
        return false;
    }

    @Override
    public void resetLoadCount() {
        // The base class reset is followed by a full reload from offset 0.
        super.resetLoadCount();
        loadComments(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the field after unregistering, so a second onDestroy call does not unregister
        // twice.
        if(refreshReceiver != null){
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected String getPageName() {
        return "CommentDetailFragment";
    }


    /**
     * Assigned in initView and toggled by the scroll listener.
     */
    View gotoTopButton;

    BaseAdapter adapter;
    /**
     * Shared by loadComments, the adapter and the item click handler; index i in this list is list
     * position i + 1.
     */
    List<ForumComment> replies = new ArrayList<ForumComment>();
    /**
     * Set once from the arguments; like handlers compare against it by reference to decide which
     * views to update.
     */
    ForumComment comment;

    /**
     * Formats creation times in 24-hour form down to the minute; this one instance is shared by
     * the header and every row.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Used by the header like handler and by a reply's like callback when that reply is the header
     * comment itself.
     */
    TextView supportCountView;
    private BroadcastReceiver refreshReceiver;
    /**
     * Caches a reply row's child views so getView looks each one up only when the row is first
     * inflated.
     */
    final class ViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView timeView;
        public TextView reportView;
        public TextView parentView;
        public TextView contentView;
        public TextView modelView;
        public TextView supportView;
        public TextView commentCountView;
    }
}

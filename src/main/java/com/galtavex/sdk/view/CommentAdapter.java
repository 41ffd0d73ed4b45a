/*
 * Binds the forum fragment's shared comments list to list rows, reading that list on every call so
 * the adapter keeps no copy of its own. getView inflates a row once, caches its child views in a
 * holder stored as the view tag, and on reuse rebinds every field from the comment at that
 * position. Each bind also attaches new listeners around the comment shown: the reply block opens
 * the detail page, the support count sends a like through the fragment, and the report view goes
 * through the fragment to the report dialog.
 */
package com.galtavex.sdk.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.data.CommentReply;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.ResourceUtils;

import java.util.List;

final class CommentAdapter extends BaseAdapter {
    /**
     * Source of the comments list, the date format and the context; the click listeners reach the
     * fragment back through this field.
     */
    final ForumFragment fragment;

    CommentAdapter(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForumComment comment = fragment.comments.get(position);
        ForumFragment.CommentViewHolder viewHolder;
        // A null convertView means no recycled row is available; lookups by resource name happen
        // only here, and later binds reuse the holder taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(ResourceUtils.getLayoutId(fragment.getContext(), "kw_item_comment"), null);
            // The holder is an inner class of the fragment, so it needs a fragment instance to be
            // created.
            viewHolder = fragment.new CommentViewHolder();
            viewHolder.avatarView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "avatar"));
            viewHolder.rewardView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "reward"));
            viewHolder.nameView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "name"));
            viewHolder.timeView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "time"));
            viewHolder.reportView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "report"));
            viewHolder.replyLayout = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "replyLayout"));
            viewHolder.contentView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "content"));
            viewHolder.modelView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "model"));
            viewHolder.commentCountView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "commentCount"));
            viewHolder.supportCountView = convertView.findViewById(ResourceUtils.getViewId(fragment.getContext(), "supportCount"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ForumFragment.CommentViewHolder) convertView.getTag();
        }

        // An empty or null avatar path shows the bundled default drawable directly; the tag and
        // bitmap are cleared first so a recycled row keeps nothing from the comment it showed
        // before.
        if (TextUtils.isEmpty(comment.getUser().getAvatar())) {
            viewHolder.avatarView.setTag(null);
            viewHolder.avatarView.setImageBitmap(null);
            viewHolder.avatarView.setImageDrawable(ResourceUtils.getDrawable(fragment.getContext(), "kw_ic_sdk_wanjiazx_tx"));
        } else {
            // A non-empty path goes through AppUtils.getApiUrl before loading, with the same
            // default drawable as placeholder.
            ImageLoader.getInstance().setPlaceholder(ResourceUtils.getDrawable(fragment.getContext(), "kw_ic_sdk_wanjiazx_tx")).load(AppUtils.getApiUrl(comment.getUser().getAvatar()), viewHolder.avatarView);
        }
        viewHolder.nameView.setText(comment.getUser().getNickname());
        viewHolder.timeView.setText(fragment.dateFormat.format(comment.getCreateTime()));
        final LinearLayout replyLayout = viewHolder.replyLayout;
        List<CommentReply> replies = comment.getSubComments();
        // Replies are rebuilt from scratch on each bind because the row may be recycled; with no
        // replies the layout is only hidden, so any old children stay in it but are not shown.
        if (replies != null && replies.size() != 0) {
            replyLayout.removeAllViews();
            for (CommentReply reply : replies) {
                TextView textView = new TextView(fragment.getContext());
                textView.setTextSize(10);
                textView.setPadding(0, 0, 10, 10);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Each reply becomes one text view: the nickname and a colon in one color span,
                // followed by the content in another.
                SpannableString nameText = new SpannableString(reply.getUserNickname() + ":");
                nameText.setSpan(new ForegroundColorSpan(0xFF39B939), 0, nameText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString contentText = new SpannableString(reply.getContent());
                contentText.setSpan(new ForegroundColorSpan(0xFF666666), 0, contentText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(nameText).append(contentText);
                textView.setText(builder);
                replyLayout.addView(textView);
            }

            // A footer line is added when the comment's total reply count exceeds 3; for a count
            // of 5 its text is the prefix string, then 5, then the suffix string.
            if (comment.getCommentNum() > 3) {
                TextView textView = new TextView(fragment.getContext());
                textView.setTextSize(10);
                textView.setPadding(0, 0, 10, 10);
                textView.setTextColor(0xFFFF9204);
                textView.setText(ResourceUtils.getString(fragment.getContext(), "kw_watch_all_reply_pre") + comment.getCommentNum() + ResourceUtils.getString(fragment.getContext(), "kw_watch_all_reply_suf"));
                replyLayout.addView(textView);
            }
            replyLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind so it always refers to the comment currently
            // shown in this row.
            replyLayout.setOnClickListener(new CommentDetailClickListener(this, comment));
        } else {
            replyLayout.setVisibility(View.GONE);
        }
        viewHolder.contentView.setText(comment.getContent());
        viewHolder.modelView.setText(comment.getPhoneModel());
        viewHolder.commentCountView.setText(String.valueOf(comment.getCommentNum()));
        // A like state of 0 picks the first icon; any other value, such as the 1 that
        // SupportCallback sets after a like, picks the second.
        if (comment.getFabulous() == 0) {
            viewHolder.supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(fragment.getContext(), "kw_ic_sdk_pinglun_zan"), 0, 0, 0);
        } else {
            viewHolder.supportCountView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawableId(fragment.getContext(), "kw_ic_pinglun_zan_seleced"), 0, 0, 0);
        }
        // INVISIBLE rather than GONE keeps the reward view's space in the layout when there is no
        // reward.
        if (comment.getRewardIntegral() == 0) {
            viewHolder.rewardView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rewardView.setVisibility(View.VISIBLE);
        }
        viewHolder.supportCountView.setText(String.valueOf(comment.getFabulousNum()));
        viewHolder.supportCountView.setOnClickListener(new SupportClickListener(this, comment));

        viewHolder.reportView.setOnClickListener(new ReportClickListener(this, comment));
        return convertView;
    }
}

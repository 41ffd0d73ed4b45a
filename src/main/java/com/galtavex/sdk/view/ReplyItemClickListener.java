/*
 * Opens the reply page for a tapped comment row, recording a count event with the comment id and
 * passing the comment as a parcelable argument to a new ReplyFragment.
 */
package com.galtavex.sdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.VisibilityUtils;

final class ReplyItemClickListener implements AdapterView.OnItemClickListener {
    final ForumFragment fragment;

    ReplyItemClickListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens unless the DISCUSSION_REPLY switch is on and the comments list is
        // non-empty; the tapped position indexes that list directly.
        if (VisibilityUtils.isSwitchEnabled("DISCUSSION_REPLY") && fragment.comments != null && fragment.comments.size() > 0) {
            EventTracker.recordCountEvent("CommentReply", String.valueOf(fragment.comments.get(position).getCommentId()));

            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_reply_origin_comment", fragment.comments.get(position));
            ((UserCenterActivity)fragment.getActivity()).showFragment(Fragment.instantiate(fragment.getContext(), ReplyFragment.class.getName(), bundle));
        }
    }
}

/*
 * Opens the detail page for one comment when its reply block is tapped, recording a count event
 * keyed by the comment id and passing the comment as a parcelable argument to a new
 * CommentDetailFragment.
 */
package com.galtavex.sdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.data.ForumComment;

final class CommentDetailClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    final ForumComment comment;

    CommentDetailClickListener(CommentAdapter adapter, ForumComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        EventTracker.recordCountEvent("CommentDetail", String.valueOf(comment.getCommentId()));

        // The detail fragment receives the comment under this key; the host activity must be a
        // UserCenterActivity for the cast that shows it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_comment_detail_comment", comment);
        ((UserCenterActivity)adapter.fragment.getActivity()).showFragment(Fragment.instantiate(adapter.fragment.getContext(), CommentDetailFragment.class.getName(), bundle));
    }
}

/*
 * Forwards a tap on a row's support count to the forum fragment, which sends the like request for
 * the comment bound when the row was last drawn.
 */
package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.ForumComment;

final class SupportClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    final ForumComment comment;

    SupportClickListener(CommentAdapter adapter, ForumComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.supportComment(comment);
    }
}

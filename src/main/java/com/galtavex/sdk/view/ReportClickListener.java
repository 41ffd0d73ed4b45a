/*
 * Forwards a tap on a row's report view to the forum fragment, which records a report event with
 * this comment's id and opens the report dialog.
 */
package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.ForumComment;

final class ReportClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    final ForumComment comment;

    ReportClickListener(CommentAdapter adapter, ForumComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.reportComment(comment);
    }
}

package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.Comment2;

final class ReportClickListener implements View.OnClickListener {
    final CommentAdapter adapter;
    final Comment2 comment;

    ReportClickListener(CommentAdapter adapter, Comment2 comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.reportComment(comment);
    }
}

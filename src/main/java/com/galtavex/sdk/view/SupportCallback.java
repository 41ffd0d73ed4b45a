/*
 * Completes a like or unlike request: on success it flips the comment's local like state and
 * count, shows a toast, and redraws the list so the row picks up the new icon and number.
 */
package com.galtavex.sdk.view;

import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

final class SupportCallback extends ResponseCallback<Object> {
    final ForumFragment fragment;
    final ForumComment comment;

    SupportCallback(ForumFragment fragment, ObservableLoadStatus dataStatus, ForumComment comment) {
        super(dataStatus);
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    protected void onSuccess(Object data) {
        super.onSuccess(data);
        // The state before the request decides the direction; a liked comment with 10 likes
        // becomes 0 and 9, an unliked one with 10 becomes 1 and 11.
        if (comment.getFabulous() > 0) {
            ToastUtils.show(ResourceUtils.getString(fragment.getContext(), "kw_cancel_support"));
            comment.setFabulous(0l);
            comment.setFabulousNum(comment.getFabulousNum() - 1);
        } else {
            ToastUtils.show(ResourceUtils.getString(fragment.getContext(), "kw_support_success"));
            comment.setFabulous(1l);
            comment.setFabulousNum(comment.getFabulousNum() + 1);
        }
        fragment.adapter.notifyDataSetChanged();
    }
}

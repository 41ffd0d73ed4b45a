/*
 * Lets the user write a reply to a forum comment and publish it. initView reads the original
 * comment and an optional target comment from the arguments, wires up the back and publish
 * buttons, sets a hint naming the author and opens the keyboard after a delay. Publishing accepts
 * trimmed text of 1 to 200 characters and sends both comment ids with the device model and OS
 * release. On success it shows a toast, sends a local refresh broadcast and goes back. Both
 * buttons cast the host activity to UserCenterActivity.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

public class ReplyFragment extends BaseFragment {
    private ForumComment originComment;
    private ForumComment replyComment;
    private EditText contentInput;

    @Override
    protected final String getPageName() {
        return "ReplyFragment";
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fragment_reply");
    }

    @Override
    protected final void initView(View view) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing reply comment means the reply goes straight to the original comment.
            originComment = args.getParcelable("intent_reply_origin_comment");
            replyComment = args.getParcelable("intent_reply_comment");
        }

        findViewByName(view, "back").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Hides the keyboard before going back; contentInput is set later in initView, but
                // before any click can happen.
                KeyboardUtils.hideSoftInput(contentInput.getWindowToken(), getContext());
                ((UserCenterActivity) getActivity()).handleBack();
            }
        });

        contentInput = findViewByName(view, "content");
        findViewByName(view, "publish").setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Text is trimmed, so input made only of whitespace counts as empty.
                String content = "";
                if (contentInput.getText() != null) {
                    content = contentInput.getText().toString().trim();
                }

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_content_empty"));
                    return;
                }

                // The limit applies after trimming, e.g. 201 characters is rejected.
                if (content.length() > 200) {
                    ToastUtils.show(ResourceUtils.getString(getContext(), "kw_publish_comment_over"));
                    return;
                }

                // A null id is passed on when the matching comment was not supplied.
                Long commentId = originComment != null ? originComment.getCommentId() : null;
                Long replyCommentId = replyComment != null ? replyComment.getCommentId() : null;

                getMainApi().publishCommentComment(commentId, replyCommentId, content, Build.MODEL, Build.VERSION.RELEASE)
                        .enqueue(ReplyFragment.this.getClass().getName(), new ResponseCallback<Object>(getRefreshStatus()) {

                            @Override
                            protected final void onSuccess(Object data) {
                                // The base callback's handling runs before the success toast and
                                // navigation.
                                super.onSuccess(data);
                                ToastUtils.show(ResourceUtils.getString(getContext(), "kw_comment_publish_success"));
                                // A local broadcast, so receivers in this app can reload their
                                // comments.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.kwsdk.broadcast.refresh.comment"));
                                ((UserCenterActivity) getActivity()).handleBack();
                            }
                        });
            }
        });

        String hint;
        // The hint names the author of the comment being answered, falling back to the original
        // comment's author.
        if (replyComment == null) {
            hint = "回复：@" + originComment.getUser().getNickname();
        } else {
            hint = "回复：@" + replyComment.getUser().getNickname();
        }

        contentInput.setHint(hint);

        // Posting with a 500 ms delay makes the keyboard request run after initView has returned.
        contentInput.postDelayed(new Runnable() {
            @Override
            public final void run() {
                KeyboardUtils.showSoftInput(contentInput);
            }
        }, 500L);
    }
}

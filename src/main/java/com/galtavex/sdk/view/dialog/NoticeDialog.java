/*
 * Shows a list of notices one at a time in a single dialog. initView wires the close icon and, if
 * the list is non-empty, renders index 0. showNotice fills the shared title, time, content and
 * next-title views for one index. When there are several notices, it rebinds the bottom bar so
 * each tap renders the following index. The list is kept as passed in and read again on every
 * step.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.Notice;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：公告弹窗，包含N条公告
 */
public final class NoticeDialog extends BaseDialog {
    private List<Notice> notices;

    public NoticeDialog(Context context, List<Notice> notices) {
        super(context);
        this.notices = notices;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_notice_normal_dialog");
    }

    @Override
    protected boolean shouldSkipCancelSetup() {
        return true;
    }

    @Override
    protected void initView() {
        findViewByName("ivClose").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        if (notices != null && notices.size() > 0) {
            showNotice(0);
        }
    }

    /**
     * Renders notices[current] and previews notices[current + 1]; an index at or past the end is
     * ignored. With three notices, taps move 0 → 1 → 2. On index 2 the preview shows the
     * kw_no_next_one text in grey, and a further tap only records the NoticeNext event with the
     * kw_no_more text and shows the no-more toast.
     */
    private void showNotice(final int current) {
        if (current < notices.size()) {
            int count = notices.size();
            final Notice notice = notices.get(current);
            final int nextIndex = current + 1;
            final Notice nextNotice = nextIndex < count ? notices.get(nextIndex) : null;
            TextView titleView = findViewByName("tvTitle");
            TextView postTimeView = findViewByName("tvPostTime");
            TextView contentView = findViewByName("tvContent");
            TextView nextTitleView = findViewByName("tvNextTitle");
            View bottomNavView = findViewByName("layBottomNav");
            titleView.setText(notice.getName());
            contentView.setText(notice.getDescription());
            // Stays empty if formatting throws, so the time view is cleared rather than keeping
            // the previous notice's time.
            String times = "";
            try {
                times = new SimpleDateFormat("yyy-MM-dd HH:mm:ss").format(new Date(notice.getCreateTime()));
            } catch (Exception se) {
                se.printStackTrace();
            }
            postTimeView.setText(times);
            if (nextNotice != null) {
                nextTitleView.setText(nextNotice.getName());
            } else {
                nextTitleView.setText(ResourceUtils.getString(getContext(), "kw_no_next_one"));
                nextTitleView.setTextColor(0xFF999999);
            }
            // Each render replaces the bar's listener, so the captured nextIndex belongs to the
            // notice on screen; with a single notice the bar is hidden instead.
            if (count > 1) {
                bottomNavView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EventTracker.recordCountEvent("NoticeNext", nextNotice == null ? ResourceUtils.getString(getContext(), "kw_no_more") : String.valueOf(nextNotice.getId()));
                        if (nextNotice != null) {
                            showNotice(nextIndex);
                        } else {
                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_no_more_notice"));
                        }
                    }
                });
            } else {
                ViewUtils.hide(bottomNavView);
            }
        }
    }
}

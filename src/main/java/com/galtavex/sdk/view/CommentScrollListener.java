/*
 * Shows and hides two floating views of the forum fragment as its comment list scrolls, deciding
 * only from the index of the first visible row.
 */
package com.galtavex.sdk.view;

import android.view.View;
import android.widget.AbsListView;

final class CommentScrollListener implements AbsListView.OnScrollListener {
    final ForumFragment fragment;

    CommentScrollListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The tips view is hidden once row 3 or later is at the top, and nothing here shows it
        // again.
        if (fragment.tipsView.getVisibility() == View.VISIBLE && firstVisibleItem > 2) {
            fragment.tipsView.setVisibility(View.INVISIBLE);
        }
        // The top button appears from row 8 on and hides below it; only INVISIBLE and VISIBLE are
        // toggled, so a button set to GONE stays gone.
        if (fragment.gotoTopView.getVisibility() == View.INVISIBLE && firstVisibleItem >= 8) {
            fragment.gotoTopView.setVisibility(View.VISIBLE);
        } else if (fragment.gotoTopView.getVisibility() == View.VISIBLE && firstVisibleItem < 8) {
            fragment.gotoTopView.setVisibility(View.INVISIBLE);
        }
    }
}

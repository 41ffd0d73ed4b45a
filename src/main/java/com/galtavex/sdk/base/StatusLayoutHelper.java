/*
 * Inflates loading, empty and error views from a StatusLayoutProvider's layout ids and stacks them
 * over a content view. Its show methods then keep at most one of them visible. attachStatusViews
 * must run first, because every other method uses the views it creates.
 */
package com.galtavex.sdk.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 负责处理空状态View/Loading View/错误界面的view
 */

public final class StatusLayoutHelper {
    /**
     * Used to build the wrapper FrameLayout and to resolve the reload button id by name.
     */
    private Context context;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private StatusLayoutProvider provider;

    public StatusLayoutHelper(Context context, StatusLayoutProvider provider) {
        this.provider = provider;
        this.context = context;
    }

    /**
     * 将错误界面/空布局/loading界面相关view附着到contentView
     */
    public final View attachStatusViews(LayoutInflater factory, View contentView) {
        FrameLayout root;
        // A FrameLayout content view is reused as the root; any other view is wrapped in a new
        // match_parent FrameLayout. This matters because FrameLayout draws later children on top
        // of earlier ones.
        if (contentView instanceof FrameLayout) {
            root = (FrameLayout) contentView;
        } else {
            root = new FrameLayout(context);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(contentView);
        }
        loadingView = factory.inflate(provider.getLoadingLayoutId(), null);
        loadingView.setVisibility(View.GONE);
        emptyView = factory.inflate(provider.getEmptyLayoutId(), null);
        emptyView.setVisibility(View.GONE);
        errorView = factory.inflate(provider.getErrorLayoutId(), null);
        // Without a reloadBtn view the error view has no click handling; the button only resets
        // the provider's load count and starts no reload itself.
        View reloadBtn = errorView.findViewById(ResourceUtils.getViewId(context, "reloadBtn"));
        if (reloadBtn != null) {
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    provider.resetLoadCount();
                }
            });
        }
        errorView.setVisibility(View.GONE);
        // A non-zero container id places the status views inside that FrameLayout while still
        // returning the full root. A missing or non-FrameLayout container falls back to the root.
        if (provider.getContainerId() != 0) {
            View container = contentView.findViewById(provider.getContainerId());
            if (container != null && container instanceof FrameLayout) {
                ((FrameLayout) container).addView(loadingView);
                ((FrameLayout) container).addView(emptyView);
                ((FrameLayout) container).addView(errorView);
                return root;
            }
        }
        root.addView(loadingView);
        root.addView(emptyView);
        root.addView(errorView);
        return root;
    }

    public final void hideAll() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public final void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public final void showLoadingView() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the empty and error views as they are, so this cannot hide an error that is showing.
     */
    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }
}

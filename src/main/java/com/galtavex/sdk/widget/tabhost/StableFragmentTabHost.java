/*
 * A TabHost whose tabs each name a fragment class. Tab content is an empty placeholder, and on
 * each change one transaction hides every other tab's fragment and shows the selected one in
 * containerId, creating it on first use. setup must run before tabs are added and before attach,
 * because it stores the FragmentManager used by every change. The host listens to its own tab
 * changes and calls any outside listener after its own work.
 */
package com.galtavex.sdk.widget.tabhost;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换 tab 时只隐藏/显示 fragment，而不是像 FragmentTabHost 那样销毁重建它们的界面
 */
public class StableFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final List<TabInfo> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private boolean attached;

    public StableFragmentTabHost(Context context) {
        super(context);
    }

    public StableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost needs super.setup() before any addTab.
        super.setup();
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Calls the super method because the override below only stores an outside listener.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // The real content lives in the fragment container, so each tab gets a zero-sized
                // placeholder view.
                View v = new View(getContext());
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        // The entry is added before addTab because adding the first tab selects it and fires
        // onTabChanged, which needs to find the entry.
        tabs.add(new TabInfo(tabSpec.getTag(), clss));
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Shows the current tab's fragment once attached; changes made before attach reach only
        // the outside listener.
        doTabChanged(getCurrentTabTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            doTabChanged(tabId);
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private void doTabChanged(String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (TabInfo tab : tabs) {
            if (tab.fragment == null) {
                // 恢复状态后 fragment 已由 FragmentManager 重建
                tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            }
            // Other tabs' fragments are hidden, never removed, so their views and state survive
            // switching.
            if (!tab.tag.equals(tag)) {
                if (tab.fragment != null && !tab.fragment.isHidden()) {
                    ft.hide(tab.fragment);
                }
            } else if (tab.fragment == null) {
                // On a tab's first visit the fragment is created from its class name and added
                // under the tab's tag, which lets findFragmentByTag find it after a restore.
                tab.fragment = Fragment.instantiate(getContext(), tab.clss.getName());
                ft.add(containerId, tab.fragment, tab.tag);
            } else {
                ft.show(tab.fragment);
            }
        }
        // Lets a change made after onSaveInstanceState go through instead of throwing, though that
        // change may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * fragment stays null until the tab is first shown or found by its tag.
     */
    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss) {
            this.tag = tag;
            this.clss = clss;
        }
    }
}

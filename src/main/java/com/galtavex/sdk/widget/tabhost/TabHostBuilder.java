/*
 * Builds a StableFragmentTabHost from tab data that a subclass supplies. setupTabs first calls
 * setup with the container id, then creates one tab per index up to getTabCount, and adds each tab
 * with its indicator view and fragment class. The tab id array and the fragment class array are
 * read at the same index, so both need at least getTabCount entries.
 */
package com.galtavex.sdk.widget.tabhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TabHost;

import com.galtavex.sdk.tools.ResourceUtils;

/**
 * tab栏的配置  需要跳转的fragment等信息 通过抽象类的方式实现外部封装
 *
 */
public abstract class TabHostBuilder {

    protected StableFragmentTabHost tabHost;

    protected FragmentManager fragmentManager;

    protected Context context;

    public TabHostBuilder(StableFragmentTabHost tabHost, FragmentManager fragmentManager, Context context) {
        this.tabHost = tabHost;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /**
     * 获取要跳转的页面
     *
     * @return 跳转页面class的数组
     */
    protected abstract Class[] getFragmentClasses();

    /**
     * 获取每个tab的字符串资源名
     *
     * @return 参数数组
     */
    protected abstract String[][] getTabIds();

    /**
     * tabhost 容器的ID
     *
     * @return 容器resId
     */
    protected abstract int getContainerId();

    /**
     * tab 的个数
     *
     * @return 个数
     */
    protected abstract int getTabCount();

    /**
     * 新建tab项
     *
     * @param id    tab id
     * @param title tab 标题
     * @return 新建的tab
     */
    @SuppressLint("InflateParams")
    protected abstract View createTabView(final String id, final String title);

    /**
     * 初始化tab 配置
     */
    public final void setupTabs() {
        // setup has to run before any addTab call, which is why it comes before the loop.
        tabHost.setup(tabHost.getContext(), fragmentManager, getContainerId());

        for (int i = 0; i < getTabCount(); i++) {
            // Each row holds the id at index 0 and the title at index 1. For example, with a count
            // of 3, rows 0 to 2 give the ids, titles and fragment classes for three tabs.
            String[] strIds = getTabIds()[i];

            View view = createTabView(strIds[0], strIds[1]);

            // The tab tag is what ResourceUtils.getString returns for the row's first entry, while
            // createTabView receives the raw strings.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(ResourceUtils.getString(context, getTabIds()[i][0])).setIndicator(view);

            tabHost.addTab(tabSpec, getFragmentClasses()[i]);
        }

        // 去除 divider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setShowDividers exists from Honeycomb on, and 0 is SHOW_DIVIDER_NONE, so older
            // versions skip this call.
            tabHost.getTabWidget().setShowDividers(0);
        }
    }

    public final void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        tabHost.setOnTabChangedListener(listener);
    }
}

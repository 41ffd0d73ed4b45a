/*
 * Base list adapter that keeps the caller's item list for subclasses to read.
 */
package com.galtavex.sdk.widget.loadmore;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 带有加载更多数据的ListAdapter
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public LoadMoreAdapter(List<T> items) {
        this.items = items;
    }
}

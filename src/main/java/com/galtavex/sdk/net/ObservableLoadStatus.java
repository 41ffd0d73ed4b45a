/*
 * Broadcasts a LoadStatus to every registered listener, in the order they were added, each time
 * setStatus runs; no current value is kept, so a listener added later misses earlier statuses.
 */
package com.galtavex.sdk.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 可被监听的加载状态
 */
public final class ObservableLoadStatus {
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private final List<LoadStatusListener> listeners = new ArrayList<>();

    public final void addListener(LoadStatusListener listener) {
        listeners.add(listener);
    }

    public final void setStatus(LoadStatus status) {
        for (LoadStatusListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    public enum LoadStatus {
        LOADING_STATUS_LOADING,
        LOADING_STATUS_LOADED,
        LOADING_STATUS_LOAD_ERROR,
        LOADING_STATUS_LOAD_EMPTY
    }

    public interface LoadStatusListener {
        void onStatusChanged(LoadStatus status);
    }
}

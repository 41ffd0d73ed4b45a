package com.galtavex.sdk.base;

/**
 * Supplies layouts to StatusLayoutHelper. A container id of 0 means none, and resetLoadCount runs
 * when the error view's reload button is clicked.
 */
public interface StatusLayoutProvider {

    /**
     * provide loading layout id
     */
    int getLoadingLayoutId();

    /**
     * provide error layout id
     */
    int getErrorLayoutId();

    /**
     * provide empty layout id
     */
    int getEmptyLayoutId();

    /**
     * provide target container view (a FrameLayout) to
     * add status layout views, otherwise status layouts will add to root container directly
     */
    int getContainerId();

    /**
     * reset loaded count
     */
    void resetLoadCount();
}

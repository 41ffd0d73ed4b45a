/*
 * Result callbacks for HttpClient.request, which calls them through a main-looper handler.
 */
package com.s.core.network;

public interface RequestListener {
    void onSuccess(String result);

    void onFailure(int error, String message);
}

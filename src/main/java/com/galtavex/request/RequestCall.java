/*
 * Holds one built request and submits it to the shared KwHttpClient. Both enqueue forms call the
 * callback's onStart before submitting, and the tagged form attaches the tag first.
 */
package com.galtavex.request;

import com.galtavex.kwhttp.Callback;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.Request;

public final class RequestCall<T> {
    Request<T> request;

    public RequestCall(Request<T> request) {
        this.request = request;
    }

    public final void enqueue(Callback<T> callback) {
        callback.onStart();
        this.request.setCallback(callback);
        KwHttpClient.getInstance().addRequest(this.request);
    }

    public final void enqueue(Object tag, Callback<T> callback) {
        callback.onStart();
        this.request.setTag(tag);
        this.request.setCallback(callback);
        KwHttpClient.getInstance().addRequest(this.request);
    }
}

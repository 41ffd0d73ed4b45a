/*
 * Base class for a queued HTTP request: holds method, URL, params, files, headers, body and
 * encoding, plus the scheduling state (priority, sequence, status, cancel flag) that RequestQueue
 * and RequestWorker use. Subclasses supply parseResponse to turn an HttpResponse into a
 * CommonResponse. A worker calls dispatchStart, runs the request, passes the result through the
 * interceptors, stores it with setResponse and then calls setStatus, which hands the stored
 * response to the Callback on the main thread. compareTo orders requests in the queue's priority
 * queue.
 */
package com.galtavex.kwhttp;

import android.os.Handler;
import android.os.Looper;

import com.galtavex.kwhttp.error.JsonParseErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任何请求
 */
public abstract class Request<T> implements Comparable {
    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever thread calls
     * setStatus.
     */
    protected Handler handler;
    private RequestMethodType method;
    private String url;
    private Map<String, NamedBytes> files;
    private Map<String, String> params;
    private String encoding;
    private String body;
    private Map<String, String> headers = new HashMap<>();
    private Object tag;
    private RequestStatus status;
    private Priority priority;
    private List<ResponseListener> listeners;
    private List<ResponseInterceptor> interceptors;
    private Callback callback;
    private CommonResponse<T> response;
    private RequestQueue requestQueue;
    private Integer sequence;
    private boolean cancelled;

    /**
     * @param methodType 参考{@link RequestMethodType}
     * @param callback 请求结果回调
     */
    public Request(RequestMethodType methodType, String url, Map<String, String> params, Map<String, NamedBytes> namedBytes, Callback callback,String encoding,String body) {
        // New requests are Started with NORMAL priority; RequestQueue.enqueue later marks them
        // Pending and gives them a sequence.
        this.status = RequestStatus.Started;
        this.priority = Priority.NORMAL;
        this.listeners = new ArrayList<>();
        this.interceptors = new ArrayList<>();
        this.method = methodType;
        this.url = url;
        this.params = params;
        this.files = namedBytes;
        this.callback = callback;
        this.encoding = encoding;
        this.body = body;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 解析HTTP返回的结果，转为为{@link CommonResponse}
     */
    protected abstract CommonResponse<T> parseResponse(HttpResponse httpResponse) throws JsonParseErrorException;

    /**
     * Notifies each registered ResponseListener with this request, in the order they were added.
     */
    public final void dispatchStart() {
        for (ResponseListener listener : this.listeners) {
            listener.onResponse(this);
        }
    }


    public final void setPriority(Priority p) {
        this.priority = p;
    }

    /**
     * 设置请求的状态
     */
    public void setStatus(RequestStatus status) {
        this.status = status;
        if (this.callback != null) {
            // Delivery is posted to the main thread and the callback is read when the task runs,
            // so a cancel that clears it first suppresses delivery.
            if (this.status.equals(RequestStatus.Finished)) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (Request.this.callback != null) {
                            Request.this.callback.onNext(Request.this.response);
                            // Clearing after delivery keeps the callback from firing twice if a
                            // later status change posts again.
                            Request.this.callback = null;
                        }
                    }
                });
            } else if (this.status.equals(RequestStatus.Error)) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (Request.this.callback != null) {
                            // Reads the error from the stored response, so setResponse must be
                            // called before the status is set to Error.
                            Request.this.callback.onFailure(Request.this.response.getError());
                            Request.this.callback = null;
                        }
                    }
                });
            } else if (this.status.equals(RequestStatus.Canceled)) {
                // Cancelling drops the callback without notifying it of anything.
                this.callback = null;
            }
        }
    }

    public final void setResponse(CommonResponse<T> response) {
        this.response = response;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public final void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void addHeader(String headersName, String headersValue) {
        this.headers.put(headersName, headersValue);
    }

    public final void addListeners(List<ResponseListener> listeners) {
        this.listeners.addAll(listeners);
    }

    public final RequestStatus getStatus() {
        return this.status;
    }

    /**
     * Each interceptor receives the previous one's output, in the order added; with none, the
     * response is returned unchanged.
     */
    protected final HttpResponse applyInterceptors(HttpResponse response) {
        for (ResponseInterceptor interceptor : this.interceptors) {
            response = interceptor.intercept(this, response);
        }

        return response;
    }

    public final void addInterceptors(List<ResponseInterceptor> interceptors) {
        this.interceptors.addAll(interceptors);
    }

    public final Integer getSequence() {
        return this.sequence;
    }

    @Override
    public int compareTo(Object other) {
        // Equal priorities compare by sequence, so the earlier-enqueued request comes first:
        // sequences 3 and 7 give 3 - 7 = -4, so 3 is taken first. Otherwise the larger Priority
        // ordinal sorts first. Both requests need a sequence, which enqueue assigns.
        Request otherReq = (Request) other;

        return (this.priority == otherReq.priority) ?
                this.sequence.intValue() - otherReq.sequence.intValue() :
                otherReq.priority.ordinal() - this.priority.ordinal();
    }

    public final Object getTag() {
        return this.tag;
    }

    public final RequestMethodType getMethod() {
        return this.method;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Map<String, NamedBytes> getFiles() {
        return this.files;
    }

    public final Map<String, String> getParams() { return this.params; }

    /**
     * Returns the same map that addHeader writes into.
     */
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * 字符编码
     */
    public final String getEncoding() {
        return this.encoding;
    }

    public final String getBody() {
        return this.body;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Only sets the flag; status and callback are left as they are, unlike
     * RequestQueue.cancelMatching.
     */
    public final void markCancelled() {
        this.cancelled = true;
    }
}

/*
 * Describes one file download: where to save it, the temp suffix, whether to overwrite, and a
 * DownloadListener for results. parseResponse yields nothing; instead DownloadHandler calls
 * notifyProgress, notifySuccess and notifyFailure, and each posts the listener call through the
 * inherited handler. Cancelling nulls the listener, so callbacks already posted do nothing.
 */
package com.galtavex.kwhttp.download;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.HttpResponse;
import com.galtavex.kwhttp.Priority;
import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.RequestMethodType;
import com.galtavex.kwhttp.RequestStatus;

import java.io.File;

public final class DownloadRequest extends Request<File> {

    private DownloadListener listener;
    private String path;
    private String tempSuffix = ".tmp";
    private boolean overwrite;

    /**
     * Builds a low-priority GET with overwrite on; with the default ".tmp" suffix, a path "a.apk"
     * downloads into "a.apk.tmp".
     */
    public static DownloadRequest create(String url, String path, DownloadListener callback) {
        DownloadRequest request = new DownloadRequest(RequestMethodType.GET, url, "application/x-www-form-urlencoded;charset=utf-8");
        request.listener = callback;
        request.path = path;
        request.setPriority(Priority.LOW);
        request.overwrite = true;
        return request;
    }

    public static DownloadRequest createWithTag(String tag, String url, String path, DownloadListener listener) {
        DownloadRequest request = DownloadRequest.create(url, path, listener);
        request.setTag(tag);
        return request;
    }

    private DownloadRequest(RequestMethodType methodType, String url, String contentType) {
        super(methodType, url, null, null, null, contentType, null);
    }

    @Override
    protected final CommonResponse<File> parseResponse(HttpResponse response) {
        // The body is streamed to disk by DownloadHandler, so nothing is parsed here.
        return null;
    }

    public final void notifyProgress(final long totalLength, final long downloadedLength) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because a cancel between posting and
                    // running sets the listener to null.
                    if (listener != null) {
                        listener.onProgress(totalLength, downloadedLength);
                    }
                }
            });
        }
    }

    @Override
    public final void setStatus(RequestStatus status) {
        super.setStatus(status);
        // Dropping the listener on cancel stops further progress, success or failure calls from
        // reaching the caller.
        if (status.equals(RequestStatus.Canceled)) {
            listener = null;
        }
    }

    public final void notifySuccess(final DownloadResponse response) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            });
        }
    }

    public final void notifyFailure(final DownloadResponse response) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(response);
                    }
                }
            });
        }
    }

    public interface DownloadListener {
        void onProgress(long totalLength, long downloadedLength);

        void onSuccess(DownloadResponse response);

        void onFailure(DownloadResponse response);
    }

    public final String getTempSuffix() {
        return tempSuffix;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isOverwrite() {
        return overwrite;
    }
}

/*
 * Worker thread that repeatedly blocks on the queue's pending requests and runs them one at a
 * time. Cancelled requests are dropped; others are executed with a fresh RequestExecutor, their
 * CommonResponse is stored and their status set to Finished or Error, which triggers the callback,
 * and each is then removed from the queue's tracking set. An interrupt ends the thread.
 */
package com.galtavex.kwhttp;

import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.error.JsonParseErrorException;
import com.galtavex.kwhttp.error.KwRequestException;

/**
 * 请求工作类
 */
public final class RequestWorker extends Thread {
    private RequestQueue queue;
    private boolean stopped = false;

    RequestWorker(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        while (true) {
            while (true) {
                try {
                    // Blocks until a request is available, taking the one that sorts first by
                    // priority and sequence.
                    Request request = this.queue.getQueue().take();
                    if (request.getStatus().equals(RequestStatus.Canceled)) {
                        this.queue.remove(request);
                    } else {
                        try {
                            request.dispatchStart();
                            RequestExecutor executor = new RequestExecutor(new HttpUrlConnectionStack());
                            // Download requests are written to a file by the executor and skip
                            // both the interceptors and parseResponse.
                            if (request instanceof DownloadRequest) {
                                DownloadRequest downloadRequest = (DownloadRequest) request;
                                CommonResponse downResponse = executor.executeToFile(downloadRequest);
                                request.setResponse(downResponse);
                            } else {
                                HttpResponse resp = executor.execute(request);
                                resp = request.applyInterceptors(resp);
                                CommonResponse response = request.parseResponse(resp);
                                request.setResponse(response);
                            }
                            // Set after setResponse so the callback posted by setStatus sees the
                            // stored response.
                            request.setStatus(RequestStatus.Finished);
                        } catch (KwRequestException kwException) {
                            // Parse failures report code 0; other request failures use the status
                            // code of the attached basic response when there is one, else 500.
                            if (kwException instanceof JsonParseErrorException) {
                                request.setResponse(CommonResponse.failure(0, "数据解析失败", kwException));
                            } else {
                                int errorCode = 500;
                                if (kwException.basicResponse != null) {
                                    errorCode = kwException.basicResponse.getStatusCode();
                                }
                                request.setResponse(CommonResponse.failure(errorCode, "请求服务器失败", kwException));
                            }
                            request.setStatus(RequestStatus.Error);
                        }
                        this.queue.remove(request);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag and returning ends this worker thread.
                    this.stopped = true;
                    if (this.stopped) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
}

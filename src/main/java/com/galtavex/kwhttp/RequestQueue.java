/*
 * Schedules requests onto a fixed pool of RequestWorker threads started by the constructor.
 * enqueue records each request in allRequests and pushes it onto a PriorityBlockingQueue ordered
 * by Request.compareTo, from which the workers take. allRequests, guarded by its own monitor,
 * holds requests not yet removed and is what hasMatch and cancelMatching search. Cancelled
 * requests stay in the pending queue until a worker takes and drops them.
 */
package com.galtavex.kwhttp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求调度队列
 */
public final class RequestQueue {
    private final Set<Request> allRequests = new HashSet<>();
    private final BlockingQueue<Request> pendingQueue = new PriorityBlockingQueue<>();
    private final AtomicInteger sequenceCounter = new AtomicInteger();
    private RequestWorker[] workers;

    public RequestQueue(int poolSize) {
        this.workers = new RequestWorker[poolSize];
        startWorkers();
    }

    private void startWorkers() {
        for(int i = 0; i < this.workers.length; ++i) {
            RequestWorker worker = new RequestWorker(this);
            this.workers[i] = worker;
            worker.start();
        }
    }

    public final BlockingQueue<Request> getQueue() {
        return this.pendingQueue;
    }

    /**
     * 添加到队列
     */
    public final void enqueue(Request request) {
        // A request keeps any sequence it already has; otherwise the counter gives 1, 2, 3 in
        // enqueue order, the FIFO tie-break within a priority.
        if (request.getSequence() == null) {
            request.setSequence(this.sequenceCounter.incrementAndGet());
        }

        // Status and queue are set before the add below, so a worker never takes a request still
        // marked Started.
        request.setStatus(RequestStatus.Pending);
        request.setRequestQueue(this);
        synchronized(this.allRequests) {
            this.allRequests.add(request);
        }
        this.pendingQueue.add(request);
    }

    /**
     * 队列中是否存在
     */
    public final boolean hasMatch(RequestFilter filter) {
        synchronized(this.allRequests) {
            // Returns true at the first request the filter matches, and false for an empty set.
            Iterator itor = this.allRequests.iterator();

            Request request;
            do {
                if (!itor.hasNext()) {
                    return false;
                }

                request = (Request)itor.next();
            } while(!filter.matches(request));

            return true;
        }
    }

    /**
     * 移除请求
     */
    public final void remove(Request request) {
        synchronized(this.allRequests) {
            this.allRequests.remove(request);
        }
    }

    /**
     * 取消请求
     */
    public final void cancelMatching(RequestFilter filter) {
        synchronized(this.allRequests) {
            Iterator itor = this.allRequests.iterator();
            // Matches are collected first and removed afterwards so the set is not modified while
            // it is being iterated.
            List toRemove = new ArrayList();

            while(itor.hasNext()) {
                Request request = (Request)itor.next();
                if (filter.matches(request)) {
                    // Canceled status clears the callback; the worker discards the request when it
                    // comes off the pending queue.
                    request.setStatus(RequestStatus.Canceled);
                    request.setCallback(null);
                    request.setTag(null);
                    toRemove.add(request);
                }
            }

            Iterator removeItor = toRemove.iterator();

            while(removeItor.hasNext()) {
                Request req = (Request)removeItor.next();
                this.allRequests.remove(req);
            }

        }
    }

    public interface RequestFilter {
        boolean matches(Request request);
    }
}

package com.galtavex.kwhttp;

final class WClosure implements RequestQueue.RequestFilter {
    final RequestQueue queue;
    final Object tag;

    WClosure(RequestQueue queue, Object target) {
        this.queue = queue;
        this.tag = target;
    }

    @Override
    public final boolean matches(Request request) {
        return request.getTag() == this.tag;
    }
}

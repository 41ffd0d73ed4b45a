/*
 * Matches requests whose tag is the very same object as the given one (identity, not equals), for
 * RequestQueue searches.
 */
package com.galtavex.kwhttp;

final class TagFilter implements RequestQueue.RequestFilter {
    final RequestQueue queue;
    final Object tag;

    TagFilter(RequestQueue queue, Object tag) {
        this.queue = queue;
        this.tag = tag;
    }

    @Override
    public final boolean matches(Request request) {
        return request.getTag() == this.tag;
    }
}

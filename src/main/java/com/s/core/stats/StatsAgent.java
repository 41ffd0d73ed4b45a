/*
 * Lazily created singleton that keeps the application context from init and reports a 'start'
 * event with no data through EventReporter. init must run before start, or start passes a null
 * context.
 */
package com.s.core.stats;

import android.content.Context;

import com.s.core.analytics.EventReporter;

/**
 * 统计游戏的启动
 */
public final class StatsAgent {

    private static StatsAgent instance;
    private Context context;

    public static StatsAgent getInstance() {
        if (instance == null) {
            instance = new StatsAgent();
        }
        return instance;
    }

    private StatsAgent() {
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    public void start() {
        EventReporter.report(context, "start", null);
    }
}

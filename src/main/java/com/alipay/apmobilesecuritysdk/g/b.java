package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b {
	private static b instance = new b();
	Thread worker = null;
	LinkedList<Runnable> tasks = new LinkedList<Runnable>();

	// Queues a task; starts a worker thread if none is running.
	public final synchronized void a(Runnable task) {
		this.tasks.add(task);
		// At most one worker exists at a time; a task added while it runs is picked up by that
		// worker.
		if (this.worker == null) {
			this.worker = new Thread(new c(this));
			this.worker.start();
		}
	}

	public static b a() {
		return instance;
	}
}

package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b {
	private static b a = new b();
	Thread b = null;
	LinkedList<Runnable> c = new LinkedList<Runnable>();

	// Queues a task; starts a worker thread if none is running.
	public final synchronized void a(Runnable task) {
		this.c.add(task);
		if (this.b == null) {
			this.b = new Thread(new c(this));
			this.b.start();
		}
	}

	public static b a() {
		return a;
	}
}

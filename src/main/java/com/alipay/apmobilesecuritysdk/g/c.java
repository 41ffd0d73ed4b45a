package com.alipay.apmobilesecuritysdk.g;

final class c implements Runnable {
	final b a;

	c(b serialTaskQueue) {
		this.a = serialTaskQueue;
	}

	public final void run() {
		try {
			android.os.Process.setThreadPriority(0);
			// Runs queued tasks one after another until the queue is empty.
			while (true) {
				if (this.a.c.isEmpty())
					break;
				Runnable localRunnable = (Runnable) this.a.c.get(0);
				this.a.c.remove(0);
				if (localRunnable != null)
					localRunnable.run();
			}
		} catch (Exception localException) {
		} finally {
			// Lets the next enqueued task start a new worker.
			this.a.b = null;
		}
	}
}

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
				Runnable localRunnable;
				synchronized (this.a) {
					if (this.a.c.isEmpty()) {
						// Lets the next enqueued task start a new worker.
						this.a.b = null;
						break;
					}
					localRunnable = (Runnable) this.a.c.get(0);
					this.a.c.remove(0);
				}
				if (localRunnable != null)
					try {
						localRunnable.run();
					} catch (Exception taskException) {
					}
			}
		} catch (Exception localException) {
		} finally {
			// Lets the next enqueued task start a new worker if this one stopped early.
			synchronized (this.a) {
				if (this.a.b == Thread.currentThread())
					this.a.b = null;
			}
		}
	}
}

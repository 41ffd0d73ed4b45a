package com.alipay.apmobilesecuritysdk.g;

/**
 * Drains the queue of b in FIFO order, so tasks never run concurrently.
 */
final class c implements Runnable {
	final b queue;

	c(b serialTaskQueue) {
		this.queue = serialTaskQueue;
	}

	public final void run() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
			// Runs queued tasks one after another until the queue is empty.
			while (true) {
				Runnable task;
				// The same lock as enqueue guards the empty check and clearing worker, so no task
				// is left with no worker.
				synchronized (this.queue) {
					if (this.queue.tasks.isEmpty()) {
						// Lets the next enqueued task start a new worker.
						this.queue.worker = null;
						break;
					}
					task = this.queue.tasks.get(0);
					this.queue.tasks.remove(0);
				}
				// A failing task is swallowed so later tasks still run.
				if (task != null)
					try {
						task.run();
					} catch (Exception taskException) {
					}
			}
		} catch (Exception workerException) {
		} finally {
			// Lets the next enqueued task start a new worker if this one stopped early.
			synchronized (this.queue) {
				if (this.queue.worker == Thread.currentThread())
					this.queue.worker = null;
			}
		}
	}
}

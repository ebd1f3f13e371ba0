/*
 * Three lazily created fixed-size pools of daemon threads, each fed from a priority queue.
 * offerTask wraps a runnable with its priority and a sequence number shared by all pools, so
 * queued tasks run by priority and then by arrival. The ordering applies only to tasks that wait
 * in the queue; a task offered while a pool has fewer threads than its size starts at once on a
 * new thread.
 */
package com.weltetia.common.utils.thread;

import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求用的三个线程池：第一个做连接前的准备（参数、缓存），第二个连接JSON请求，第三个连接图片和文件。<br>
 * 池中任务按优先级执行，数值小的先执行，同优先级先来先执行。
 */
public class ThreadPool {

	/**
	 * Milliseconds a caller of sleepForUiThreadBusy sleeps.
	 */
	private static final int UI_BUSY_SLEEP_TIME = 20;

	private static ThreadPool firstThreadPool;

	private static ThreadPool secondThreadPool;

	private static ThreadPool thirdThreadPool;

	/**
	 * incrementAndGet gives each task a distinct, increasing number that breaks ties between equal
	 * priorities.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	private ThreadPoolExecutor executor;

	private ThreadPool(final String name, int size) {
		// Core and maximum sizes are equal and the queue is unbounded, so each pool never has more
		// than size threads.
		executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
				new ThreadFactory() {
					private int count = 0;

					public synchronized Thread newThread(Runnable r) {
						// Synchronized numbering keeps thread names unique, such as "http-json-1".
						Thread thread = new Thread(r, name + "-" + (++count));
						// Daemon threads do not keep the process alive.
						thread.setDaemon(true);
						return thread;
					}
				});
	}

	public static synchronized ThreadPool getFirstThreadPool() {
		if (firstThreadPool == null) {
			firstThreadPool = new ThreadPool("http-first", 2);
		}
		return firstThreadPool;
	}

	public static synchronized ThreadPool getSecondThreadPool() {
		if (secondThreadPool == null) {
			secondThreadPool = new ThreadPool("http-json", 4);
		}
		return secondThreadPool;
	}

	public static synchronized ThreadPool getThirdThreadPool() {
		if (thirdThreadPool == null) {
			thirdThreadPool = new ThreadPool("http-image", 4);
		}
		return thirdThreadPool;
	}

	/**
	 * 加入一个任务
	 *
	 * @param priority 数值小的先执行
	 */
	public void offerTask(Runnable runnable, int priority) {
		// Example: if all threads are busy and tasks with priorities 5, 1, 1 arrive, the first 1
		// runs, then the second 1, then the 5.
		executor.execute(new Task(runnable, priority, sequence.incrementAndGet()));
	}

	/**
	 * UI线程有待处理的消息时让一让，让界面先刷新
	 */
	public static void sleepForUiThreadBusy() {
		// Checks only once, so the caller sleeps at most one period whether or not the main queue
		// has emptied by then.
		if (!Looper.getMainLooper().getQueue().isIdle()) {
			try {
				Thread.sleep(UI_BUSY_SLEEP_TIME);
			} catch (InterruptedException e) {
			}
		}
	}

	private static class Task implements Runnable, Comparable<Task> {

		private Runnable runnable;

		private int priority;

		private long sequence;

		Task(Runnable runnable, int priority, long sequence) {
			this.runnable = runnable;
			this.priority = priority;
			this.sequence = sequence;
		}

		public void run() {
			runnable.run();
		}

		public int compareTo(Task another) {
			if (priority != another.priority) {
				// A lower number sorts first.
				return priority < another.priority ? -1 : 1;
			}
			// Equal priorities fall back to the sequence, which gives first-in, first-out order.
			return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
		}
	}

}

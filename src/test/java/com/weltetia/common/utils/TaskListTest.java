package com.weltetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

/** TaskList runs its tasks one after another, each when the one before calls doNext. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	private final List<String> ran = new ArrayList<String>();

	private final List<Thread> threads = new ArrayList<Thread>();

	/** A task that notes itself and its thread. */
	private TaskList.Task task(final String name, final Runnable then) {
		return new TaskList.Task() {
			public void run() {
				synchronized (ran) {
					ran.add(name);
					threads.add(Thread.currentThread());
				}
				if (then != null) {
					then.run();
				}
			}
		};
	}

	/** Calls doNext from another thread, as an HTTP answer does, and waits for it. */
	private static Runnable doNextFromWorker(final TaskList list) {
		return new Runnable() {
			public void run() {
				Thread worker = new Thread(new Runnable() {
					public void run() {
						list.doNext();
					}
				});
				worker.start();
				try {
					worker.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		};
	}

	@Test
	public void tasksRunInOrderBackOnTheStartingThreadAndStopAfterTheLast() {
		final TaskList list = new TaskList(false);
		list.add(task("a", doNextFromWorker(list)));
		list.add(task("b", new Runnable() {
			public void run() {
				list.doNext();
			}
		}));
		list.add(task("c", new Runnable() {
			public void run() {
				list.doNext();
				list.doNext();
			}
		}));
		list.start();
		// the first runs at once; the next only when the starting thread's looper gets to it
		assertEquals(Arrays.asList("a"), ran);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a", "b", "c"), ran);
		for (Thread thread : threads) {
			assertSame(Thread.currentThread(), thread);
		}
		// a task added later runs on the next doNext
		list.add(task("d", null));
		list.doNext();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("a", "b", "c", "d"), ran);
	}

	@Test
	public void aMultiThreadListRunsTheNextTaskOnTheThreadThatCallsDoNext() {
		final TaskList list = new TaskList(true);
		list.add(task("a", doNextFromWorker(list)));
		list.add(task("b", null));
		list.start();
		assertEquals(Arrays.asList("a", "b"), ran);
		assertSame(Thread.currentThread(), threads.get(0));
		assertEquals(false, threads.get(1) == Thread.currentThread());
	}
}

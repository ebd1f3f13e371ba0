package com.weltetia.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs its tasks one after another. start() runs the first task; each task calls doNext() when
 * it is done, possibly later from another thread (for example from an HTTP callback), and that
 * runs the next one. doNext() past the last task does nothing.
 * <p>
 * A multi-thread list runs each task on the thread that calls doNext(). Otherwise every task
 * after the first is posted back to the thread that called start(), which must have a Looper.
 */
public class TaskList {

	public interface Task {
		void run();
	}

	private final ArrayList<Task> tasks = new ArrayList<Task>();

	private final boolean multiThread;

	private Handler handler;

	/**
	 * Index of the task that ran last, -1 before start.
	 */
	private int current = -1;

	public TaskList(boolean multiThread) {
		this.multiThread = multiThread;
	}

	public void add(Task task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public void start() {
		if (!multiThread) {
			handler = new Handler(Looper.myLooper());
		}
		runNext(false);
	}

	public void doNext() {
		runNext(!multiThread);
	}

	private void runNext(boolean post) {
		final Task task;
		synchronized (tasks) {
			if (current + 1 >= tasks.size()) {
				return;
			}
			current++;
			task = tasks.get(current);
		}
		if (post) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					task.run();
				}
			});
		} else {
			task.run();
		}
	}

}

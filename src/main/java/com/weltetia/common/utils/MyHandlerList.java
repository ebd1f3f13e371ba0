package com.weltetia.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A chain of handlers run one after another, like TaskList: start() runs the first, each handler
 * calls doNext() when it is done, and doLast() skips straight to the last handler. Calls past
 * the end do nothing.
 * <p>
 * A multi-thread list runs each handler on the thread that moves it on. Otherwise every handler
 * after the first is posted back to the thread that called start(), which must have a Looper.
 */
public class MyHandlerList {

	public interface MyHandler {
		void run();
	}

	private final ArrayList<MyHandler> handlers = new ArrayList<MyHandler>();

	private final boolean multiThread;

	private Handler handler;

	/**
	 * Index of the handler that ran last, -1 before start.
	 */
	private int current = -1;

	public MyHandlerList(boolean multiThread) {
		this.multiThread = multiThread;
	}

	public void add(MyHandler myHandler) {
		synchronized (handlers) {
			handlers.add(myHandler);
		}
	}

	public void start() {
		if (!multiThread) {
			handler = new Handler(Looper.myLooper());
		}
		runAt(current + 1, false);
	}

	public void doNext() {
		runAt(current + 1, !multiThread);
	}

	public void doLast() {
		runAt(-1, !multiThread);
	}

	/**
	 * index -1 stands for the last handler.
	 */
	private void runAt(int index, boolean post) {
		final MyHandler myHandler;
		synchronized (handlers) {
			if (index < 0) {
				index = handlers.size() - 1;
			}
			if (index <= current || index >= handlers.size()) {
				return;
			}
			current = index;
			myHandler = handlers.get(index);
		}
		if (post) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					myHandler.run();
				}
			});
		} else {
			myHandler.run();
		}
	}

}

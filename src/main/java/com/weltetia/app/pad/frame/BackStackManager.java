package com.weltetia.app.pad.frame;

import java.util.LinkedList;

/**
 * The history of task modules, in the order they were shown. The last one is the current
 * module; each fragment back-stack entry of the page frame matches one module here.
 */
public class BackStackManager {

	private static BackStackManager instance;

	private LinkedList<TaskModule> history = new LinkedList<TaskModule>();

	/**
	 * The module that took the place of a module not kept in history, until its page is shown.
	 */
	private TaskModule replacing;

	private BackStackManager() {
	}

	public synchronized static BackStackManager getInstance() {
		if (instance == null) {
			instance = new BackStackManager();
		}
		return instance;
	}

	public TaskModule getCurrent() {
		if (history.isEmpty()) {
			return null;
		}
		return history.getLast();
	}

	/**
	 * A current module that is no longer in history is dropped, unless the new one is a
	 * NeedShowAgainModule, whose page returns to it.
	 */
	public void setCurrent(TaskModule module) {
		TaskModule current = getCurrent();
		replacing = null;
		if (current != null && !current.isInHistory() && !(module instanceof NeedShowAgainModule)) {
			history.removeLast();
			replacing = module;
		}
		history.add(module);
	}

	boolean isReplaced(TaskModule module) {
		boolean result = replacing == module;
		if (result) {
			replacing = null;
		}
		return result;
	}

	/**
	 * True when there is no module to go back to.
	 */
	public boolean isLast() {
		return history.size() <= 1;
	}

	/**
	 * Removes the current module and returns it; the one before it becomes current.
	 */
	public TaskModule pop() {
		if (history.isEmpty()) {
			return null;
		}
		return history.removeLast();
	}

	/**
	 * Keeps only the current module.
	 */
	public void clearHistory() {
		TaskModule current = getCurrent();
		history.clear();
		replacing = null;
		if (current != null) {
			history.add(current);
		}
	}

}

/*
 * Runs network work in the background on one shared thread created lazily. Callers get the one
 * instance and pass Runnables to startThread. Because the executor has a single thread, tasks run
 * one at a time in the order they were submitted.
 */
package com.cloud.specialse.control.assist;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台网络访问线程：任务按提交顺序逐个执行
 */
public class NetAccessThread {
	private static NetAccessThread instance;

	/**
	 * One worker thread, so a slow task delays every task queued behind it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// a daemon, so pending network work never keeps the process alive
			Thread t = new Thread(r, "NetAccessThread");
			t.setDaemon(true);
			return t;
		}
	});

	private NetAccessThread() {
	}

	/**
	 * Synchronized so two threads calling at once cannot create two instances and two executors.
	 */
	public static synchronized NetAccessThread getInstance() {
		if (instance == null)
			instance = new NetAccessThread();
		return instance;
	}

	public void startThread(Runnable task) {
		executor.execute(task);
	}
}

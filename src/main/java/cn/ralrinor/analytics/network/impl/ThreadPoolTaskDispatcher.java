/*
 * Wraps one static thread pool shared by all instances.
 */
package cn.ralrinor.analytics.network.impl;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.ralrinor.analytics.network.TaskExecutor;

/**
 * 线程池
 *
 */
public class ThreadPoolTaskDispatcher implements TaskExecutor{

	private static int coreSize = 3;
	private static int maxSize = 50;
	private static int keepAliveSeconds = 10000;;
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
	/**
	 * The three core threads run first, and further tasks queue up to 10. After that, extra
	 * threads grow the pool to 50. With 50 threads busy and 10 tasks queued, the next task is
	 * rejected with RejectedExecutionException.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.AbortPolicy());

	@Override
	public void execute(Runnable r) {
		executor.execute(r);
	}

}

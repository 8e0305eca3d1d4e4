/*
 * Runs tasks on one shared static executor backed by the thread pool dispatcher.
 */
package cn.ralrinor.analytics.network;

import cn.ralrinor.analytics.network.impl.ThreadPoolTaskDispatcher;

public class TaskDispatcher {
	private static TaskExecutor executor = new ThreadPoolTaskDispatcher();
	public static void execute(Runnable r) {
		executor.execute(r);
	}
}

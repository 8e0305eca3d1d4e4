/*
 * Abstraction for running a Runnable, implemented by the thread pool dispatcher.
 */
package cn.ralrinor.analytics.network;

public interface TaskExecutor {
	void execute(Runnable r);
}

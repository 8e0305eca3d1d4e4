/*
 * Runs downloads on one singleton worker thread and keeps tasks in three collections: pendingQueue
 * (first in, first out), activeTasks (running) and waitingTasks (set aside). addTask checks
 * storage and capacity, builds a DownloadTask and enqueues it, starting the thread on first use.
 * run then repeatedly takes a task once fewer than DownloadTask.maxActiveTasks are active and
 * executes it. State changes are posted to DownloadEventHandler as bundles, with type 6 for pause
 * state and type 1 for finished. The collections are shared between threads, so the methods that
 * change them synchronize on the manager, and TaskQueue.take locks the same object.
 */
package cn.ralrinor.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.ralrinor.util.StorageUtil;
import cn.ralrinor.util.UrlStore;
import cn.ralrinor.analytics.prefs.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager extends Thread {

    private static DownloadManager instance;
    /**
     * Tasks waiting for a free slot; run drains it in insertion order.
     */
    private TaskQueue pendingQueue;
    /**
     * Running tasks. take adds to it, and finishTask and moveToWaiting remove from it. A task's
     * index here is also the slot passed to UrlStore.clearUrl.
     */
    List<DownloadTask> activeTasks;
    /**
     * Holds tasks that run never picks up on its own. Only removeWaiting, reached through
     * cancelWaiting, moves a task back into the pending queue.
     */
    private List<DownloadTask> waitingTasks;

    DownloadEventHandler eventHandler;
    /**
     * Static loop flag read by run and TaskQueue.take. startManager sets it and stopManager clears
     * it.
     */
    private static Boolean running = false;
    Context context;

    private DownloadManager(Context context) {
        this.context = context;
        pendingQueue = new TaskQueue();
        activeTasks = new ArrayList<DownloadTask>();
        waitingTasks = new ArrayList<DownloadTask>();
        eventHandler = DownloadEventHandler.getInstance();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Posts a type 6 bundle to the event handler, which delivers it on the handler's thread as
     * onPaused with the given flag.
     */
    private void sendPausedState(String url, boolean pause) {
        Message msg = eventHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("type", 6);
        data.putString("url", url);
        data.putBoolean("is_paused", pause);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Reports the url as waiting (pause false) before queueing it. The thread is started only if
     * it is not alive yet, so later calls just add to the queue that the running loop polls.
     */
    private synchronized void enqueue(DownloadTask task) {
        notifyWaiting(task.getUrl());
        pendingQueue.offer(task);
        Logger.debug("DownloadManagerisAlive", isAlive() + "");
        if (!isAlive()) {
            startManager();
        }
    }

    private void notifyWaiting(String url) {
        sendPausedState(url, false);
    }

    /**
     * Each task gets its own DownloadListenerImpl bound to this manager and downloads into
     * StorageUtil.cacheDir. A malformed url throws here, and the callers catch it and add nothing.
     */
    private DownloadTask createTask(String url) throws MalformedURLException {
        DownloadListener listener = new DownloadListenerImpl(this);
        return new DownloadTask(context, url, StorageUtil.cacheDir, listener);
    }

    /**
     * 方法名：startManager 内容摘要：启动下载线程并恢复已保存的下载任务
     * 
     * @return void
     */
    public void startManager() {
        // running must be true before start, or run's loop and take would exit at once.
        // restoreTasks comes after start, so its enqueue calls see a live thread and do not start
        // it again.
        running = true;
        start();
        restoreTasks();
    }

    private ManagerListener listener = null;

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    /**
     * The cancelled task itself is discarded. A new DownloadTask for the same url is what goes
     * into waitingTasks.
     */
    public synchronized void moveToWaiting(DownloadTask task) {
        if (task != null) {
            task.onCancelled();
            String url = task.getUrl();
            try {
                activeTasks.remove(task);
                DownloadTask newtask = createTask(url);
                waitingTasks.add(newtask);
            } catch (MalformedURLException e) {}
        }
    }

    /**
     * Checks run in order: storage mounted (code 5), SD card readable and writable (code 6), then
     * capacity (code 7). Each failure is reported through ManagerListener if one is set, and the
     * url is not queued. A failure to create the cache directory is ignored, and the task is still
     * queued.
     */
    public void addTask(String url) {

        if (!StorageUtil.isStorageMounted()) {
            if (listener != null) listener.onNoSdCard(5,
                                                      "未发现SD卡!");
            return;
        }

        if (!StorageUtil.isSdCardMounted()) {
            if (listener != null) listener.onSdReadWriteError(6, "SD卡不能读写!");
            return;
        }

        // Capacity counts pending, active and waiting tasks together against
        // DownloadTask.maxTasks.
        if (getTotalCount() >= DownloadTask.maxTasks) {
            // Example: with 2 pending, 1 active and 2 waiting the total is 5, so a maxTasks of 5
            // rejects the new url.
            if (listener != null) listener.onQueueFull(7,
                                                       "任务列表已满!");
            return;
        }

        try {
            StorageUtil.createCacheDir();
        } catch (IOException e) {}
        try {
            enqueue(createTask(url));
        } catch (MalformedURLException e) {}
    }

    /**
     * Clears the loop flag and moves every task to waiting, then wakes the thread so that it ends.
     */
    public void stopManager() {
        // The flag is cleared before interrupt, so take, woken early from its sleep, sees running
        // false and returns null, and run's loop ends.
        running = false;
        suspendAll();
        interrupt();
    }

    /**
     * Moves the task from waitingTasks to the end of the pending queue, where run starts it once a
     * slot is free.
     */
    public synchronized void removeWaiting(DownloadTask task) {
        if (task != null) {
            waitingTasks.remove(task);
            pendingQueue.offer(task);
        }
    }

    /**
     * Returns true only when an active task has this url; otherwise the result is false.
     */
    public synchronized boolean hasTask(String url) {
        int i = 0;
        boolean has = false;

        while (i < activeTasks.size()) {
            if (activeTasks.get(i).getUrl().equals(url)) {
                return true;
            }
            i++;
        }

        i = 0;

        // pending tasks are only looked up, their urls are not compared
        while (i < pendingQueue.size()) {
            pendingQueue.get(i);
            i++;
        }
        return has;
    }

    /**
     * Resends a type 6 state for every task: active ones with their stopped flag, and pending and
     * waiting ones as not paused.
     */
    public synchronized void notifyAllStates() {
        int i = 0;

        while (i < activeTasks.size()) {
            DownloadTask task = this.activeTasks.get(i);
            sendPausedState(task.getUrl(), task.isStopped());
            i++;
        }

        i = 0;
        while (i < pendingQueue.size()) {
            DownloadTask task = pendingQueue.get(i);
            notifyWaiting(task.getUrl());
            i++;
        }

        i = 0;

        while (i < waitingTasks.size()) {
            notifyWaiting(waitingTasks.get(i).getUrl());
            i++;
        }
    }

    /**
     * 方法名：finishTask 内容摘要：结束一个下载的任务
     * 
     * @param task void
     */

    public synchronized void finishTask(DownloadTask task) {
        // Acts only while the task is still active, so a second call for the same task posts
        // nothing. indexOf is read before remove because clearUrl needs the task's position in the
        // list.
        if (activeTasks.contains(task)) {
            UrlStore.clearUrl(context, activeTasks.indexOf(task));
            activeTasks.remove(task);
            // notify the event handler that the task has ended.
            DownloadEventHandler eventHandler = DownloadEventHandler.getInstance();
            Message msg = eventHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // Type 1 reaches DownloadEventHandler as onFinished, for a cancelled task as well as
            // a completed one.
            bundle.putInt("type", 1);
            bundle.putString("url", task.getUrl());
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * moveToWaiting is also synchronized on the manager, and Java locks are reentrant, so calling
     * it from here does not block.
     */
    public synchronized void cancelActive(String url) {
        int i = 0;

        while (i < activeTasks.size()) {
            DownloadTask task = this.activeTasks.get(i);

            if (task != null) {
                if (task.getUrl().equals(url)) {
                    moveToWaiting(task);
                }// end if.
            }// end if.

            i++;
        }// end while.
    }

    public int getPendingCount() {
        return pendingQueue.size();
    }

    /**
     * An active match has its cached file deleted, is cancelled and finished (which posts type 1),
     * and the method returns without looking at the other lists. Otherwise, matching entries are
     * removed from both the pending queue and the waiting list.
     */
    public synchronized void cancelTask(String url) {

        // cancel active.
        for (int i = 0; i < activeTasks.size(); i++) {

            DownloadTask task = this.activeTasks.get(i);
            if (task != null) {
                if (task.getUrl().equals(url)) {
                    // delete activity apk
                    File apk = new File(StorageUtil.cacheDir + StorageUtil.fileNameFromUrl(task.getUrl()));
                    // The path is cacheDir joined directly to the file name with no separator
                    // added, so cacheDir must end with one for this to name a file inside it.
                    if (apk.exists()) {
                        apk.delete();
                    }
                    task.onCancelled();
                    finishTask(task);
                    return;
                }
            }
        }

        // 从待下载队列中删除.
        for (int i = 0; i < pendingQueue.size(); i++) {

            DownloadTask task = pendingQueue.get(i);

            if (task != null) {

                if (task.getUrl().equals(url)) {

                    pendingQueue.remove(task);
                }
            }
        }

        // 从等待队列中删除.
        for (int i = 0; i < waitingTasks.size(); i++) {

            DownloadTask task = waitingTasks.get(i);

            if (task != null) {

                if (task.getUrl().equals(url)) {

                    waitingTasks.remove(task);
                }
            }
        }
    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    /**
     * Each waiting task with this url goes to removeWaiting, which puts it back in the pending
     * queue.
     */
    public synchronized void cancelWaiting(String url) {
        for (int i = 0; i < waitingTasks.size(); i++) {

            DownloadTask task = this.waitingTasks.get(i);
            if (task != null) {
                if (task.getUrl().equals(url)) {
                    removeWaiting(task);
                }
            }
        }
    }

    public int getWaitingCount() {
        return waitingTasks.size();
    }

    /**
     * addTask compares this sum against DownloadTask.maxTasks.
     */
    public synchronized int getTotalCount() {
        return getPendingCount() + getActiveCount() + getWaitingCount();
    }

    /**
     * Each saved url goes through the full addTask checks, so a url is not restored when storage
     * is missing or the task list is full.
     */
    public void restoreTasks() {
        List<String> urls = UrlStore.getUrls(context);
        if (urls.size() >= 0) {
            for (int i = 0; i < urls.size(); i++) {
                addTask(urls.get(i));
            }
        }
    }

    /**
     * Pending tasks move to waitingTasks unchanged and in queue order. Active tasks are cancelled
     * and replaced by new copies through moveToWaiting. The i-- after each removal keeps the index
     * at 0: with 3 pending tasks, i goes from 0 to -1 and back to 0 three times until the queue is
     * empty.
     */
    public synchronized void suspendAll() {
        for (int i = 0; i < pendingQueue.size(); i++) {
            DownloadTask task = pendingQueue.get(i);
            pendingQueue.remove(task);
            waitingTasks.add(task);
            i--;
        }

        for (int i = 0; i < activeTasks.size(); i++) {
            DownloadTask task = activeTasks.get(i);
            if (task != null) {
                moveToWaiting(task);
                i--;
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // Each pass blocks in take() until a slot is free. take() marks the task active before
        // execute() is called, so the counts already include it.
        while (running) {
            // take blocks until a task is moved into activeTasks, and returns null only once
            // running is false; the break then lets the thread end.
            DownloadTask task = pendingQueue.take();
            if (task == null) break;
            task.execute();
        }
    }

    /**
     * Thin wrapper over a LinkedList that adds indexed access and a throttled take. It has no lock
     * of its own and relies on the manager's lock.
     */
    private class TaskQueue {

        private Queue<DownloadTask> queue = new LinkedList<DownloadTask>();

        public TaskQueue() {}

        // blocks until a task is queued and fewer than the allowed number are active, then moves
        // it to activeTasks, or returns null once the manager is stopped
        public DownloadTask take() {

            while (running) {
                // A task is started only while fewer than DownloadTask.maxActiveTasks tasks are
                // active. Otherwise the queue is checked again after one second. The lists are
                // shared with the handler's thread, so they are read and moved under the manager's
                // lock, as its synchronized methods do.
                synchronized (DownloadManager.this) {
                    // Example: with maxActiveTasks 2 and two tasks active, nothing is polled, and
                    // the thread sleeps and checks again.
                    if (activeTasks.size() < DownloadTask.maxActiveTasks) {
                        DownloadTask task = queue.poll();
                        if (task != null) {
                            activeTasks.add(task);
                            return task;
                        }
                    }
                }

                try {
                    // An interrupt from stopManager cuts the sleep short. The exception is
                    // swallowed, and the loop condition then sees running false.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {}
            }
            return null;
        }

        /**
         * An index at or past the size gives null instead of throwing, which the callers' loops
         * rely on to stay in bounds.
         */
        public DownloadTask get(int i) {
            if (i >= size()) return null;
            // The cast holds because the field is always initialised with a LinkedList.
            return ((LinkedList<DownloadTask>) queue).get(i);
        }

        public void offer(DownloadTask task) {
            queue.offer(task);
        }

        public int size() {
            return queue.size();
        }

        public boolean remove(DownloadTask task) {
            return queue.remove(task);
        }
    }

    /**
     * 自定义的错误监听器 Interface callbacks when download error
     */
    public interface ManagerListener {
        /**
         * 方法名：onNoSdCard 内容摘要：当无SD卡时被调用
         * 
         * @return void
         */
        void onNoSdCard(int code, String err);

        /**
         * 方法名：onSdReadWriteError 内容摘要：当SD卡无法读写是被调用
         * 
         * @return void
         */
        void onSdReadWriteError(int code, String err);

        /**
         * 方法名：onQueueFull 内容摘要：当下载任务达到最大时被调用 限制条件：
         * 
         * @return void
         */
        void onQueueFull(int code, String err);
    }

}

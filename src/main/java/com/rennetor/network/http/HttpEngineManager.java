/*
 * Keeps a static list of running WTHttpEngine tasks, guarded by locking on the list itself.
 * createHttpEngine registers an engine and then starts it on the thread pool. Lookup, cancel and
 * removal find engines by id in that list. cancelAll cancels every engine, destroys the shared
 * client and empties the list. The same-thread variant runs an engine directly and never registers
 * it.
 */
package com.rennetor.network.http;

import com.rennetor.network.http.core.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * http请求的引擎管理类(HttpEngine 统一管理)
 *
 */
public class HttpEngineManager {
    /**执行请求队列*/
    private static final List<WTHttpEngine> engineList = new ArrayList<WTHttpEngine>(0);

    private HttpEngineManager() {
    }

    public static void cancelAll() {
        WTHttpEngine engine;
        synchronized (engineList) {
            for (Iterator<WTHttpEngine> it = engineList.iterator(); it.hasNext(); ) {
                engine = it.next();
                // All engines are cancelled while the lock is held.
                engine.cancel(true);
            }
            // The shared client is destroyed after every engine is cancelled.
            WTHttpEngine.destoryHC();
            engineList.clear();
        }
    }

    /**
     * 根据engine id 取得engine
     * */
    public static WTHttpEngine getHttpEng(int engineId) {
        WTHttpEngine engine;

        synchronized (engineList) {
            for (Iterator<WTHttpEngine> it = engineList.iterator(); it.hasNext(); ) {
                engine = it.next();
                if (engine.mId == engineId) {
                    return engine;
                }

            }
        }
        return null;
    }

    /**
     * 根据id，取消engine 请求
     *
     * @param engineId
     * @return true 操作成功 false 操作失败
     */
    public static boolean cancelById(int engineId, boolean mayInterruptIfRunning) {
        // Returns false if no registered engine has this id.
        WTHttpEngine engine = getHttpEng(engineId);

        boolean isRet;
        if (engine != null) {
            // Removed from the list first so it can no longer be found. Then the live request is
            // aborted and the task cancelled.
            removeWhenEnd(engine);
            // 中断正在进行的请求
            engine.abortHttpRequest();
            isRet = (engine.cancel(mayInterruptIfRunning));
        } else {
            isRet = (false);
        }
        return isRet;

    }

    /**
     * 通过engine id ，删除match engine
     */
    protected static void removeWhenEnd(int engineId) {
        // Removes only the first engine with a matching id.
        WTHttpEngine engine;
        synchronized (engineList) {
            for (Iterator<WTHttpEngine> it = engineList.iterator(); it.hasNext(); ) {
                engine = it.next();
                if (engine.mId == engineId) {
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * 删除指定的engine
     */
    protected static void removeWhenEnd(WTHttpEngine engine) {
        synchronized (engineList) {
            if (engineList.contains(engine))
                engineList.remove(engine);
        }
    }

    /**
     * 创建engine 并在线程池中执行
     */
    public static int createHttpEngine(OutPacket out, Inpacket in, int classType) {
        WTHttpEngine engine = new WTHttpEngine(in, classType);

        synchronized (engineList) {
            // Registered before it starts, so getHttpEng and cancelById can find it as soon as it
            // runs.
            engineList.add(engine);
        }
        engine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, out);
        return engine.getId();
    }

    /**
     * 创建一个engine 在当前线程中执行
     */
    public static void createHttpEngineRunSameThread(OutPacket out, Inpacket in, int classType) {
        // Runs on the caller's thread and blocks until the response is handled. The engine is
        // never added to the list, so it cannot be cancelled by id.
        WTHttpEngine engine = new WTHttpEngine(in, classType);
        Object result = engine.doInBackground(out);
        engine.onPostExecute(result);
    }

    /**
     * Empty; calling it does nothing.
     */
    public static void contius(int engineId, int classType) {

    }

    @Override
    protected void finalize() throws Throwable {
        if (engineList.size() > 0) {
            engineList.clear();
        }
        super.finalize();
    }

}

/*
 * Runs each request on a shared daemon thread pool and hands the outcome back on the main thread.
 * start registers a Task in runningList, calls beforeThreadRun, then posts and parses on a worker
 * thread. It then posts a main-thread step that removes the Task and calls onCancelLoad on failure
 * and onAfterUIRun in both cases. stop marks every registered Task as cancelled and empties the
 * list, so later main-thread steps find nothing to remove and return silently. runningList is
 * shared by the UI thread and the workers, and every access to it holds its own lock.
 */
package com.teltetra.exchange;

import android.os.Handler;
import android.os.Looper;

import com.teltetra.common.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 连接管理：每个页面一个实例。连接在工作线程中以 POST 方式提交，结果通过主线程 Handler 回调。
 * <p>
 * 回调顺序：beforeThreadRun（UI线程）→ onParseDataRun（工作线程，仅成功时）→
 * onCancelLoad（UI线程，仅失败时）→ onAfterUIRun（UI线程，每次都调用）。
 * stop() 之后，正在进行的连接结果全部丢弃，不再回调。
 */
public class ExchangeBase {
    /** 所有页面共用的工作线程池，守护线程不阻止进程退出 */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        // count is changed only inside the synchronized newThread, so thread names stay unique:
        // ExchangeBase-1, ExchangeBase-2 and so on.
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ExchangeBase-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 正在进行的连接 */
    private final List<Task> runningList = new ArrayList<Task>();

    /**
     * 开始一次连接（在UI线程调用）
     *
     * @param listener 回调
     * @param bean     请求地址、动作标记和提交内容
     */
    public void start(final IExchangeListener listener, final ExchangeBean bean) {
        final Task task = new Task();
        synchronized (runningList) {
            // The Task is registered before beforeThreadRun and before the worker starts, so a
            // stop() called from beforeThreadRun or right after start still cancels it.
            runningList.add(task);
        }
        listener.beforeThreadRun();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetWorkUtils.requestByPost(bean.getUrl(), bean.getPostContent());
                    // A cancelled connection skips parsing; the main-thread step below is still
                    // posted but drops the result.
                    if (task.cancel) {
                        return;
                    }
                    bean.setCallBackContent(result);
                    // onParseDataRun runs on the worker thread; an exception it throws is caught
                    // below and reported as a failure, the same way as a network error.
                    listener.onParseDataRun(bean);
                } catch (Exception e) {
                    // Some exceptions have no message, so toString keeps the field non-null, and a
                    // non-null field is what marks the failure.
                    bean.setException(e.getMessage() == null ? e.toString() : e.getMessage());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 已被 stop() 取消的连接，结果丢弃
                        synchronized (runningList) {
                            // remove returns false once stop() has cleared the list, which also
                            // drops tasks that finished after stop; the check holds the lock, so
                            // it cannot interleave with stop.
                            if (task.cancel || !runningList.remove(task)) {
                                return;
                            }
                        }
                        if (bean.getException() != null) {
                            listener.onCancelLoad(bean.getException());
                        }
                        listener.onAfterUIRun(bean);
                    }
                });
            }
        });
    }

    /**
     * 当前正在进行的连接数
     *
     * @return 连接数
     */
    public int getConnectCount() {
        synchronized (runningList) {
            // A task stays counted from start until its main-thread step runs or stop() clears it.
            return runningList.size();
        }
    }

    /**
     * 停止所有正在进行的连接，它们的结果不再回调
     */
    public void stop() {
        synchronized (runningList) {
            for (Task task : runningList) {
                // cancel is volatile, so worker threads see it without taking the lock.
                task.cancel = true;
            }
            runningList.clear();
        }
    }

    /** 一次连接的取消标记 */
    private static class Task {
        volatile boolean cancel = false;
    }
}

/*
 * Runs goods search requests one at a time on a single background thread. Requests go into a
 * priority queue ordered by GoodsSearchRequest.compareTo. The dispatcher thread takes them in that
 * order, calls execReqReal on each, and then sleeps one second before taking the next, so a burst
 * of searches is sent at no more than one per second.
 */
package app.bellatro.cn.services.goods;

import android.os.Process;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 发布查询请求
 */

public class GoodsSearchReqMgr {

    private RequestDispatcher mRequestDispatcher;
    /**
     * Shared between callers of addRequest and the dispatcher thread. PriorityBlockingQueue
     * handles the hand-off between threads and orders entries by compareTo.
     */
    private final PriorityBlockingQueue<GoodsSearchRequest> mReqQueue = new PriorityBlockingQueue<GoodsSearchRequest>();

    private static GoodsSearchReqMgr instance = new GoodsSearchReqMgr();

    private GoodsSearchReqMgr() {

    }

    public static GoodsSearchReqMgr getInstance() {
        synchronized (GoodsSearchReqMgr.class) {
            if (instance == null) {
                instance = new GoodsSearchReqMgr();
            }
        }
        return instance;
    }

    /**
     * Starts the dispatcher lazily, the first time a request arrives.
     */
    public void addRequest(GoodsSearchRequest req) {
        if (mRequestDispatcher == null) {
            start();
        }

        mReqQueue.add(req);
    }

    /**
     * A repeated call quits the old dispatcher before creating a new one. The queue is kept, so
     * pending requests are picked up by the new thread.
     */
    public void start() {
        if (mRequestDispatcher != null) {
            mRequestDispatcher.quit();
        }
        mRequestDispatcher = new RequestDispatcher();
        mRequestDispatcher.start();
    }

    private class RequestDispatcher extends Thread {
        private volatile boolean mQuit = false;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                GoodsSearchRequest request;
                try {
                    // take blocks until a request is available.
                    request = mReqQueue.take();
                    if (request == null) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    // We may have been interrupted because it was time to quit.
                    if (mQuit) {
                        return;
                    }
                    continue;
                }
                try {
                    request.execReqReal();
                    // The one-second pause after each execution sets how fast queued searches are
                    // sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    if (mQuit) {
                        return;
                    }
                }
            }
        }

        /**
         * Setting the flag before interrupting lets the run loop tell a quit apart from other
         * interrupts.
         */
        public void quit() {
            mQuit = true;
            interrupt();
        }
    }

}

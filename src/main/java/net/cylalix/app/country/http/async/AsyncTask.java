/*
 * Runs each task's background work on one shared daemon thread and passes the result back to the
 * main thread through a Handler on the main looper. execute calls onPreExecute synchronously,
 * queues doInBackground and returns at once.
 */
package net.cylalix.app.country.http.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 应用自己的异步任务：execute 在调用线程上先执行 onPreExecute，再在后台线程中执行
 * doInBackground，结果交给主线程上的 onPostExecute。与 android.os.AsyncTask.execute 一样，
 * 各任务的 doInBackground 按提交顺序逐个执行，不会并行。
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * One thread only, so queued tasks run strictly one after another, and a slow task delays
     * every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        }
    });

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute is never called.
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}

/*
 * Wraps the background step: any Exception from doInBackgroundSafely is kept in cause and null is
 * returned as the result. onPostExecute then passes both to onPostExecuteSafely on the main
 * thread.
 */
package net.cylalix.app.country.http.async;

/**
 * 不会因异常而崩溃的任务：doInBackgroundSafely 抛出的异常被捕获，连同结果一起交给主线程上的
 * onPostExecuteSafely。
 */
public abstract class SafeTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Exception cause;

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundSafely(params);
        } catch (Exception e) {
            // Set on the worker thread and read by onPostExecute after the result is posted.
            cause = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        onPostExecuteSafely(result, cause);
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

    /**
     * @param result 结果，出错时为 null
     * @param e      doInBackgroundSafely 抛出的异常，没有出错时为 null
     */
    protected void onPostExecuteSafely(Result result, Exception e) {
    }
}

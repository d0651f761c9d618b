/*
 * Adapts SafeTask for work that needs no arguments: the final varargs override ignores its params
 * and calls the no-argument abstract method.
 */
package net.cylalix.app.country.http.async;

/**
 * An AsyncTask implementation that takes no params.
 */
public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {

    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
        return doInBackgroundSafely();
    }

    protected abstract T doInBackgroundSafely() throws Exception;
}

/*
 * Generic callback that reports a success flag together with typed data.
 */
package IxdaLor;

public interface ResultCallback<T> {
        void onResult(boolean success, T data);
    }

/*
 * Callback contract reporting whether an operation succeeded, with a message.
 */
package IxdaLor;

public interface OnResultListener {
    void onResult(boolean success, String msg);
}

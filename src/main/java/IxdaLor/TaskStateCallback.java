/*
 * Result callback; `queryTaskState` sends "1" on success, messages on failure.
 */
package IxdaLor;

public interface TaskStateCallback<T> {

    void onSuccess(String s);

    void onFailure(String s);
}

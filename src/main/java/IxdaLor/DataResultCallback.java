/*
 * Receives the outcome of each load kind: success flag, number of new items and an optional
 * payload.
 */
package IxdaLor;

public interface DataResultCallback<T> {
    //normal_load
    void loadNormal(boolean success, int addCount, T data);

    //pull_refresh
    void loadPullDown(boolean success, int addCount, T data);

    //load more
    void loadPullUp(boolean success, int addCount, T data);

}

package IxdaLor;

/**
 * How a feed page is loaded: retries, connections and cache.
 */
public interface LoadConfig {
    int getRetryCount();

    int getConnectCount();

    boolean isUseCache();

    boolean isIgnoreErrors();

    void setConnectCount(int connectCount);
}

package IxdaLor;

import java.util.Map;

/**
 * 异步结果回调：成功时带结果数据，失败时带原因
 */
public interface ImageInfoCallback {

    void onSuccess(Map<String, Object> result);

    void onFail(String errMsg);

    default void success(Map<String, Object> result) {
        onSuccess(result);
    }

    default void fail(String errMsg) {
        onFail(errMsg);
    }

    default void onError(String errMsg) {
        onFail(errMsg);
    }
}

package IxdaLor;

import java.util.Map;

/**
 * 记录每个 JsApi 返回给 JS 的结果
 */
public class ResultReporter {

    private static final String TAG = "ResultReporter";

    public static void report(Map<String, Object> result) {
        Logger.debug(TAG, String.valueOf(result));
    }
}

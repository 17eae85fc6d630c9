/*
 * Logging hooks whose bodies write nothing; logException returns early for null and
 * UnknownHostException and does nothing otherwise.
 */
package IxdaLor;

import java.net.UnknownHostException;

public class LogUtil {
    public static void logMessage(String TAG, String Msg) {
    }

    public static void logException(String TAG, Throwable throwable) {
        if (throwable == null) {
            return;
        } else if(throwable instanceof UnknownHostException){
            return;
        }
    }
}

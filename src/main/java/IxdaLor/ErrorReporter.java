/*
 * Accepts a throwable from callers' catch blocks and returns at once on null or on an
 * UnknownHostException.
 */
package IxdaLor;

import java.net.UnknownHostException;

public class ErrorReporter {

    public static void reportError(Throwable error) {
        if (error != null) {
            if (error instanceof UnknownHostException) {
                return;
            }
        }
    }
}

/*
 * Holds one process-wide request id, built by generateRequestId from the user id and current
 * millis. takeRequestId hands it out once, and only while requestPending is set.
 */
package IxdaLor;

public class RequestIdHolder {
    public static String requestId = "";
    public static boolean requestPending = false;

    public static String generateRequestId() {
        requestId = UserManager.getInstance().getUserId() + "" + System.currentTimeMillis();
        return requestId;
    }

    public static String takeRequestId() {
        if (requestPending) {
            String currentId = requestId;
            requestId = "";
            return currentId;
        }
        return "";
    }
}

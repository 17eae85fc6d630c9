package IxdaLor;

import android.os.Process;

public final class GlobalUtils {
    /**
     * Uids are handed out in ranges of this size, one range per user.
     */
    private static final int PER_USER_RANGE = 100000;

    private GlobalUtils() {
    }

    /**
     * The id of the user this process runs as, worked out from its uid.
     */
    public static int getUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}

/*
 * Counts down a task's remaining time by one unit per tick, reports the elapsed time through
 * ChannelManager when counting stops, and exposes a state derived from the remaining time.
 * leftTime starts from ChannelManager's current task time and tick lowers it, so the difference
 * between the two is the time spent. When cheat defense is on, tick pauses counting while neither
 * motion nor a page activity marks the user as present, and resumes it when one does. All state is
 * static.
 */
package IxdaLor;

public class RedPackTimer {

    /**
     * state is INIT while leftTime is negative, VALID at zero, OK above zero, and CHEAT_DEFENSE
     * while counting is paused by cheat defense.
     */
    private static final int REDPACK_STATE_OK = 4096;
    private static final int REDPACK_STATE_VALID = 4097;
    private static final int REDPACK_STATE_CHEAT_DEFENSE = 4098;
    private static final int REDPACK_STATE_INIT = 4099;

    private volatile static int state = REDPACK_STATE_INIT;
    private volatile static long leftTime = -1L;
    private volatile static String statusText = "";
    private volatile static boolean pageActivities = false;

    private static boolean counting = false;
    private static String pkgName = "unknown_package";

    private static boolean wasInForeground = true;

    public static int getState() {
        return state;
    }

    public static void startCounting(String pn) {
        // Ignored while already counting or paused, so pkgName and the starting time are set only
        // once per run.
        if (!counting && state != REDPACK_STATE_CHEAT_DEFENSE) {
            counting = true;
            PowerSavingMonitor.shouldReport(true);
            pkgName = pn;
            leftTime = ChannelManager.getInstance().getCurrentTaskTime();
        }
    }

    public static void setPageActivities(boolean isPageActivities) {
        pageActivities = isPageActivities;
    }

    public static void resumeCounting() {
        if (state == REDPACK_STATE_CHEAT_DEFENSE) {
            // state is set to OK first so that the guard in startCounting lets the restart
            // through.
            state = REDPACK_STATE_OK;
            startCounting(pkgName);
            pageActivities = false;
        }
    }

    public static long getLeftTime() {
        return leftTime;
    }

    public static String getStatusText() {
        return statusText;
    }

    public static void stopCounting() {
        if (counting) {
            long  overTime = ChannelManager.getInstance().getCurrentTaskTime();
            if (leftTime != -1) {
                // Elapsed time is the start value minus what is left: starting at 300 and stopping
                // after 60 ticks gives 300 - 240 = 60. Only differences from 1 up to one day are
                // reported, after which leftTime is reset to the current task time.
                long timeDiff = overTime - leftTime;
                if (timeDiff >= 1 && timeDiff < 24 * 3600) {
                    ChannelManager.getInstance().reportTaskTime(timeDiff, pkgName);
                    leftTime = ChannelManager.getInstance().getCurrentTaskTime();
                }
            }
            counting = false;
        }
    }

    public static void tick() {
        if (CacheManager.getInstance().isCheatDefense()) {
            boolean motion = PowerSavingMonitor.shouldReport(false);
            boolean foreground = motion || pageActivities;
            // Pauses only on the change from foreground to background, while the state is OK and
            // time is left.
            if (wasInForeground && !foreground && state == REDPACK_STATE_OK
                    && RedPackTimer.getLeftTime() > 0) {
                state = REDPACK_STATE_CHEAT_DEFENSE;
                stopCounting();
            }
            if (!wasInForeground && foreground) {
                resumeCounting();
            }
            wasInForeground = foreground;
        }
        if (state != REDPACK_STATE_CHEAT_DEFENSE) {
            // -1 means no time is known yet; it is filled in once ChannelManager has one.
            if (leftTime == -1L && ChannelManager.getInstance().getCurrentTaskTime() != -1L) {
                leftTime = ChannelManager.getInstance().getCurrentTaskTime();
            }
            if (leftTime > 0L) {
                leftTime--;
                if (leftTime < 0L) {
                    leftTime = 0L;
                }
                if (leftTime == 0L) {//到点先暂停计时
                    stopCounting();
                }
            }
            statusText = ChannelManager.getInstance().getCurrentTaskType();
            if (leftTime < 0L) {
                state = REDPACK_STATE_INIT;
            } else if (leftTime == 0L) {
                state = REDPACK_STATE_VALID;
            } else {
                state = REDPACK_STATE_OK;
            }
        }
    }
}

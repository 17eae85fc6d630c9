/*
 * Keeps one process-wide running total of durations in a static field, which addDuration increases
 * and resetDuration sets back to zero, with no synchronization.
 */
package IxdaLor;

public class DurationCounter {
    private static long totalDuration = 0;

    public static long getTotalDuration() {
        return totalDuration;
    }

    public static void addDuration(long duration) {
        totalDuration += duration;
    }

    public static void resetDuration() {
        totalDuration = 0;
    }
}

/*
 * Singleton holding fixed integer code tables, with one lookup. matches returns false for 0 or
 * when filterCodes is null or empty. Otherwise it reports whether data appears in sampleCodes, so
 * matches(1071) is true and matches(102) is false.
 */
package IxdaLor;

public class AdCodeFilter {
    /**
     * Created eagerly when the class loads, and shared by every caller of getInstance.
     */
    private static AdCodeFilter instance = new AdCodeFilter();

    private int[] sampleCodes = {107, 1071, 1072, 1073, 1074, 1075, 1076, 1077};

    private int[] filterCodes = {1021, 1022};

    private int[] trackedCodes = {102, 1021, 1022};

    private AdCodeFilter() {

    }

    public static AdCodeFilter getInstance() {
        return instance;
    }

    public boolean matches(int data) {
        if (data == 0 || filterCodes == null || filterCodes.length == 0) {
            return false;
        }
        boolean found = false;
        for (int i = 0; i < sampleCodes.length; i++) {
            if (data == sampleCodes[i]) {
                found = true;
            }
        }
        return found;
    }
}

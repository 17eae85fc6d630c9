package IxdaLor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the outcome of a background action (its result code, how long it took, the path it
 * worked on and any error) as a statistics event.
 */
public class ActionReporter {

    public static void reportAction(String source, String action, int code, String packageName,
                                    String label, String extra, long costMillis, String path, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("source", source);
        data.put("code", String.valueOf(code));
        data.put("cost", String.valueOf(costMillis));
        if (label != null) {
            data.put("label", label);
        }
        if (path != null) {
            data.put("path", path);
        }
        if (message != null) {
            data.put("message", message);
        }
        StatsReporter.reportWithData(action, packageName, extra, data);
    }
}

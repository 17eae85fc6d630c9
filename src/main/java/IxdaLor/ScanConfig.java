/*
 * Holds scan options parsed from JSON and layered over an optional earlier config.
 */
package IxdaLor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanConfig {
    String mode;
    String flash;
    String type;
    boolean needOutput;
    public JSONArray scanArea = null;

    /**
     * Missing keys take the base's values, or "", null and true without a base; scanArea comes
     * only from the JSON, so it is null when absent.
     */
    public static ScanConfig parse(JSONObject jsonObject, ScanConfig base) {
        ScanConfig config = new ScanConfig();
        config.mode = jsonObject.optString("mode", base != null ? base.mode : "");
        config.flash = jsonObject.optString("flash", base != null ? base.flash : null);
        config.needOutput = jsonObject.optBoolean("needOutput", base != null ? base.needOutput : true);
        config.scanArea = jsonObject.optJSONArray("scan_area");
        return config;
    }

}

/*
 * Adapts ad SDK report events for the app's EventTracker. reportSlot builds a slot_id/source map
 * and sends it through onEvent, the same entry point AdLoader.init registers with the SDK as its
 * ReportEngine. onEvent drops a fixed set of event names, appends the slot id to the event name,
 * and passes on the parameters after remapParams has rewritten their keys. The class has no
 * fields, so any instance behaves the same.
 */
package IxdaLor;

import com.lannevel.adx.sdk.ReportEngine;

import java.util.HashMap;
import java.util.Map;

public class AdEventReporter2 implements ReportEngine {
    /**
     * Reports one requested ad of a slot as "ad_slot_" plus the slot id, with the ad network as
     * its source.
     */
    public static void reportSlot(int slotId, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("slot_id", String.valueOf(slotId));
        params.put("source", source);
        // slot_id and source stay in the map under their own names, because remapParams does not
        // rename either key.
        new AdEventReporter2().onEvent("ad_slot", params);
    }

    @Override
    public void onEvent(String eventName, Map<String, String> extraParams) {
        // These six event names never reach EventTracker.
        if ("ad_config".equals(eventName) || "ad_count".equals(eventName) || "ad_page_time".equals(eventName) || "ad_installed_apk".equals(eventName)
                || "ad_complaint_click".equals(eventName) || "ad_complaint_submit".equals(eventName)) {
            return;
        }

        // Example: eventName "ad_click" with slot_id "102" is tracked as "ad_click_102"; without a
        // slot_id the name is kept as given.
        String slotId = extraParams.get("slot_id");
        if (slotId != null) {
            eventName = eventName + "_" + slotId;
        }
        EventTracker.onEvent(eventName, remapParams(extraParams));
    }

    private Map<String, String> remapParams(Map<String, String> extraParams) {
        if (extraParams == null) {
            return null;
        }
        String slotId = extraParams.get("slot_id");
        String channel = extraParams.get("source");
        boolean isApp = Boolean.parseBoolean(extraParams.get("is_app"));
        // Without both slot_id and source there is no channel to prefix, so the caller's own map
        // is returned, not a copy.
        if (slotId == null || channel == null) {
            return extraParams;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Channel-specific keys get the source as a prefix (source "tt" turns link into
            // tt_link), the adx keys get fixed short names, and any key not listed keeps its name.
            if ("download_pkg_name".equals(key)) {
                key = channel + "_package";
                // Boolean.parseBoolean treats a missing or non-"true" is_app as false, and then
                // the package value is replaced by "webview".
                if (!isApp) {
                    value = "webview";
                }
            } else if ("download_app_name".equals(key)) {
                key = channel + "_name";
            } else if ("link".equals(key)) {
                key = channel + "_link";
            } else if ("is_app".equals(key)) {
                key = channel + "_isApp";
            } else if ("type".equals(key)) {
                key = channel + "_type";
            } else if ("title".equals(key)) {
                key = channel + "_title";
            } else if ("adx_info".equals(key)) {
                key = "adx_extra_info";
            } else if ("app_info".equals(key)) {
                key = "scenes";
            } else if ("web_info".equals(key)) {
                key = channel + "_payload";
            } else if ("img".equals(key)) {
                key = channel + "_img";
            } else if ("adx_jump_url".equals(key)) {
                key = "adx_url";
            } else if ("adx_jump_deeplink".equals(key)) {
                key = "adx_deeplink";
            } else if ("adx_jump_cb".equals(key)) {
                key = "adx_cb";
            } else if ("adx_jump_status".equals(key)) {
                key = "adx_jstatus";
            } else if ("adx_stay_time".equals(key)) {
                key = "adx_stime";
            }

            // If a renamed key equals a key already in the map, whichever comes later in HashMap
            // iteration order overwrites the other.
            params.put(key, value);
        }
        return params;
    }
}

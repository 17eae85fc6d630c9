package IxdaLor;

import android.text.TextUtils;

/**
 * Tells ad slot and ad fill events from the others.
 */
public class AdSlotChecker {
    private static final AdSlotChecker instance = new AdSlotChecker();

    public static AdSlotChecker getInstance() {
        return instance;
    }

    public boolean isAdSlot(String eventName) {
        return !TextUtils.isEmpty(eventName) && (eventName.startsWith("ad_slot_") || eventName.startsWith("ad_fill_"));
    }
}

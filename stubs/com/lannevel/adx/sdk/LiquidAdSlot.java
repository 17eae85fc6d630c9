package com.lannevel.adx.sdk;

/**
 * Stand-in for the ad exchange's slot request (an ad service is not rebuilt): the values a load
 * asks for.
 */
public class LiquidAdSlot {
    private long slotId;
    private boolean plugin;

    public long getSlotId() {
        return slotId;
    }

    public static class Builder {
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setPlugin(boolean plugin) {
            slot.plugin = plugin;
            return this;
        }

        public LiquidAdSlot build() {
            return slot;
        }
    }
}

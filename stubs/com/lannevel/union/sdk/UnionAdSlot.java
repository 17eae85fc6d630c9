package com.lannevel.union.sdk;

/**
 * Stand-in for the ad union's slot request (an ad service is not rebuilt): the values a load asks
 * for.
 */
public class UnionAdSlot {
    private long slotId;
    private int adCount = 1;
    private int slotType;
    private int orientation;
    private int template;
    private int expressWidth;
    private int expressHeight;
    private String appInfo;
    private String webInfo;
    private boolean useLiquidOnly;
    private boolean plugin;

    public long getSlotId() {
        return slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setSlotType(int slotType) {
            slot.slotType = slotType;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setTemplate(int template) {
            slot.template = template;
            return this;
        }

        public Builder setExpressViewSize(int width, int height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setAppInfo(String appInfo) {
            slot.appInfo = appInfo;
            return this;
        }

        public Builder setWebInfo(String webInfo) {
            slot.webInfo = webInfo;
            return this;
        }

        public Builder setUseLiquidOnly(boolean useLiquidOnly) {
            slot.useLiquidOnly = useLiquidOnly;
            return this;
        }

        public Builder setPlugin(boolean plugin) {
            slot.plugin = plugin;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}

package com.sysafen.ezteditor.core.common;

/** Tên feature cho quảng cáo thưởng (chuyển đổi hàng loạt / tác vụ AI). */
public final class RewardedFeatures {
    public static final RewardedFeatures INSTANCE = new RewardedFeatures();
    /**
     * Feature names, not placement keys; the matching rewarded placements in AdPlacements carry a
     * "rewarded_" prefix.
     */
    public static final String BATCH_CONVERSION = "batch_conversion";
    public static final String AI_ACTION = "ai_action";

    private RewardedFeatures() {
    }
}

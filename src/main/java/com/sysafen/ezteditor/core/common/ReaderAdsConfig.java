/*
 * Holds one mutable static flag, true by default, plus a stateless singleton INSTANCE.
 */
package com.sysafen.ezteditor.core.common;

public final class ReaderAdsConfig {
    public static final ReaderAdsConfig INSTANCE = new ReaderAdsConfig();

    public static boolean HIDE_BANNER_WHEN_NATIVE_AD_VISIBLE = true;

    private ReaderAdsConfig() {
    }
}

package com.sysafen.ezteditor.core.common;

import androidx.annotation.Nullable;

/**
 * Implemented by an activity or the application that supplies the banner ad provider to reader
 * screens; read from Kotlin as the property {@code bannerAdProvider}.
 */
public interface BannerAdProviderOwner {
    /** The provider, or null while ads are off (premium or ad-free users). */
    @Nullable
    BannerAdProvider getBannerAdProvider();
}

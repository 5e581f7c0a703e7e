package com.sysafen.ezteditor.core.common;

import androidx.annotation.Nullable;

/**
 * Implemented by an activity or the application that supplies the native ad loader to reader
 * screens. Declared in Java so Kotlin callers read it as the property {@code zensaTor} while
 * Kotlin hosts override {@code getZensaTor()}.
 */
public interface ZensaTorOwner {
    /** The loader, or null while ads are off (premium or ad-free users). */
    @Nullable
    ZensaTor getZensaTor();
}

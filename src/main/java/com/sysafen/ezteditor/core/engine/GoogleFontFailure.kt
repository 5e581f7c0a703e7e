package com.sysafen.ezteditor.core.engine

/** Why a Google Fonts download failed; [NONE] when nothing failed. */
enum class GoogleFontFailure {
    NONE,
    /** The family is not served by Google Fonts. */
    NOT_ON_GOOGLE_FONTS,
    /** The Google Play Services font provider is missing on the device. */
    PROVIDER_UNAVAILABLE,
    /** The provider's certificate or permission check failed. */
    SECURITY,
    /** The font cache could not be written or is full. */
    STORAGE,
    UNKNOWN,
}

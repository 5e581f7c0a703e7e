package com.sysafen.ezteditor.feature.smartactions;

/**
 * Runs once the user's access to a premium AI action is decided (rewarded ad watched, or access
 * not granted). Implemented by the small Java dispatchers of this package.
 */
public interface AiPremiumCallback {
    void invoke();
}

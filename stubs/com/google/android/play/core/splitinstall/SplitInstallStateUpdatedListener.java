// Stand-in for Play Feature Delivery (com.google.android.play.core.splitinstall): no Play Store, nothing is downloaded.
package com.google.android.play.core.splitinstall;

/** Told of every state change of install sessions. */
public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}

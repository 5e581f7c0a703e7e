// Stand-in for Play Feature Delivery (com.google.android.play.core.splitinstall): no Play Store, nothing is downloaded.
package com.google.android.play.core.splitinstall;

import com.google.android.gms.tasks.Task;

import java.util.Set;

/** Installs on-demand modules. */
public interface SplitInstallManager {
    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> cancelInstall(int sessionId);

    Set<String> getInstalledModules();

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);
}

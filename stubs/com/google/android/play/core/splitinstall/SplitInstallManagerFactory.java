// Stand-in for Play Feature Delivery (com.google.android.play.core.splitinstall): no Play Store, nothing is downloaded.
package com.google.android.play.core.splitinstall;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;

import java.util.Collections;
import java.util.Set;

/**
 * Makes the manager. Without the Play Store no module can be installed: none is installed,
 * every install fails at start with PLAY_STORE_NOT_FOUND, and no session ever exists.
 */
public final class SplitInstallManagerFactory {
    private SplitInstallManagerFactory() {
    }

    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager() {
            @Override
            public Task<Integer> startInstall(SplitInstallRequest request) {
                return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.PLAY_STORE_NOT_FOUND));
            }

            @Override
            public Task<Void> cancelInstall(int sessionId) {
                return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.SESSION_NOT_FOUND));
            }

            @Override
            public Set<String> getInstalledModules() {
                return Collections.emptySet();
            }

            @Override
            public void registerListener(SplitInstallStateUpdatedListener listener) {
            }

            @Override
            public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            }
        };
    }
}

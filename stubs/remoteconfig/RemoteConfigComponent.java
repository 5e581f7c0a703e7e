// Stand-in for Firebase Remote Config's component (RemoteConfigComponent), which hands out the
// default Remote Config instance; only what app.ads2.MultiCallback reads is kept.
package remoteconfig;

import rollouts.RolloutsState;

public final class RemoteConfigComponent {
    private final DefaultConfig defaultConfig = new DefaultConfig();

    /** The default Remote Config instance. */
    public DefaultConfig defaultConfig() {
        return defaultConfig;
    }

    /** The default instance: only its rollouts state is read. */
    public static final class DefaultConfig {
        public final RolloutsState rolloutsState = new RolloutsState();
    }
}

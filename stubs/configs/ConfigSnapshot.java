// Stand-in for Firebase Remote Config's ConfigFetchHandler.FetchResponse (what one backend fetch
// answered), which is not rebuilt here. app.ads2.MultiCallback passes it on as a task result once
// its configs are stored; app.ads3.AdLoadCallback reads its status and configs.
package configs;

import remoteconfig.ConfigResult;

public final class ConfigSnapshot {
    /** 0 when the backend sent new values (they are then stored), otherwise nothing to store. */
    public final int status;
    /** The values fetched; null unless status is 0. */
    public final ConfigResult configs;

    public ConfigSnapshot(int status, ConfigResult configs) {
        this.status = status;
        this.configs = configs;
    }
}

// Stand-in for Firebase Remote Config's ConfigContainer, which is not rebuilt here.
package remoteconfig;

import org.json.JSONObject;

import java.util.Date;

/** One set of config values and when it was fetched. */
public class ConfigResult {
    public final JSONObject configs;
    public final Date fetchTime;

    public ConfigResult(JSONObject configs, Date fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }
}

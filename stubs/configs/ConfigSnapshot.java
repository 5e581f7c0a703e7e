// Stand-in for Firebase Remote Config's ConfigContainer (one fetched set of config values);
// app.ads2.MultiCallback only passes it on as a task result, so it has no members here.
package configs;

public final class ConfigSnapshot {
}

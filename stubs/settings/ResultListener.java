// Stand-in for the outside SDK's settings result listener (see SettingsRepository): type only.
package settings;

public interface ResultListener {
}

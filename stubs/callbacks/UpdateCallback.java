// Stand-in for the outside SDK's settings update callback (see settings.SettingsRepository): type only.
package callbacks;

public interface UpdateCallback {
}

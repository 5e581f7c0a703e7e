// Stand-in for the outside SDK's settings update request (see SettingsRepository): type only.
package settings;

public final class UpdateRequest {
}

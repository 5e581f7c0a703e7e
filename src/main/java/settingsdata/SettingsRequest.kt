package settingsdata

/**
 * What a crash-reporting settings fetch is made for. [instanceId] identifies this app install;
 * it is saved as "existing_instance_identifier" once settings load, so a later run can tell
 * whether the cached settings belong to the same install.
 */
class SettingsRequest(@JvmField val instanceId: String?)

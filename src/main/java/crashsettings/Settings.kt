package crashsettings

/**
 * The crash reporter's settings as read from the settings JSON: [expiresAt] is when they must be
 * fetched again (milliseconds since the epoch), which the settings loader (app.support2.TaskHandler)
 * writes back into the cached JSON as "expires_at".
 */
class Settings(@JvmField val expiresAt: Long)

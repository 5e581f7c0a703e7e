package crash

import java.io.File

/**
 * Where the crash reporter keeps its files under [rootDir]: open sessions, finished reports and
 * priority (fatal) reports each in their own folder.
 */
class CrashFileStore(@JvmField val rootDir: File) {
    @JvmField
    val sessionsDir = File(rootDir, "open-sessions")

    @JvmField
    val reportsDir = File(rootDir, "reports")

    @JvmField
    val priorityDir = File(rootDir, "priority-reports")
}

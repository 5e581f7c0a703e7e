package app.user

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import yk.FontEntry
import yk.FontRegistry
import yk.FontSource

/**
 * Fills the PDF text editor's font list ([FontRegistry]). ui.view.createFontManager calls
 * [initialize] for every engine it builds, then starts, once per process, the step that adopts
 * the faces installed through the font service (strings.StringUtil kind 4) on [executor].
 */
object UserInitializer {

    /** Set by the first createFontManager that starts the adopt step, so it runs only once. */
    @JvmField
    val adoptStarted = AtomicBoolean(false)

    /** The single background thread of the adopt step; made on first use by createFontManager. */
    @JvmField
    @Volatile
    var executor: ExecutorService? = null

    /**
     * Puts the device's generic families in the empty list: ids 0, 1 and 2, which the editor's
     * paints and font panel show as sans-serif, serif and monospace. A device font has no file
     * of its own, so the engine is never handed one. A list already filled is left as it is.
     */
    fun initialize(context: Context) {
        synchronized(FontRegistry::class.java) {
            if (FontRegistry.entries.isNotEmpty()) return
            FontRegistry.entries = arrayOf(
                FontEntry("sans-serif", FontSource.DEVICE, 0, null, null),
                FontEntry("serif", FontSource.DEVICE, 1, null, null),
                FontEntry("monospace", FontSource.DEVICE, 2, null, null),
            )
        }
        FontRegistry.refreshListener?.run()
    }
}

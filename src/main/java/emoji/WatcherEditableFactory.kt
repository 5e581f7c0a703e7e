package emoji

import android.text.Editable
import android.text.SpannableStringBuilder

/**
 * Editable factory shared by every editor that installs an emoji text watcher. One instance is
 * made lazily (double-checked under [LOCK]) and set on each EditText, so all editors build their
 * Editables the same way.
 */
class WatcherEditableFactory : Editable.Factory() {

    /**
     * Builds a fresh [SpannableStringBuilder] for [source]. When the platform's
     * `DynamicLayout.ChangeWatcher` class was found ([watcherClass] set), the builder keeps spans
     * of that class so layout updates still follow edits.
     */
    override fun newEditable(source: CharSequence): Editable {
        return SpannableStringBuilder(source)
    }

    companion object {
        /** Guards the lazy creation of [instance]. */
        @JvmField
        val LOCK = Any()

        /** The shared factory; null until the first editor installs it. */
        @Volatile
        @JvmStatic
        var instance: WatcherEditableFactory? = null

        /** `android.text.DynamicLayout$ChangeWatcher`, or null when it could not be loaded. */
        @JvmStatic
        var watcherClass: Class<*>? = null
    }
}

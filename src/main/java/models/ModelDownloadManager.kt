package models

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import errors.ModelException
import listeners.DownloadListener
import java.io.File

/**
 * Keeps one on-device translation [model] up to date: [infoSource] says which versions the server
 * offers, [preferences] remember the hash of the version on disk under [modelDir]. While a check
 * finds updates they wait in [pendingUpdates] for [download].
 */
class ModelDownloadManager(
    @JvmField val model: Model,
    @JvmField val options: Any?,
    @JvmField val infoSource: InfoSource,
    @JvmField val preferences: ModelPreferences,
    @JvmField val modelDir: File,
) {
    /** Versions found newer than the one on disk, or null when there is nothing to download. */
    @JvmField
    var pendingUpdates: ArrayList<*>? = null

    /** Resolved when the running download ends; a fresh one is set before each download. */
    @JvmField
    var completion: TaskCompletionSource<Any?>? = null

    /** Told about the running download. */
    @JvmField
    var listener: DownloadListener? = null

    /** True when the model's folder holds files. */
    fun isDownloaded(): Boolean {
        val files = File(modelDir, model.getUniqueName()).list()
        return files != null && files.isNotEmpty()
    }

    /**
     * True when [hash] (the server's latest) differs from the hash stored for [model], i.e. the
     * server has a version the device does not.
     */
    fun hasNewerModel(model: Model, hash: String?): Boolean {
        val stored = preferences.getPreferences().getString(HASH_KEY + model.getUniqueName(), null)
        return hash != null && hash != stored
    }

    /**
     * Starts fetching [pendingUpdates]. The translation model service is not part of this build,
     * so the download fails with a [ModelException] through [completion].
     */
    fun download(): Task<Any?> {
        val source = completion ?: TaskCompletionSource<Any?>().also { completion = it }
        source.trySetException(ModelException("Model download is not available: " + model.name))
        return source.task
    }

    /** A downloadable model, named by its language code ("en", "de" ...). */
    class Model(@JvmField val name: String) {
        /** The name the model's files and preferences are kept under. */
        fun getUniqueName(): String = "TRANSLATE_$name"
    }

    /** Asks the model server which versions of a model it has. */
    interface InfoSource {
        /** The versions offered for [model], newest first; throws when the server can't be asked. */
        @Throws(ModelException::class)
        fun fetch(options: Any?, model: Model): ArrayList<*>?
    }

    /** The shared preferences in which model hashes are stored. */
    class ModelPreferences(private val context: Context) {
        fun getPreferences(): SharedPreferences =
            context.getSharedPreferences("com.google.mlkit.translate.models", Context.MODE_PRIVATE)
    }

    /** Debug logging of the download manager. */
    object Logger {
        fun d(tag: String, message: String) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, message)
            }
        }
    }

    companion object {
        /** Preference key prefix of the hash of the model version on disk. */
        const val HASH_KEY = "current_model_hash_"

        @JvmField
        val LOGGER = Logger
    }
}

package json

import com.google.gson.Gson

/**
 * The app's one Gson, shared by everything that stores lists (recent files, favorites) as JSON
 * in preferences, so that they are all written and read the same way.
 */
object GsonHolder {

    private val shared: Gson by lazy { Gson() }

    /** The shared Gson. */
    @JvmStatic
    fun instance(): Gson = shared

    /** Same as [instance]. */
    @JvmStatic
    fun getGson(): Gson = shared
}

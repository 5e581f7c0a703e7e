package app.tasks

import androidx.lifecycle.Observer
import app.recent.ui.FavoriteFragment
import com.google.android.gms.tasks.OnSuccessListener

/**
 * A callback whose job is chosen by [kind], acting on [target]:
 * - 16: an OCR recognition succeeded; the recognised text goes to [target], the scanner's
 *   result function (a PDF translation's progress goes the same way to its queue's function);
 * - 17: the favourites' loading flag changed; when loading ends the favourites tab
 *   ([target]) reloads its list.
 */
class ProgressListener(
    private val target: Any?,
    private val kind: Int
) : (Any?) -> Unit, OnSuccessListener<Any?>, Observer<Any?> {

    override fun invoke(value: Any?) {
        when (kind) {
            16 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Any?).invoke(value)
            }
            17 -> {
                val fragment = target as FavoriteFragment
                if (value == false && fragment.isAdded) fragment.loadFavorites()
            }
            else -> throw IllegalStateException("ProgressListener: no job of kind $kind")
        }
    }

    override fun onSuccess(result: Any?) = invoke(result)

    override fun onChanged(value: Any?) = invoke(value)
}

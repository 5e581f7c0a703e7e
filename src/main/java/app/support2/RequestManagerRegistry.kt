package app.support2

import androidx.lifecycle.Lifecycle
import com.bumptech.glide.RequestManager

/**
 * The request managers made for fragments and activities, one per lifecycle, so each screen
 * reuses its manager and the fragment tree can collect those of its descendants.
 */
class RequestManagerRegistry {
    /** Lifecycle of a fragment or activity to the request manager made for it. */
    @JvmField
    val byLifecycle = HashMap<Lifecycle, RequestManager>()
}

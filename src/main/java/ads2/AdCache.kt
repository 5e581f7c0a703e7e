package ads2

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Native ads of the file lists, kept per slot so that scrolling back shows the same ad instead of
 * loading a new one, and the bookkeeping of the loads in flight.
 *
 * A load is tagged with [generation] when it starts; [destroyAll] moves to a new generation, so a
 * load that finishes afterwards is recognised as stale and its ad destroyed.
 */
object AdCache {

    /** Loaded ads by slot, oldest first (the loader keeps at most six). */
    @JvmField
    val cache = LinkedHashMap<AdKey, CachedAd>()

    /** When the last load of a slot failed; a slot is retried 15 s after that at the earliest. */
    @JvmField
    val timestamps = HashMap<AdKey, Long>()

    /** Same map as [timestamps]. */
    @JvmField
    val loadedAt = timestamps

    /** Slots whose load is in flight. */
    @JvmField
    val loading = HashSet<AdKey>()

    /** Who waits for a slot's ad: called once with (slot index, ad or null). */
    @JvmField
    val callbacks = HashMap<AdKey, (Int, NativeAd?) -> Any?>()

    /** The current load generation. */
    @JvmStatic
    var generation: Int = 0
        private set

    /** Same as [generation]: the tag a new load carries. */
    @JvmStatic
    val requestCode: Int
        get() = generation

    /** The cached ad of slot [index] in list [scope], or null. */
    @JvmStatic
    fun getNativeAd(index: Int, scope: String): NativeAd? = cache[AdKey(scope, index)]?.nativeAd

    /**
     * Destroys every cached ad and forgets all slots, waiting callbacks and failures; loads still
     * in flight become stale. Called when the home screen finishes.
     */
    @JvmStatic
    fun destroyAll() {
        for (entry in cache.values) {
            try {
                entry.nativeAd.destroy()
            } catch (t: Throwable) {
                // A failing destroy must not keep the others alive.
            }
        }
        cache.clear()
        timestamps.clear()
        loading.clear()
        callbacks.clear()
        generation++
    }
}

package nativeads

import adloader.NativeAdLoader
import adloader.NativeAdRequest
import ads2.NativeAdCallback
import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.ads.nativead.NativeAd
import deferred.ComponentProvider
import deferred.ProviderListener
import eventstore.CriticalSection
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.StoredEvent
import events.EventContext
import executors.DirectExecutor
import executors.FlagRunnable
import futures.FutureCompleter
import futures.FutureResolver
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.collections.HashMap
import metrics.DropReason
import storage.DatabaseFunction
import transport.TaskPriority
import upload.Uploader
import work.CompleterTask

// Several small callbacks share this class; each one reads the two captured values it needs.
class CompositeHandler(private val first: Any, private val second: Any) :
    DatabaseFunction, NativeAdCallback, CriticalSection, ProviderListener, FutureResolver {

    /**
     * Lets the executor and block be passed with their real types; attachCompleter casts them
     * back.
     */
    constructor(executor: Executor, block: () -> Any?) : this(executor as Any, block as Any)

    // Loads a batch of events (own priority first, then the others) and attaches their stored metadata.
    override fun apply(input: Any?): Any? {
        // This path needs first to be an EventStore and second an EventContext; any other pairing
        // throws ClassCastException.
        val store = first as EventStore
        val context = second as EventContext
        val database = input as SQLiteDatabase
        val config = store.config
        val events = store.loadEvents(database, context, config.loadBatchSize)
        // Tops up the batch from each other priority, in enum order, until loadBatchSize is
        // reached. For example, with a batch size of 100 and 70 loaded, the next priority may add
        // up to 30.
        for (priority in TaskPriority.values()) {
            if (priority != context.priority) {
                val remaining = config.loadBatchSize - events.size
                if (remaining <= 0) {
                    break
                }
                events.addAll(store.loadEvents(database, context.withPriority(priority), remaining))
            }
        }
        val metadata = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a literal id list, e.g. ids 4, 9 and 12 give "event_id IN (4,9,12)". The ids are
        // numbers, so no quoting is needed.
        val selection = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            selection.append(events[i].id)
            if (i < events.size - 1) {
                selection.append(',')
            }
        }
        selection.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Groups the metadata rows by event id, creating each set on first use.
                var entries = metadata[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadata[eventId] = entries
                }
                entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close()
        }
        // A list iterator lets each event be replaced in place, which keeps the load order.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val eventId = event.id
            // Events without metadata rows are left exactly as loaded.
            if (!metadata.containsKey(eventId)) {
                continue
            }
            val builder = event.event.toBuilder()
            for (entry in metadata[eventId]!!) {
                builder.addMetadata(entry.key, entry.value)
            }
            iterator.set(StoredEvent(eventId, event.context, builder.build()))
        }
        return events
    }

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: FutureCompleter): Any {
        val executor = first as Executor
        val block = second as () -> Any?
        val cancelled = AtomicBoolean(false)
        // The same flag is handed to the task below, so the listener on the future and the task
        // share one state.
        val cancelListener = FlagRunnable(cancelled, 1)
        val future = completer.future
        if (future != null) {
            // DirectExecutor runs the listener on whichever thread completes the future.
            future.addListener(cancelListener, DirectExecutor.INSTANCE)
        }
        executor.execute(CompleterTask(cancelled, completer, block))
        // The completer only needs this to return without throwing; the value itself is Unit.
        return Unit
    }

    override fun onProviderAvailable(provider: ComponentProvider) {
        val firstListener = first as ProviderListener
        val secondListener = second as ProviderListener
        // Both listeners receive the same provider, the first one before the second.
        firstListener.onProviderAvailable(provider)
        secondListener.onProviderAvailable(provider)
    }

    override fun onNativeAdLoaded(nativead: NativeAd?) {
        val nativeAdLoader = first as NativeAdLoader
        val nativeAdRequest = second as NativeAdRequest
        val activity = nativeAdLoader.activity
        // The request leaves the pending set before any branch, so it is removed whatever the
        // outcome.
        nativeAdLoader.pendingRequests.remove(nativeAdRequest)
        // A cancelled request or a finishing or destroyed activity gets no callback at all; the ad
        // is destroyed because nothing will show it.
        if (nativeAdRequest.cancelled || activity.isFinishing || activity.isDestroyed) {
            nativead?.destroy()
        } else if (!nativeAdLoader.canShowAds()) {
            nativead?.destroy()
            nativeAdRequest.fail(null)
        } else if (nativead == null) {
            nativeAdRequest.fail(null)
        } else {
            // Inflation errors are caught here; on failure the ad is destroyed and the error goes
            // to fail.
            Result.Companion.runCatching { NativeAdLoader.inflateAdView(nativeAdLoader, nativead, nativeAdRequest.layout) }.onSuccess { nativeadview ->
                nativeAdRequest.delivered = true
                // Maps the inflated view to its ad.
                nativeAdLoader.loadedAds[nativeadview] = nativead
                nativeAdRequest.onLoaded.invoke(nativeadview)
            }.onFailure { throwable ->
                nativead.destroy()
                nativeAdRequest.fail(throwable)
            }
        }
    }

    // Records each log source's count of events dropped for an invalid payload.
    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        val uploader = first as Uploader
        // One record per log source, with the map value widened to Long as the dropped count.
        for ((key, value) in second as HashMap<String, Int>) {
            val metricsStore = uploader.metricsStore
            val count = value.toLong()
            (metricsStore as EventStore).recordDroppedEvents(count, DropReason.INVALID_PAYLOD, key)
        }
        return null
    }
}

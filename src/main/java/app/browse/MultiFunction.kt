@file:Suppress("INVISIBLE_REFERENCE")

package app.browse

import android.content.Context
import app.create.FileType
import app.office.OfficeIntents
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.common.App
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine
import java.util.concurrent.CompletionException

/** One two-argument function object; [kind] selects which of several behaviours it runs. */
class MultiFunction : (Any?, Any?) -> Any? {
    val kind: Int
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * fileType is not stored; this always builds kind 0.
     */
    constructor(activity: MainActivity, fileType: FileType) : this(activity, 0)

    override fun invoke(o: Any?, o1: Any?): Any? {
        when (kind) {
            0 -> {
                val context: Context = target as MainActivity
                val document = o as String
                val kind = o1 as String
                val dockFolderTab = MainActivity.defaultTab
                App.logEvent("create_office_file")
                context.startActivity(OfficeIntents.createIntent(context, document, kind))
                return Unit
            }

            1 -> {
                // One step of a flow collector's context check, folded over the emitting
                // context: [target] is the context the flow is collected in, o the count so far,
                // o1 an element of the emitting context. An element the collector does not share
                // gives Int.MIN_VALUE; an emission from another job breaks the flow invariant,
                // unless that job is a scope (coroutineScope, withContext) nested in the collector's.
                val collectContext = target as CoroutineContext
                val count = o as Int
                val results = o1 as CoroutineContext.Element
                val collectElement = collectContext[results.key]
                if (results.key !== Job) {
                    return if (results !== collectElement) Int.MIN_VALUE else count + 1
                }
                val collectJob = collectElement as Job?
                var emitJob: Job? = results as Job
                while (emitJob !== collectJob && emitJob is ScopeCoroutine<*>) emitJob = emitJob.parent
                check(emitJob === collectJob) {
                    "Flow invariant is violated: emission from another coroutine is detected."
                }
                return if (collectJob == null) count else count + 1
            }

            2 -> {
                // A completed future's value (o) or failure (o1) passed on to the deferred; a
                // CompletionException gives its cause.
                val deferred = target as CompletableDeferred<Any?>
                val failure = o1 as Throwable?
                return if (failure == null) {
                    deferred.complete(o)
                } else {
                    deferred.completeExceptionally((failure as? CompletionException)?.cause ?: failure)
                }
            }

            3 -> {
                val count = target as CharArray
                val directions = o as CharSequence
                val kinds = o1 as Int
                val index = directions.indexOfAny(count, kinds, false)
                // A match is one char long, so the pair is (index, 1).
                return if (index >= 0) Pair(index, 1) else null
            }

            else -> {
                val delimiters = target as List<String>
                val sequence = o as CharSequence
                val startIndex = o1 as Int
                val docRange = if (delimiters.size == 1) {
                    val delimiter = delimiters.single()
                    val index = sequence.indexOf(delimiter, startIndex)
                    if (index >= 0) Pair(index, delimiter) else null
                } else {
                    // A negative start is clamped to 0 before the scan.
                    findAnyOf(delimiters, sequence, max(startIndex, 0))
                }
                // Returns (match position, matched length), or null when nothing matches.
                return if (docRange != null) Pair(docRange.first, docRange.second.length) else null
            }
        }
    }

    /**
     * Scans forward from start; at each position the first delimiter in list order that matches
     * wins, not the longest. An empty delimiter matches at start.
     */
    private fun findAnyOf(collection: List<String>, sequence: CharSequence, start: Int): Pair<Int, String>? {
        if (start > sequence.length) return null
        var index = start
        while(true) {
            // regionMatches returns false for a region past the end, so no bounds check is needed;
            // index may equal the length.
            val filename = collection.firstOrNull { sequence.regionMatches(index, it, 0, it.length) } ?:if (index < sequence.length) {
                index++
                continue
            } else {
                return null
            }
            return Pair(index, filename)
        }
    }
}

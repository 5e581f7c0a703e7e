/*
 * Serves as four unrelated callbacks in one class, reusing the constructor arguments for each
 * role: an editor task that replaces a page's active range, a native-ad load callback that updates
 * the shared AdCache, a window-insets listener that sizes an app bar, and an undo step that drops
 * the newest annotation record. Each callback casts payload to the type its role needs, so an
 * instance works only for the role it was built for. Depending on the role, mode and pageIndex
 * hold a page, a load generation, a padding, a height or an annotation order.
 */
package app.browse

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.editor.ThrowingTask
import app.jaldetro.engine.EngineCallback
import app.pdf.render.AnnotationEditor
import app.pdf.render.AnnotationSession
import app.history.EditRecord
import ads2.AdCache
import ads2.AdKey
import ads2.CachedAd
import ads2.NativeAdCallback
import com.bumptech.glide.d_2
import com.synedor.documentreader.wordoffice.MainActivity
import com.briteto.pdf.PdfCore
import com.briteto.pdf.edit.EzPdfEditorPage
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayDeque
import kotlinx.coroutines.tasks.a_2

/**
 * One object backing several small callbacks; what [mode], [pageIndex] and [payload]
 * hold depends on which callback the instance was created for.
 */
class MultiTask(val payload: Any?, val mode: Int, val pageIndex: Int) : OnApplyWindowInsetsListener, NativeAdCallback, EngineCallback, ThrowingTask {
    /**
     * Reorders the arguments so the IntArray lands in payload, which is where applyEdit reads it.
     */
    constructor(mode: Int, pageIndex: Int, activeRange: IntArray) : this(activeRange, mode, pageIndex)

    /**
     * Reorders the arguments in the same way for an AdKey; onNativeAdLoaded then compares mode
     * with the current cache generation.
     */
    constructor(mode: Int, payload: AdKey, pageIndex: Int) : this(payload, mode, pageIndex)

    /**
     * Hands mode, pageIndex and the range to the page unchanged; the page's answer is the result.
     */
    override fun applyEdit(page: EzPdfEditorPage): Boolean {
        val activeRange = payload as IntArray
        return page.replaceActiveRange(mode, pageIndex, activeRange)
    }

    /**
     * Handles a finished load for the key in payload. A stale generation discards the ad and does
     * nothing else. For a current one, a null ad records a failure time, a real ad is cached, and
     * the waiting callback gets pageIndex and the ad.
     */
    override fun onNativeAdLoaded(ad: NativeAd?) {
        val first = payload as AdKey
        val cache = AdCache.cache
        val timestamps = AdCache.timestamps
        val versions = AdCache.generation
        // An ad from an older load generation is thrown away.
        if (mode != versions) {
            if (ad != null) {
                ad.destroy()
                return
            }
            return
        }
        // The key leaves the loading set only for a current result.
        AdCache.loading.remove(first)
        if (ad == null) {
            timestamps[first] = System.currentTimeMillis()
        } else {
            timestamps.remove(first)
            // Putting an ad replaces any earlier one under the same key. The replaced ad is
            // destroyed, and a failure to destroy it is caught so that caching goes on.
            val displaySlot = cache.put(first, CachedAd(ad, System.currentTimeMillis()))
            if (displaySlot != null) {
                val nativeAd = displaySlot.nativeAd
                if (nativeAd != null) {
                    try {
                        nativeAd.destroy()
                    } catch (t: Throwable) {
                        d_2.createFailure(t)
                    }
                }
            }
            // Keep at most six cached ads, dropping the oldest first.
            while (cache.size > 6) {
                // Each pass removes the first entry in the cache's iteration order through the
                // iterator and destroys its ad.
                val iterator = cache.entries.iterator()
                val candidate = iterator.next()
                iterator.remove()
                try {
                    candidate.value.nativeAd.destroy()
                } catch (t: Throwable) {
                    d_2.createFailure(t)
                }
            }
        }
        // The callback is removed as it is read, so it runs at most once per stored registration.
        // With none registered, the result only updates the cache.
        val presenter = AdCache.callbacks.remove(first) as ((Int, NativeAd?) -> Any?)?
        if (presenter != null) {
            presenter.invoke(pageIndex, ad)
        }
    }

    /**
     * Sets the app bar height to pageIndex plus the taller of the status-bar and cutout top
     * insets; for example, 56 plus a 24 top inset gives 80. The status-bar inset ignores
     * visibility, so the height stays the same when the bar hides. The sides are padded by the
     * cutout insets plus mode.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val appBar = payload as View
        val dockFolderTab = MainActivity.defaultTab
        val ads2 = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        val constraintValid = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val columnWidths = maxOf(ads2.top, constraintValid.top)
        val idm = appBar.layoutParams
        idm.height = pageIndex + columnWidths
        appBar.layoutParams = idm
        val offset = constraintValid.left
        appBar.setPadding(offset + mode, columnWidths, constraintValid.right + mode, 0)
        return insets
    }

    // Drops the newest history record when it belongs to this page's annotation
    // and that annotation is no longer present in the document.
    override fun run(): Boolean {
        val future = payload as a_2
        val typeRadioButton = mode
        val append = pageIndex
        val bitmapScaleFactor = (future.b as AnnotationSession) as AnnotationEditor
        // Order zero is rejected before the lock is taken and checked again inside it.
        if (append == 0) {
            return false
        }
        val result = bitmapScaleFactor.annotationStore
        // The peek, the deletion and the stack changes all happen while holding the PdfCore
        // monitor, so they run as one step against other code that locks the same object.
        synchronized(result.pdfCore) {
            if (append == 0) {
                return false
            }
            val lineWidth = (result.undoStack as ArrayDeque<*>).peek() as EditRecord?
            if (lineWidth == null || lineWidth.kind != 1 || lineWidth.page != typeRadioButton || lineWidth.order != append) {
                return false
            }
            val annotationName = result.manager
            val error = annotationName.getAnnotationName(append)
            // If deletion by name fails or finds no name, the record is still dropped unless the
            // page's annotation list still holds that name, in which case the result is false.
            if (!(error != null && annotationName.deleteAnnotationByName(typeRadioButton, error))) {
                val opponent2 = result.manager.getAnnotationName(append)
                if (opponent2 != null) {
                    val check = (result.core as PdfCore).listAnnots(typeRadioButton)
                    if (check != null) {
                        for (next in check) {
                            if (next != null) {
                                if (opponent2 == next.name as String?) {
                                    return false
                                }
                            }
                        }
                    }
                }
            }
            (result.undoStack as ArrayDeque<*>).pop()
            // After the pop, the order leaves the authored set and the redo history is cleared.
            val pending2 = result.authored
            pending2.remove(append)
            result.clearRedo()
        }
        // Both caches drop the bitmap stored under the order value; this happens only on success
        // and outside the lock.
        bitmapScaleFactor.pageCache.removeBitmap(append)
        bitmapScaleFactor.thumbCache.removeBitmap(append)
        return true
    }
}

/*
 * Refreshes MainActivity's documents in two passes. The first is a quick scan through
 * LoadFilesCoroutine(0) on the IO dispatcher; the second is a reconcile through
 * FileResultCoroutine. FILES_REFRESHED is posted on the EventBus after the first pass, and again
 * only if the reconcile reports a change. The activity's list is replaced in place after each
 * pass, and the refresh spinner is updated each time.
 */
package app.browse

import android.content.Intent
import com.synedor.documentreader.wordoffice.MainActivity
import app.model.PdfList
import app.ads3.FileResultCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import docs.scan.FileRepository
import docs.scan.FileSystemReconcileResult
import org.greenrobot.eventbus.EventBus

/** Reloads the home screen's file list, optionally after a delay, then syncs it in the background. */
class RefreshFilesCoroutine(
    private val delayMillis: Long,
    private val activity: MainActivity,
    private val forceSync: Boolean
) {
    suspend fun run(scope: CoroutineScope) {
        val job = scope.coroutineContext[Job]
        if (delayMillis > 0L) {
            delay(delayMillis)
        }
        val list = withContext(Dispatchers.IO) { LoadFilesCoroutine(0).run() } as ArrayList<PdfList>
        activity.documents.apply { clear(); addAll(list) }
        activity.filesLoaded = true
        val layout = activity.binding.refreshLayout
        // The spinner stays on only when the list is empty and the repository's scan is not yet
        // complete. For example, an empty list with scanCompleted false keeps it spinning until
        // the second pass turns it off.
        var refreshing = true
        if (list.isEmpty()) {
            if (FileRepository.scanCompleted) {
                refreshing = false
            }
        } else {
            refreshing = false
        }
        layout.isRefreshing = refreshing
        EventBus.getDefault().post(Intent("FILES_REFRESHED"))
        val result = withContext(Dispatchers.IO) {
            FileResultCoroutine(forceSync, activity, job, null, 1).invoke(this)
        } as FileSystemReconcileResult
        activity.documents.apply { clear(); addAll(FileRepository.allFiles) }
        activity.binding.refreshLayout.isRefreshing = false
        if (result.changed) {
            EventBus.getDefault().post(Intent("FILES_REFRESHED"))
        }
    }
}

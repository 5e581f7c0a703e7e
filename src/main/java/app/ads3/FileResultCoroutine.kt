/*
 * Runs one of two suspend actions chosen by mode. Mode 0 hands a saved signature file back to
 * PDFSignatureActivity, or shows an error toast. Any other mode reconciles the document index
 * against storage while holding DocumentIndex.lock. It updates the shared isReady, isPending and
 * isReconciling flags, plus two keys in the "document_filesystem_index" preferences, and returns a
 * FileSystemReconcileResult.
 */
package app.ads3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.tasks.DispatchTask
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.briteto.PDFSignatureActivity
import com.sysafen.ezteditor.ActionDispatcher
import docs.scan.DocumentIndex
import docs.scan.FileSystemReconcileResult
import docs.scan.StorageScanner
import app.files2.AppUtils
import java.io.File
import java.util.HashSet
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The meanings of flag, first and second depend on mode: in mode 0 flag marks a successful save,
 * and in any other mode it forces a reconcile.
 */
class FileResultCoroutine(
    val flag: Boolean,
    val first: Any?,
    val second: Any?,
    continuation: Continuation<Any?>?,
    val mode: Int
): suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when(mode){
            0 -> {
                val activity = second as PDFSignatureActivity
                // On success the absolute path goes back under "path_extra" with RESULT_OK and the
                // activity closes; on failure the activity stays open and only a toast is shown.
                if(flag){
                    val intent = Intent().apply {
                        putExtra("path_extra", (first as File).absolutePath)
                    }
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }else{
                    Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            else -> {

                val lock = DocumentIndex.lock
                val force = flag
                val mainActivity = first as MainActivity
                val job = second as Job
                val dispatcher = ActionDispatcher(4, mainActivity, job)
                val callback = DispatchTask(7, job, mainActivity)
                // The whole scan runs while the lock is held, so a concurrent call blocks until
                // the current one returns.
                synchronized(lock) {
                    val ctx = App.instance!!
                    // Without permission the index is marked ready and the in-memory pending flag
                    // is cleared, but the stored "reconcile_pending" is left as it was.
                    if (!AppUtils.hasStoragePermission(ctx)) {
                        DocumentIndex.isReady = true
                        DocumentIndex.isPending = false
                        return@synchronized FileSystemReconcileResult(
                            discoveredUnindexed = 0,
                            changed = false,
                            completed = true,
                            durationMs = 0L
                        )
                    }
                    val prefs = ctx.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE)
                    val now = System.currentTimeMillis()
                    // lastRecon defaults to 0, and the check below needs it to be above 0, so the
                    // first run always scans. For example, with the last run at t, a call at
                    // t+120000 is skipped and one at t+300000 runs.
                    val lastRecon = prefs.getLong("last_reconcile", 0L)
                    // The stored flag carries a cancelled scan across process restarts, so the
                    // next call scans regardless of the time window.
                    val hasBacklog = DocumentIndex.isPending || prefs.getBoolean("reconcile_pending", false)
                    // a full reconcile runs at most every five minutes unless forced or pending
                    if (!force && !hasBacklog && lastRecon > 0L && now - lastRecon < 300000L) {
                        DocumentIndex.isReady = true
                        return@synchronized FileSystemReconcileResult(
                            discoveredUnindexed = 0,
                            changed = false,
                            completed = true,
                            durationMs = 0L
                        )
                    }
                    // isReconciling is set before the try, so the finally clears it on every exit
                    // from the try, including the early return for a cancelled scan.
                    DocumentIndex.isReconciling = true
                    DocumentIndex.isReady = false
                    return@synchronized try {
                        val documentRootKeys = HashSet<String>()
                        // documentRootKeys starts empty, is handed to the scan's TaskCallback, and
                        // is read only after the scan, to build rootUnindexed.
                        val scan = StorageScanner.scanFiles(ctx,
                            kotlinx.coroutines.tasks.TaskCallback(documentRootKeys, callback, dispatcher, 1
                            ),  callback
                        )
                        if (!scan.completed) {
                            DocumentIndex.isPending = true
                            // A cancelled scan persists the pending flag and leaves last_reconcile
                            // unchanged.
                            prefs.edit().putBoolean("reconcile_pending", true).apply()
                            Log.i("ContentValues", "Filesystem reconcile cancelled after ${scan.durationMs} ms (${scan.dirCount} dirs)")
                            return@synchronized FileSystemReconcileResult(
                                discoveredUnindexed = 0,
                                changed = false,
                                completed = false,
                                durationMs = scan.durationMs
                            )
                        }
                        // Example: the scan finds a, b and c, and indexedKeys holds a, so
                        // unindexed is b and c.
                        val unindexed = scan.files.filter { file ->
                            !DocumentIndex.indexedKeys.contains(StorageScanner.keyOf(file))
                        }
                        AppUtils.saveUnindexedPaths(ArrayList(unindexed))
                        val linked = AppUtils.updateRecentFiles(scan.files)
                        prefs.edit()
                            .putLong("last_reconcile", now)
                            .putBoolean("reconcile_pending", false)
                            .apply()
                        // Example: if b's key is in documentRootKeys, only c is passed to
                        // scanMediaFiles.
                        val rootUnindexed = unindexed.filter { file ->
                            !documentRootKeys.contains(StorageScanner.keyOf(file))
                        }
                        AppUtils.scanMediaFiles(rootUnindexed)
                        DocumentIndex.isReady = true
                        DocumentIndex.isPending = false
                        Log.i(
                            "ContentValues",
                            "Filesystem reconcile: ${scan.files.size} documents, ${unindexed.size} unindexed, ${scan.dirCount} dirs, ${scan.durationMs} ms"
                        )
                        FileSystemReconcileResult(
                            discoveredUnindexed = unindexed.size,
                            changed = linked,
                            completed = true,
                            durationMs = scan.durationMs
                        )
                    } catch (t: Throwable) {
                        // A thrown error still returns completed = true with zero counts and clears
                        // pending; the stored time is not updated.
                        Log.e("ContentValues", "Filesystem reconciliation failed", t)
                        DocumentIndex.isReady = true
                        DocumentIndex.isPending = false
                        prefs.edit().putBoolean("reconcile_pending", false).apply()
                        FileSystemReconcileResult(
                            discoveredUnindexed = 0,
                            changed = false,
                            completed = true,
                            durationMs = 0L
                        )
                    } finally {
                        DocumentIndex.isReconciling = false
                    }
                }
            }
        }
    }
}

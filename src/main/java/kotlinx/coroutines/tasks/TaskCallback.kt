/*
 * Acts as a one-argument function whose behaviour is chosen by classId, with the three constructor
 * slots holding different objects in each role. In role 0 it bridges a finished coroutine Deferred
 * to a Play services task, either cancelling a CancellationTokenSource or setting the result or
 * exception on a TaskCompletionSource. In the other role it takes a ScanResult and adds the
 * normalized paths of unindexed documents to a shared HashSet. It then keeps a pruned list of
 * unindexed file paths in shared preferences, refreshes recent files and media, logs a summary,
 * and may send a FileSystemReconcileResult to the ActionDispatcher. The casts hold only when the
 * caller fills the three slots to match the role.
 */
package kotlinx.coroutines.tasks

import android.content.Context
import android.util.Log
import app.files2.AppUtils
import app.tasks.DispatchTask
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.sysafen.ezteditor.ActionDispatcher
import docs.scan.DocumentIndex
import docs.scan.DocumentFileTypes
import docs.scan.FileSystemReconcileResult
import docs.scan.ScanResult
import docs.scan.StorageScanner
import com.google.android.gms.tasks.RuntimeExecutionException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import java.util.concurrent.CancellationException
import java.io.File

/**
 * Single-argument callback shared by two uses: [classId] 0 completes a task from a finished
 * deferred, any other value records the outcome of a priority reconcile scan.
 */
class TaskCallback(
    val source: Any?,
    val deferred: Any?,
    val completionSource: Any?,
    val classId: Int
) : Function1<Any?, Any?> {
    /**
     * Always returns Unit. Any outcome travels through the task source, the shared set,
     * preferences or the dispatcher.
     */
    override fun invoke(obj: Any?): Any? {
        when (this.classId) {
            0 -> {
                // The deferred's completion handler: obj is the cause it completed with, null on
                // success. A cancelled deferred cancels the task; otherwise its value or error
                // completes the task source.
                val deferred = this.deferred as Deferred<*>
                @Suppress("UNCHECKED_CAST")
                val taskSource = this.completionSource as TaskCompletionSource<Any?>
                // Cancellation returns before the task source is touched, so only the token source
                // is acted on in that case.
                if (obj is CancellationException) {
                    (this.source as CancellationTokenSource).cancel()
                    return Unit
                }
                @OptIn(ExperimentalCoroutinesApi::class)
                val error = deferred.getCompletionExceptionOrNull()
                if (error == null) {
                    @OptIn(ExperimentalCoroutinesApi::class)
                    taskSource.setResult(deferred.getCompleted())
                } else {
                    // setException takes an Exception, so a Throwable that is not one, such as an
                    // Error, is wrapped in RuntimeExecutionException.
                    taskSource.setException(error as? Exception ?: RuntimeExecutionException(error))
                }
                return Unit
            }
            else -> {
                // The caller's set is mutated: every unindexed normalized path is added, whether
                // or not preferences are written.
                val processed = this.source as HashSet<String>
                val task = this.deferred as DispatchTask
                val dispatch = this.completionSource as ActionDispatcher
                val priorityReconcileResult = obj as ScanResult
                val documents = priorityReconcileResult.files
                val unindexed = mutableListOf<File>()
                // A document counts as unindexed when its normalized path is absent from
                // DocumentIndex.indexedPaths.
                documents.forEach { document ->
                    if (!DocumentIndex.indexedPaths.contains(StorageScanner.normalizedPath(document))) {
                        unindexed.add(document)
                    }
                }
                val names = StorageScanner.commonDirectoryNames
                val normalizedPaths = ArrayList<String>(unindexed.size)
                unindexed.forEach { item ->
                    normalizedPaths.add(StorageScanner.normalizedPath(item))
                }
                processed.addAll(normalizedPaths)
                val indexStore = DocumentIndex.appUtils
                // Saved preferences change only on a pass that finds at least one unindexed
                // document; otherwise earlier entries stay as they were.
                if (unindexed.isNotEmpty()) {
                    val preferences = App.instance.getSharedPreferences(
                        "document_filesystem_index",
                        Context.MODE_PRIVATE
                    )
                    val savedPaths: Set<String> =
                        preferences.getStringSet("unindexed_paths", emptySet()) ?: emptySet()
                    val savedFiles = ArrayList<File>(savedPaths.size)
                    savedPaths.forEach { item ->
                        savedFiles.add(File(item))
                    }
                    // New files come first and saved ones after. The LinkedHashSet below drops
                    // duplicate absolute paths and keeps that order.
                    val merged = unindexed + savedFiles
                    val filteredFiles = mutableListOf<File>()
                    merged.forEach { element ->
                        if (element.isFile() && DocumentFileTypes.isKnownExtension(element.getName())) {
                            filteredFiles.add(element)
                        }
                    }
                    val mutableSet = LinkedHashSet<String>()
                    filteredFiles.forEach { item2 ->
                        mutableSet.add(item2.getAbsolutePath())
                    }
                    // apply writes asynchronously. The stored set holds absolute paths, not the
                    // normalized form that was added to processed.
                    preferences.edit().putStringSet("unindexed_paths", mutableSet).apply()
                }
                val refreshResult = DocumentIndex.appUtils
                // Runs for every scan result, whether or not anything was unindexed, and its
                // Boolean gates the dispatch below.
                val updateResult = AppUtils.updateRecentFiles(documents)
                // Receives only the unindexed files, which may be an empty list.
                AppUtils.scanMediaFiles(unindexed)
                val logMessage = "Priority reconcile: ${documents.size} documents, ${unindexed.size} unindexed, " +
                    "${priorityReconcileResult.durationMs} ms"
                Log.i("ContentValues", logMessage)
                if (updateResult) {
                    // A result is dispatched only when both the recent-files update and the task
                    // return true. It carries the unindexed count, the scan duration and a copy of
                    // the index snapshot.
                    if (task.invoke() as Boolean) {
                        // The snapshot is copied at dispatch time, so later changes to
                        // DocumentIndex.snapshot do not reach the result.
                        val snapshot = ArrayList(DocumentIndex.snapshot)
                        dispatch.invoke(
                            FileSystemReconcileResult(
                                true,
                                true,
                                unindexed.size,
                                priorityReconcileResult.durationMs,
                                snapshot
                            )
                        )
                    }
                }
            }
        }
        return Unit
    }
}

/*
 * Enqueues a one-time background job whose doWorkInner calls Clouds.get().syncronizeGet().
 */
package com.pelnobex.work

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkerParameters
import com.pelnobex.pdf.info.Clouds
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class SyncDropboxWorker(context: Context, workerParams: WorkerParameters) : MessageWorker(context, workerParams) {

    companion object {
        @JvmStatic
        fun run(ctx: Context) {
            val request = OneTimeWorkRequest.Builder(SyncDropboxWorker::class.java).build()
            // KEEP under the unique name "search" drops this request while earlier work of that
            // name is still unfinished.
            WorkManager.getInstance(ctx).enqueueUniqueWork("search", ExistingWorkPolicy.KEEP, request)
        }
    }

    override fun doWorkInner() {
        Clouds.get().syncronizeGet();
    }
}

package com.pelnobex.work

import android.content.Context
import androidx.work.WorkerParameters
import com.pelnobex.pdf.info.Clouds
import workbuilder.WorkRequestBuilder
import workcore.WorkScheduler

class SyncDropboxWorker(context: Context, workerParams: WorkerParameters) : MessageWorker(context, workerParams) {

    companion object {
        @JvmStatic
        fun run(ctx: Context) {
            val request = WorkRequestBuilder(SyncDropboxWorker::class.java).build()
            // Enqueued under the unique name "search", so it shares one slot with any other work
            // enqueued under that name.
            WorkScheduler.getInstance(ctx).enqueueUniqueWork("search", 2, request)
        }
    }

    override fun doWorkInner() {
        Clouds.get().syncronizeGet();
    }
}

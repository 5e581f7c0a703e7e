/*
 * Runs document conversions one at a time through WorkManager, keeping each one as a ConvertSpec
 * row in a Room table. scheduleConvertSpec inserts a row and calls scheduleWorker. scheduleWorker
 * starts work only when no conversion-tagged work is running or enqueued, and it always takes the
 * oldest ENQUEUED row. A forever-observer on that work copies progress and state back into the row
 * and records the output file on success. On any finished state it detaches and calls
 * scheduleWorker again, so queued rows drain in order.
 */
package com.synedor.documentreader.wordoffice.convert.task

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import androidx.annotation.NonNull
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.convert.room.ConvertDatabase
import com.synedor.documentreader.wordoffice.convert.room.dao.ConvertSpecDao
import com.synedor.documentreader.wordoffice.convert.room.entity.ConvertSpec
import com.synedor.documentreader.wordoffice.convert.task.utils.ConvertUtils
import app.widget.ViewDragUtils
import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ExecutionException

class ConvertManager private constructor() {
    private val context: Context
        get() = App.instance

    /**
     * App.instance must already be set when getInstance is first called, because this initializer
     * and the init block read context during construction.
     */
    private val mWorkManager: WorkManager = WorkManager.getInstance(context)
    private val mConvertSpecDao: ConvertSpecDao

    init {
        val db = ConvertDatabase.getInstance(context)
        mConvertSpecDao = db.convertSpecDao()
    }

    /**
     * Blocks the calling thread on get() until WorkManager answers. Returns true only if some
     * CONVERT_TAG work is RUNNING or ENQUEUED; a null or empty list, or an interrupted or failed
     * query, counts as not running.
     */
    private fun isWorkerRunning(): Boolean {
        try {
            val workQuery = WorkQuery.Builder.fromTags(Collections.singletonList(CONVERT_TAG))
                .addStates(Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED))
                .build()
            val workInfos = mWorkManager.getWorkInfos(workQuery)
                .get()
            if (workInfos == null || workInfos.isEmpty()) return false
        } catch (ignored: ExecutionException) {
            return false
        } catch (ignored: InterruptedException) {
            return false
        }
        return true
    }

    private fun scheduleWorker() {
        // If a conversion is in flight this returns at once; that work's observer calls
        // scheduleWorker again when it finishes, which then picks up rows inserted meanwhile.
        if (isWorkerRunning()) return
        val convertSpec = mConvertSpecDao.findOldestByState(WorkInfo.State.ENQUEUED)
        // No queued row, or a row without a convertType, leaves nothing scheduled.
        if (convertSpec?.convertType == null)
            return

        // Conversions that cannot run offline need a network connection
        var networkType = NetworkType.NOT_REQUIRED
        if (!convertSpec.isOfflineSupported) {
            networkType = NetworkType.CONNECTED
        }
        // The tag must equal CONVERT_TAG so isWorkerRunning can see this work.
        val work = OneTimeWorkRequestBuilder<ConvertWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(networkType)
                    .build()
            )
            .setInputData(ConvertWorker.newInputData(convertSpec))
            .addTag(CONVERT_TAG)
            .build()
        mWorkManager.enqueue(work)
        val workInfoLiveData = mWorkManager.getWorkInfoByIdLiveData(work.id)
        workInfoLiveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(value: WorkInfo?) {
                val workInfo = value ?: return
                val state = workInfo.state
                try {
                    // Only the exact values 0, 20, 40, 60 and 80 are copied; a missing key reads
                    // as -1, and that or any other value, e.g. 50, keeps the stored progress. The
                    // row is updated on every change either way.
                    when (workInfo.progress.getInt("progress", -1)) {
                        0 -> convertSpec.progress = 0
                        20 -> convertSpec.progress = 20
                        40 -> convertSpec.progress = 40
                        60 -> convertSpec.progress = 60
                        80 -> convertSpec.progress = 80
                        else -> {}
                    }
                    mConvertSpecDao.update(convertSpec)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (state == WorkInfo.State.SUCCEEDED) {
                    App.logEvent("convert_success")
                    // The output URI supplies only the file name. For example, report.pdf becomes
                    // report.pdf inside the All Document Reader folder under public Downloads.
                    val uri = Uri.parse(workInfo.outputData.getString("_uri"))

                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "All Document Reader")
                    val name = ConvertUtils.getFileNameFromUri(context, uri)
                    val file = File(dir, name)

                    // Path and name are stored only when the scan callback runs, possibly after
                    // the state update below; the same convertSpec object is written each time, so
                    // each update carries every field set so far.
                    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null) { _, _ ->
                        convertSpec.pathConverted = file.absolutePath
                        convertSpec.fileNameOutPut = name
                        mConvertSpecDao.update(convertSpec)
                        ViewDragUtils.savePreferenceBoolean(App.instance, "converted", true)
                    }
                }
                // State is saved before scheduleWorker so this row is no longer ENQUEUED;
                // otherwise findOldestByState would return the same row again.
                if (state != convertSpec.state) {
                    convertSpec.state = state
                    mConvertSpecDao.update(convertSpec)
                    if (state.isFinished) {
                        workInfoLiveData.removeObserver(this)
                        scheduleWorker()
                    }
                }
            }
        })
    }

    /**
     * This cancels all work in the app's WorkManager, not only conversions. Specs still waiting
     * are marked cancelled first, so the observer of the cancelled work finds none to start next.
     */
    fun cancelWork() {
        try {
            while (true) {
                // Re-queries on each pass; every row returned is moved out of ENQUEUED, so the
                // loop ends once none remain.
                val queued = mConvertSpecDao.findOldestByState(WorkInfo.State.ENQUEUED) ?: break
                queued.state = WorkInfo.State.CANCELLED
                mConvertSpecDao.update(queued)
            }
            WorkManager.getInstance(context).cancelAllWork()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun findConvertSpec(tag: String): ConvertSpec? {
        return mConvertSpecDao.findByUuid(tag)
    }

    fun getConvertSpecs(): LiveData<MutableList<ConvertSpec>?> {
        return mConvertSpecDao.allConvert
    }

    fun scheduleConvertSpec(@NonNull uri: Uri, @NonNull convertType: ConvertType, name: String?) {
        // Uses the default timeout, 30 * 60 * 1000 = 1,800,000 ms.
        scheduleConvertSpec(uri, convertType, CONVERT_TIMEOUT, name)
    }

    fun scheduleConvertSpec(
        @NonNull uri: Uri,
        @NonNull convertType: ConvertType,
        timeout: Long,
        name: String?
    ) {
        val convertSpec = ConvertSpec(uri.toString(), convertType, timeout, name)
        // The row is in the table before scheduleWorker looks for the oldest queued one.
        mConvertSpecDao.insert(convertSpec)
        scheduleWorker()
    }

    companion object {
        private const val CONVERT_TIMEOUT = 30 * 60 * 1000L // 30 Minutes
        private const val CONVERT_TAG = "convert-worker"
        /**
         * Created on the first getInstance call and reused by every later call.
         */
        private var sInstance: ConvertManager? = null

        @JvmStatic
        fun getInstance(): ConvertManager {
            if (sInstance == null) {
                sInstance = ConvertManager()
            }
            return sInstance!!
        }
    }
}

/*
 * Holds the application context, runs the app's one-time startup, clears caches under memory
 * pressure and opens a document file in a chosen reading mode. init must run before anything reads
 * context, because context is a lateinit property and init passes it to each helper it starts.
 * Each open call first drops an empty path, a missing file or a directory. It then writes the
 * mode's number into AppSP.readingMode and hands the file to an ExtUtils show call.
 */
package com.pelnobex

import app.task2.DialogBuilder
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.pelnobex.android.utils.Dips
import com.pelnobex.android.utils.LOG
import com.pelnobex.ext.CacheZipUtils
import com.pelnobex.hypen.HypenUtils
import com.pelnobex.model.AppSP
import com.pelnobex.pdf.info.AppsConfig
import com.pelnobex.pdf.info.ExtUtils
import com.pelnobex.pdf.info.IMG
import com.pelnobex.pdf.info.Prefs
import com.pelnobex.pdf.info.TintUtil
import com.pelnobex.tts.TTSNotification
import java.io.File

object Ebook {
    /**
     * Set by init; reading it before init has run throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    fun init(context: Application) {
        this.context = context
        // WorkManager can be initialized only once per process, so this DEBUG-level configuration
        // is applied only when nothing has initialized it yet.
        if (!WorkManager.isInitialized()) {
            val configuration = Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .build()
            WorkManager.initialize(context, configuration)
        }
        // AppsConfig and Dips are started before the logging below, which reads
        // AppsConfig.IS_TEST_DEVICE and the Dips screen sizes.
        AppsConfig.init(context)
        Dips.init(context)
        Prefs.get().init(context)

        LOG.d("AppsConfig.IS_TEST_DEVICE", AppsConfig.IS_TEST_DEVICE)
        val model = Build.MODEL
        Log.d("Build", "Build.MODEL :$model")
        val device = Build.DEVICE
        Log.d("Build", "Build.DEVICE:$device")

        TTSNotification.initChannels(context)
        CacheZipUtils.init(context)
        IMG.init(context)

        LOG.d("Build", "Build.MANUFACTURER", Build.MANUFACTURER)
        LOG.d("Build", "Build.PRODUCT", Build.PRODUCT)
        LOG.d("Build", "Build.DEVICE", device)
        LOG.d("Build", "Build.BRAND", Build.BRAND)
        LOG.d("Build", "Build.MODEL", model)
        LOG.d("Build", "Build.VERSION.SDK_INT", Build.VERSION.SDK_INT)
        LOG.d("Build", "Build.screenWidth", Dips.screenWidthDP(), Dips.screenWidth())
        LOG.d("Build.Context", "Context.getFilesDir()", context.getFilesDir())
        LOG.d("Build.Context", "Context.getCacheDir()", context.getCacheDir())
        LOG.d("Build.Context", "Context.getExternalCacheDir", context.externalCacheDir)
        LOG.d(
            "Build.Context",
            "Context.getExternalFilesDir(null)",
            context.getExternalFilesDir(null)
        )
        LOG.d(
            "Build.Context",
            "Environment.getExternalStorageDirectory()",
            Environment.getExternalStorageDirectory()
        )
        LOG.d("Build.Height", Dips.screenHeight())

    }

    /**
     * Logs the throwable, brings the launcher home screen forward in a new, cleared task, and then
     * ends the process with status 0.
     */
    private fun onUncaughtException(application: Application, t: Thread, e: Throwable) {

        LOG.uncaughtException(e)

        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        application.startActivity(intent)
        System.exit(0)
    }

    fun onLowMemory() {
        LOG.d("AppState save onLowMemory")
        IMG.clearMemoryCache()
        TintUtil.clean()
        HypenUtils.cache.clear()
    }

    fun onTrimMemory(level: Int) {
        LOG.d("onTrimMemory", level)
    }

    /**
     * BOOK stores readingMode 2, SCROLL stores 1 and MUSICIAN stores 3; for example, Mode.SCROLL
     * writes 1 before the file is shown. An empty path, a missing file or a directory returns
     * without changing the mode.
     */
    fun openFile(context: Context, file: String, mode: Mode) {
        if (file.isEmpty()) {
            return
        }
        val f = File(file)
        if (f.exists() && !f.isDirectory) {
            when (mode) {
                Mode.BOOK -> AppSP.get().readingMode = 2
                Mode.SCROLL -> AppSP.get().readingMode = 1
                Mode.MUSICIAN -> AppSP.get().readingMode = 3
            }

            ExtUtils.showDocumentWithoutDialog(context, f, null)
        }

    }

    /**
     * Uses the same checks and mode mapping as openFile, but hands cls to the handle variant of
     * the show call.
     */
    @JvmStatic
    fun openHandleFile(context: Context, file: String, mode: Mode, cls: Class<*>?) {
        if (file.isEmpty()) {
            return
        }
        val f = File(file)
        if (f.exists() && !f.isDirectory) {
            when (mode) {
                Mode.BOOK -> AppSP.get().readingMode = 2
                Mode.SCROLL -> AppSP.get().readingMode = 1
                Mode.MUSICIAN -> AppSP.get().readingMode = 3
            }

            ExtUtils.showHandleDocumentWithoutDialog(context, f, null, cls)
        }

    }

    /**
     * Unlike the other two entry points, this one checks AppsConfig.isAvailable first. When it is
     * false, it shows a Not supported dialog and opens nothing, even for a valid path.
     */
    @JvmStatic
    fun openFile(context: Context, file: String, mode: Mode, cls: Class<*>?) {
        if (!AppsConfig.isAvailable) {
            DialogBuilder(context)
                .setTitle("Not supported")
                .withDefaults()
                .setPositiveText("OK")
                .show()
            return
        }
        if (file.isEmpty()) {
            return
        }
        val f = File(file)
        if (f.exists() && !f.isDirectory) {
            when (mode) {
                Mode.BOOK -> AppSP.get().readingMode = 2
                Mode.SCROLL -> AppSP.get().readingMode = 1
                Mode.MUSICIAN -> AppSP.get().readingMode = 3
            }

            ExtUtils.showDocumentWithoutDialog(context, f, null, cls)
        }

    }

    /**
     * The order of these constants does not decide the stored number, because each open call maps
     * every constant to its readingMode value explicitly.
     */
    enum class Mode {
        BOOK, SCROLL, MUSICIAN
    }
}

/*
 * Routes many different platform, library and app callbacks through one class, CallbackDispatcher,
 * that implements all of their interfaces. Each instance captures two values, first and second,
 * when it is built. The multi-branch callbacks (purchase acknowledgement, component creation, page
 * edits, sheet dismissal and task continuation) use kind to pick a branch. That branch casts first
 * and second to the types it expects. The single-branch callbacks ignore kind and assume their own
 * types, so a dispatcher only works when it is registered for the callback that matches the values
 * it captured.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.os.IInterface
import android.os.Parcel
import android.os.Trace
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.FileProvider
import androidx.work.multiprocess.RemoteListenableDelegatingWorker
import androidx.work.multiprocess.parcelable.ParcelableRemoteWorkRequest
import app.analytics2.AnalyticsLogger
import app.editor.DeferredEditTask
import app.editor.Result
import app.editor.ResultCallback
import app.editor.TextEditContext
import app.pdf.render.AnnotationUtils
import app.pdf.render.AnnotationEditor
import app.pdf.render.FileReadyListener
import app.pdf.render.PageLayout
import app.pdf.render.PdfPageView
import app.util4.AppUtils
import app.task.TaskKey
import app.util3.Snapshot as BillingResponse
import app.util3.Purchase as PurchaseData
import chrome.DismissListener
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.impl.h5_2
import com.applovin.mediation.ads.MaxAppOpenAd
import com.synedor.documentreader.wordoffice.PremiumActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.SplashActivity
import com.synedor.documentreader.wordoffice.MainActivity
import app.navigation.MainNavigationListener
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.iap.PremiumV2Activity
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.briteto.pdf.PdfCore
import com.briteto.pdf.edit.EzPdfEditorPage
import com.briteto.pdf.viewer.DocumentActivity
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.FirebaseCommonRegistrar
import com.sysafen.ezteditor.pdfengine.PdfEngineLauncher
import components.ComponentContainer
import platform.ValueCallback
import platforminfo.SupportKey
import session.AppSession
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ExecutorService

/**
 * Shared callback implementation; [kind] selects which captured operation runs
 * with the captured [first] and [second] values.
 */
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : DismissListener,
    app.util3.AcknowledgeListener,
    com.google.ads.mediation.applovin.e_2,
    OnCompleteListener<Any?>,
    Continuation<Any?, Any?>,
    handlers.ResponseHandler,
    components.ComponentFactory,
    OnPaidEventListener,
    SuccessContinuation<Any?, Any?>,
    app.jaldetro.engine.PageEdit,
    remotework.RemoteCallback,
    FileReadyListener,
    ResultCallback,
    app.task.BlockingTask,
    com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection<Any?>,
    NavigationBarView.OnItemSelectedListener {

    /**
     * Kind 9: the home screen's bottom navigation ([first] is MainActivity, [second] its Bundle).
     * The tabs' actions are in MainNavigationListener, which answers as the navigation menu's
     * callback does: false for a handled tab, so the negation tells the view to select it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // kind is not checked here. Any dispatcher set as an item-selected listener must carry a
        // MainActivity in first, or this cast throws ClassCastException before the menu is
        // reached.
        val menu = (first as MainActivity).binding.bottomNav.menu as MenuBuilder
        return !MainNavigationListener(this).onMenuItemSelected(menu, item)
    }

    /**
     * Used by then kind 15 to record how a config fetch ended in the metadata preferences, holding
     * metadata.lock. A success writes status -1 plus the captured fetch time, a throttled failure
     * writes 2, and any other failure writes 1. A failed task whose exception is null writes
     * nothing. The same task is always returned, so the chain keeps its result or failure.
     */
    private fun recordFetchStatus(task: Task<Any?>): Any {
        val manager = first as remoteconfig.ConfigManager
        val fetchTime = second as Date
        if (task.isSuccessful) {
            val metadata = manager.metadata
            synchronized(metadata.lock) {
                // Status and time go through one editor so they are stored together. For a fetch
                // stamped at 5000 ms this writes status -1 and time 5000. apply() persists
                // asynchronously, so the method does not wait for the disk.
                metadata.prefs.edit().putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
                return task
            }
        }
        // A task that is neither successful nor carrying an exception, as a cancelled task can be,
        // leaves the stored status unchanged.
        val exception = task.exception ?: return task
        // Throttling keeps its own code 2, so it stays apart from the generic failure code 1.
        // Neither failure code updates the stored fetch time.
        if (exception is configerrors.FetchThrottledException) {
            val metadata = manager.metadata
            synchronized(metadata.lock) {
                metadata.prefs.edit().putInt("last_fetch_status", 2).apply()
                return task
            }
        }
        val metadata = manager.metadata
        synchronized(metadata.lock) {
            metadata.prefs.edit().putInt("last_fetch_status", 1).apply()
            return task
        }
    }

    @Override
    override fun onPurchaseAcknowledged(response: BillingResponse) {
        when (kind) {
            10 -> {
                val activity = first as PremiumActivity
                val purchase = second as PurchaseData
                if (response.responseCode == 0) {
                    try {
                        // For each product whose id matches one of the purchase's ids, ignoring
                        // case, this takes the first offer whose first pricing phase costs more
                        // than zero. It saves the purchase token and logs a trial. Each break
                        // leaves only the offer loop, so several matching products or ids can each
                        // save and log again.
                        for (product in activity.productIds as ArrayList<app.util3.BillingProduct>) {
                            for (productId in purchase.productIds()) {
                                if (product.productId.equals(productId, ignoreCase = true)) {
                                    val offers = product.offers
                                    if (offers != null) {
                                        for (offer in offers) {
                                            Log.e("xxx", "onPricesUpdated: " + offer)
                                            val phases = offer.pricingPhases.phases
                                            // phases[0] needs at least one phase. An empty list
                                            // throws here, and the catch below absorbs it. That
                                            // ends the price logging but not the premium grant
                                            // that follows.
                                            if (phases[0].priceAmount > 0L) {
                                                val price = phases[0].priceAmount.toFloat()
                                                val currency = phases[0].currencyCode
                                                AppSession.prefs().setPurchaseToken(purchase.purchaseToken)
                                                // Only the ids monthly_trial and yearly_trial are
                                                // logged. A priced offer under any other id still
                                                // stores the token, then the break after the if
                                                // blocks ends its offer loop without logging.
                                                if (productId.equals("monthly_trial", ignoreCase = true)) {
                                                    // The price reaches the log as float text. A
                                                    // priceAmount of 4990000 becomes the string
                                                    // "4990000.0", with the currency code passed
                                                    // separately.
                                                    AnalyticsLogger.logIapTrial("monthly_trial", "" + price, currency)
                                                    break
                                                }
                                                if (productId.equals("yearly_trial", ignoreCase = true)) {
                                                    AnalyticsLogger.logIapTrial("yearly_trial", "" + price, currency)
                                                }
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.logEvent("premium_ok")
                    // Premium state 1 is set before SplashActivity starts. finishAffinity() then
                    // closes every activity of this task, so the app restarts from the splash
                    // screen with premium applied.
                    activity.paywallHelper.setPremiumState(1)
                    activity.startActivity(Intent(activity, SplashActivity::class.java))
                    activity.finishAffinity()
                }
            }
            // Same flow as kind 10, except that every priced offer is logged as yearly_trial
            // whatever the product id. Billing is reached through isBilling, and when that is null
            // the state is not set but the restart still happens.
            24 -> {
                val activity = first as PremiumV2Activity
                val purchase = second as PurchaseData
                if (response.responseCode == 0) {
                    try {
                        for (product in activity.items) {
                            for (productId in purchase.productIds()) {
                                if (product.productId.equals(productId, ignoreCase = true)) {
                                    val offers = product.offers
                                    if (offers != null) {
                                        for (offer in offers) {
                                            val phases = offer.pricingPhases.phases
                                            if (phases[0].priceAmount > 0L) {
                                                val price = phases[0].priceAmount.toFloat()
                                                val currency = phases[0].currencyCode
                                                AppSession.prefs().setPurchaseToken(purchase.purchaseToken)
                                                AnalyticsLogger.logIapTrial("yearly_trial", "" + price, currency)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.logEvent("premium_ok")
                    val manager = activity.isBilling
                    if (manager != null) {
                        manager.setPremiumState(1)
                    }
                    activity.startActivity(Intent(activity, SplashActivity::class.java))
                    activity.finishAffinity()
                }
            }
            else -> {
                val activity = first as PremiumV3Activity
                val purchase = second as PurchaseData
                if (response.responseCode == 0) {
                    try {
                        for (product in activity.purchases) {
                            for (productId in purchase.productIds()) {
                                if (product.productId.equals(productId, ignoreCase = true)) {
                                    val offers = product.offers
                                    if (offers != null) {
                                        for (offer in offers) {
                                            val phases = offer.pricingPhases.phases
                                            if (phases[0].priceAmount > 0L) {
                                                val price = phases[0].priceAmount.toFloat()
                                                val currency = phases[0].currencyCode
                                                AppSession.prefs().setPurchaseToken(purchase.purchaseToken)
                                                AnalyticsLogger.logIapTrial(activity.selectedPlan, "" + price, currency)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    App.logEvent("premium_ok")
                    val manager = activity.purchaseHelper
                    if (manager != null) {
                        manager.setPremiumState(1)
                    }
                    if (activity.returnToCaller) {
                        // -1 is Activity.RESULT_OK, so the caller that started this screen for a
                        // result sees success when it finishes.
                        activity.setResult(-1)
                        activity.finish()
                    } else {
                        activity.startActivity(Intent(activity, SplashActivity::class.java))
                        activity.finishAffinity()
                    }
                }
            }
        }
    }

    @Override
    override fun create(container: ComponentContainer): Any? {
        when (kind) {
            11 -> {
                val libraryName = first as String
                val extractor = second as ValueCallback
                val context = container.get(Context::class.java) as Context
                // Type 14 gives the target SDK and type 15 the minimum SDK, both as decimal text.
                // Type 16 gives a form-factor word, and any other type gives the installer
                // package. A missing value becomes an empty string.
                return SupportKey(libraryName, when (extractor.type) {
                    14 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo == null) "" else applicationInfo.targetSdkVersion.toString()
                    }
                    15 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo == null) "" else applicationInfo.minSdkVersion.toString()
                    }
                    // Features are checked in this order and the first match wins. A device
                    // reporting both television and watch gives "tv", and one reporting none of
                    // the four gives "".
                    16 -> when {
                        context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                        context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                        context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                        context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                        else -> ""
                    }
                    else -> {
                        // getInstallerPackageName is deprecated on newer Android releases and can
                        // return null, for example for a sideloaded install. That case yields ""
                        // instead of calling FirebaseCommonRegistrar.a.
                        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                        if (installerPackageName == null) "" else FirebaseCommonRegistrar.a(installerPackageName)
                    }
                })
            }
            else -> {
                val sectionName = first as String
                val registration = second as components.ComponentRegistration
                return try {
                    // endSection sits in finally so the section opened here is always closed, even
                    // when the factory throws. This keeps the trace's begin and end calls paired
                    // on this thread.
                    Trace.beginSection(sectionName)
                    registration.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    @Override
    override fun apply(input: Any?): Any? {
        return com.applovin.impl.sdk.ad.b_2.x(
            first as com.applovin.impl.sdk.ad.b_2,
            second as MotionEvent,
            input as h5_2
        )
    }

    @Override
    override fun sendRemoteWorkRequest(service: IInterface, callback: remotework.RemoteResultCallback) {
        val workerClassName = first as String
        val worker = second as RemoteListenableDelegatingWorker
        val remoteService = service as remotework.RemoteService
        val request = AppUtils.marshallParcelable(
            ParcelableRemoteWorkRequest(
                workerClassName,
                worker.b
            )
        )
        // The service must be the RemoteStub proxy, because only it exposes the raw remote binder
        // that transact is called on.
        val proxy = remoteService as remotework.RemoteStub
        val parcel = Parcel.obtain()
        try {
            parcel.writeInterfaceToken(remotework.RemoteService.DESCRIPTOR)
            parcel.writeByteArray(request)
            parcel.writeStrongInterface(callback)
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call returns
            // without waiting. Any result comes back later through the callback written into the
            // parcel.
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws
            // RemoteException.
            parcel.recycle()
        }
    }

    @Override
    override fun apply(page: EzPdfEditorPage): Boolean {
        when (kind) {
            // The image matrix edit stands once, in ImageMatrixEdit.
            17 -> return app.jaldetro.engine.ImageMatrixEdit(first as blocks.TextBlock, second as FloatArray).apply(page)
            // The block join (first the destination, second the block merged into it) stands
            // once, in BlockOperation kind 18.
            else -> return annotations.BlockOperation(18, first as blocks.TextBlock, second as blocks.TextBlock).apply(page)
        }
    }

    @Override
    override fun onPaidEvent(value: AdValue) {
        val nativeAd = first as NativeAd
        val placement = second as String
        try {
            App.trackAdRevenue(value.valueMicros, value.currencyCode)
            val revenue = AdjustAdRevenue("admob_sdk")
            // Adjust takes the revenue as a double in whole currency units, so the micros are
            // divided by one million first.
            revenue.setRevenue((value.valueMicros / 1_000_000f).toDouble(), value.currencyCode)
            Adjust.trackAdRevenue(revenue)
            val amount = value.valueMicros / 1_000_000f
            val prefs = AppSession.prefs()
            // adLtv and pdfHandle each grow by the same amount on every paid event. The stored
            // currency is replaced by the currency of the latest event.
            prefs.adLtv = prefs.adLtv + amount
            prefs.setCurrency(value.currencyCode)
            prefs.pdfHandle = prefs.pdfHandle + amount
            AnalyticsLogger.logAdImpression(
                "native",
                nativeAd.responseInfo?.mediationAdapterClassName,
                placement,
                prefs.nameScreen,
                amount.toDouble()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Override
    override fun onFileReady(file: File) {
        val activity = first as DocumentActivity
        val targetFormat = second as String
        // The conversion names its result after the file it reads, so the snapshot
        // ("convert-<time>-minutes.pdf") moves into a folder of its own under the document's name
        // ("convert-<time>-minutes/minutes.pdf"); where the move fails it goes as it is.
        val named = File(File(file.parentFile, file.nameWithoutExtension), DocumentActivity.withSuffix(activity.docTitle, ""))
        // mkdirs() returns false when the folder already exists. In that case the snapshot is not
        // renamed and the original file is used, just as when renameTo fails.
        val source = if (named.parentFile!!.mkdirs() && file.renameTo(named)) named else file
        try {
            // The authority must match the app's declared FileProvider. getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths, and
            // that lands in the catch below.
            PdfEngineLauncher.openConversion(activity, FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileprovider",
                source
            ), targetFormat)
        } catch (e: RuntimeException) {
            val formatArgs = arrayOfNulls<Any>(1)
            // On failure the file that was to be converted is deleted. If the rename succeeded,
            // that is the renamed copy.
            source.delete()
            // The single format argument fills the placeholder in the failure string with the
            // activity's text for the exception.
            formatArgs[0] = activity.errorText(e)
            Toast.makeText(
                activity,
                activity.getString(R.string.chrome_more_convert_failed, *formatArgs),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    @Override
    override fun onDismiss(reason: Int) {
        when (kind) {
            0 -> {
                val controller = first as PdfController
                val sheet = second as app.style.SnapshotView
                if (controller.snapshotView === sheet) {
                    controller.snapshotView = null
                    controller.inspectSheet = null
                    // inspectOpen is cleared before the check below, so the workflow surface hides
                    // only when the layers panel is also closed.
                    controller.inspectOpen = false
                    val anchor = controller.rootView

                    val listener = controller.inspectLayoutListener
                    if (listener != null) {
                        anchor?.removeOnLayoutChangeListener(listener)
                    }
                    controller.inspectLayoutListener = null
                    if (!controller.inspectOpen && !controller.layersOpen) {
                        controller.toolbar.setWorkflowSurfaceVisible(false)
                    }
                    controller.refresh()
                }
            }
            // Kind 19 shuts down the thumbnail executor before the identity check, so loading
            // stops even for a sheet that was already replaced. shutdownNow() interrupts running
            // tasks and drops queued ones.
            19 -> {
                val pagesController = first as app.pages.PagesController
                val sheet = second as app.pages.PagesSheet
                (sheet.thumbnailLoader.executor as ExecutorService).shutdownNow()
                if (pagesController.thumbnailStrip === sheet) {
                    pagesController.frameHost = null
                    // Only reason 1 leaves PAGES mode. Other reasons close the sheet and leave the
                    // mode as it is.
                    if (reason == 1) {
                        val controller = pagesController.host
                        if (controller != null) {
                            val handler = controller.modes
                            // Leaves PAGES, if the reader is still in it, as the mode bar's back
                            // does: page edits not yet saved are offered to save first.
                            if (handler.primary == ReaderAction.PAGES) {
                                controller.topBar.backButton.performClick()
                            }
                        }
                    }
                }
            }
            27 -> {
                val dialog = first as app.galderix.FontAssistDialog
                val editContext = second as TextEditContext
                // The downloading flag makes this branch run once per dialog. A second dismissal
                // of the same dialog, for any reason, does nothing.
                if (!dialog.downloading) {
                    dialog.downloading = true
                    val editController = editContext.owner
                    editController.pendingFontKeys.add(editContext.text)
                    editController.fontDialog = null
                    val target = editContext.block
                    val x = editContext.originX
                    val y = editContext.originY
                    // The edit is posted to the editor view instead of run inline, so it runs on
                    // the UI thread after the current dismissal has finished.
                    editController.editorView.post(DeferredEditTask(
                        editController,
                        target,
                        x,
                        y
                    ))
                }
            }
            // The layers counterpart of kind 0. Here layersOpen is cleared first, so the surface
            // hides only when the inspect sheet is closed too.
            1 -> {
                val controller = first as PdfController
                val panel = second as app.layers.LayersPanel
                if (controller.layersPanel === panel) {
                    controller.layersPanel = null
                    controller.layersSheet = null
                    controller.layersOpen = false
                    val anchor = controller.rootView

                    val listener = controller.layersLayoutListener
                    if (listener != null) {
                        anchor?.removeOnLayoutChangeListener(listener)
                    }
                    controller.layersLayoutListener = null
                    if (!controller.inspectOpen && !controller.layersOpen) {
                        controller.toolbar.setWorkflowSurfaceVisible(false)
                    }
                    controller.refresh()
                }
            }
            2 -> {
                val controller = first as PdfController
                val menu = second as app.ui.listeners.ViewOptionsMenu
                if (controller.optionsMenu === menu) {
                    controller.optionsMenu = null
                    controller.optionsOwner = null
                    // The options menu is dropped in any mode, but the reader only refreshes when
                    // VIEW is the primary mode.
                    if (controller.modes.primary == ReaderAction.VIEW) {
                        controller.refresh()
                    }
                }
            }
            8 -> {
                val overlay = first as app.crop.CropOverlay
                val editView = second as app.crop.CropShapePanel
                if (overlay.sizer === editView) {
                    overlay.cropSheet = null
                    // The crop canvas, its bar and its listeners leave with the sheet.
                    overlay.overlayParent.removeView(overlay.touchView)
                    overlay.overlayParent.removeView(overlay.toolbar)
                    overlay.container.removeOnLayoutChangeListener(overlay.layoutListener)
                    overlay.container.viewTreeObserver.removeOnPreDrawListener(overlay.preDrawHandler)
                    // Only reason 1 resets the layout mode to 2, and only when both a crop model
                    // and a callback exist. The views and listeners above are removed for every
                    // reason.
                    if (reason == 1) {
                        val cropModel = overlay.cropModel
                        if (cropModel != null) {
                            val callback = overlay.callback
                            if (callback != null) {
                                callback.setLayoutMode(2)
                            }
                        }
                    }
                }
            }
            else -> {
                // This branch serves every kind not listed above. With reason 1 it moves the
                // reader out of MORE back to VIEW, and in any other mode it leaves the mode alone.
                val exportController = first as app.export.ExportImagesController
                val frame = second as app.export.FrameData
                if (exportController.view === frame) {
                    exportController.host = null
                    if (reason == 1) {
                        val cb = exportController.callback
                        if (cb != null) {
                            val handler = cb.modes
                            if (handler.primary == ReaderAction.MORE) {
                                handler.switchMode(ReaderAction.VIEW)
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    override fun execute(): Any? {
        // The uploader's critical section: the sent events are dropped from transport-runtime's
        // store (it deletes nothing when the list is empty).
        (first as com.google.android.datatransport.runtime.scheduling.persistence.EventStore).recordSuccess(
            second as Iterable<com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent>
        )
        // The critical section's result type is unused here, so null is returned once the store
        // has recorded the events.
        return null
    }

    @Override
    override fun onComplete(task: Task<Any?>) {
        (first as services.IntentTaskService).finishTask(second as Intent)
    }

    @Override
    override fun onInitializeSuccess() {
        val adapter = first as com.google.ads.mediation.applovin.n_2
        val adUnitId = second as String
        val ad = MaxAppOpenAd(adUnitId)
        // The new ad is stored on the adapter, and the adapter is set as its listener before
        // loadAd. That way every load callback reaches the adapter.
        adapter.c = ad
        ad.setListener(adapter)
        adapter.c?.loadAd()
    }

    @Override
    override fun onResult(value: Any?) {
        // Applies the outcome of a stamp colour change to the page. A null result, a failed result
        // and a successful result with no layout all show the same failure message.
        val pageView = first as PdfPageView
        val request = second as app.comment.CommentTextCallback
        val result = value as Result?
        if (!pageView.isStampRequestCurrent(request)) return

        if (result == null || !result.isSuccess) {
            pageView.showColorChangeFailed()
            return
        }
        val layout = result.value as PageLayout?
        if (layout == null) {
            pageView.showColorChangeFailed()
            return
        }
        pageView.applySelectionResult(layout)
        // The stamp's new colour is in the document: the page is rendered again in place.
        pageView.requestRedraw(null)
    }

    @Override
    override fun run(): Any? {
        // Clears a signed signature field. key.width is read as the page and key.height as the
        // object id. The method returns converted field info after a successful clear, and null
        // when there is no signed widget, the engine lacks the needed library or the core refuses
        // the clear.
        val pageView = first as PdfPageView
        val key = second as TaskKey
        val host = pageView.pdfEngine
        val page = key.width
        val objectId = key.height
        val handle = host as AnnotationEditor
        val forms = handle.services.forms as app.history.PdfFormWidgets
        // The signature is the widget bound to the object id when it is a signed signature field
        // (type 6), as signField leaves it.
        val signature = forms.getWidget(page, objectId)?.takeIf { it.order == 6 && it.expanded }
        if (signature != null) {
            if (!PdfCore.cosAvailable()) {
                logging.Logger2.warn("ezpdf clearSignature needs qpdf, which this build has not linked")
            } else {
                val fieldName = signature.subject ?: ""
                // The mark is read under the forms lock, the same lock later used to remove the
                // signature and mark together.
                val markId = synchronized(forms.lock) {
                    forms.fieldValues[fieldName]
                }
                // An empty or missing mark id skips the delete. A failed delete is only logged,
                // and clearing the field goes ahead anyway.
                if (markId != null && !markId.isEmpty() && !handle.pdfCore.deleteAnnot(page, markId)) {
                    logging.Logger2.warn("ezpdf clearSignature: the visible mark " + markId + " would not delete")
                }
                val core = handle.pdfCore
                val storedValue = (handle.services.manager as app.analytics.PdfAnnotationManager).getAnnotationName(objectId)
                // A missing stored annotation name is passed as an empty string.
                if (core.clearSignatureField(page, fieldName, storedValue ?: "")) {
                    // Both entries are removed under one lock, so a reader holding forms.lock sees
                    // the field either fully known or fully gone.
                    synchronized(forms.lock) {
                        forms.knownNames.remove(fieldName)
                        forms.fieldValues.remove(fieldName)
                    }
                    handle.history.d()
                    handle.notifyChanged()
                    handle.annotationStore.invalidate()
                    // Page, object id and engine are read again after the change, so the returned
                    // info describes the field as it now is.
                    val keyPage = key.width
                    val currentHost = pageView.pdfEngine
                    val keyObjectId = key.height
                    return AnnotationUtils.convertAnnotation(
                        keyPage,
                        (currentHost as AnnotationEditor).getFieldInfo(keyPage, keyObjectId)
                    )
                }
            }
        }
        return null
    }

    @Override
    override fun then(input: Any?): Task<Any?> {
        val cache = first as remoteconfig.ConfigCache
        val result = second as remoteconfig.ConfigResult
        synchronized(cache) {
            cache.current = Tasks.forResult(result)
        }
        return Tasks.forResult<Any?>(result)
    }

    @Override
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            7 -> {
                val cache = first as services.AnalyticsCache
                val key = second as String
                synchronized(cache) {
                    cache.pending.remove(key)
                }
                // Returning the incoming task unchanged passes its result or failure straight on
                // to the next continuation.
                return task
            }
            14 -> {
                val manager = first as remoteconfig.ConfigManager
                val customHeaders = second as HashMap<String, String>
                // The zero argument and the custom headers are passed to fetchIfExpired together
                // with the incoming task, and its task becomes this continuation's result.
                return manager.fetchIfExpired(task, 0L, customHeaders)
            }
            15 -> {
                recordFetchStatus(task)
                return task
            }
            else -> {
                // Result of opening the realtime config stream connection
                val client = first as remoteconfig.ConfigFetcher
                val connectionTask = second as Task<*>
                var conn: HttpURLConnection? = null
                // integer stays null until a status code has been read. A null status is treated
                // as retryable in both catch blocks.
                var integer: Int? = null
                var responseCode = 0
                try {
                    if (!connectionTask.isSuccessful) {
                        // A failed connection task is rethrown as IOException, so it takes the
                        // same close-and-retry path as a network error.
                        throw IOException(connectionTask.exception)
                    }
                    synchronized(client) {
                        client.connectionRunning = true
                    }
                    conn = connectionTask.result as HttpURLConnection
                    responseCode = conn.responseCode
                    integer = responseCode
                    // On 200 the remaining retries reset to 8 and the backoff is cleared before
                    // listening starts. The cleanup below runs only after listen() returns.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        synchronized(client) {
                            client.retriesRemaining = 8
                        }
                        client.metadata.setRealtimeBackoff(0, remoteconfig.ConfigMetadata.NO_BACKOFF_TIME)
                        val streamListener = client.createStreamListener(conn)
                        streamListener.listen()
                    }
                } catch (e: IOException) {
                    Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", e)
                    remoteconfig.ConfigFetcher.closeConnection(conn)
                    synchronized(client) {
                        client.connectionRunning = false
                    }
                    val retryable = integer == null || remoteconfig.ConfigFetcher.isRetryable(integer)
                    if (retryable) {
                        client.recordFailedAttempt(Date(client.clock.currentTimeMillis()))
                    }
                    // A status that isRetryable rejects and that is not 200 is reported through
                    // notifyError, and no retry is scheduled. integer!! cannot fail here, because
                    // a null status counts as retryable.
                    if (!retryable && integer != HttpURLConnection.HTTP_OK) {
                        var message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            integer
                        )
                        if (integer == HttpURLConnection.HTTP_FORBIDDEN) {
                            // For 403 the server's own error text is read from the error stream
                            // and replaces the generic message.
                            message = remoteconfig.ConfigFetcher.parseForbiddenMessage(conn!!.errorStream)
                        }
                        configerrors.FetchFailure(integer!!, message, 0)
                        client.notifyError()
                        return Tasks.forResult(null as Void?)
                    }
                    client.scheduleRetry()
                    return Tasks.forResult(null as Void?)
                } catch (e: Throwable) {
                    remoteconfig.ConfigFetcher.closeConnection(conn)
                    synchronized(client) {
                        client.connectionRunning = false
                    }
                    val retryable = integer == null || remoteconfig.ConfigFetcher.isRetryable(integer)
                    if (retryable) {
                        client.recordFailedAttempt(Date(client.clock.currentTimeMillis()))
                    }
                    if (!retryable && integer != HttpURLConnection.HTTP_OK) {
                        var message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            integer
                        )
                        if (integer == HttpURLConnection.HTTP_FORBIDDEN) {
                            message = remoteconfig.ConfigFetcher.parseForbiddenMessage(conn!!.errorStream)
                        }
                        configerrors.FetchFailure(integer!!, message, 0)
                        client.notifyError()
                    } else {
                        client.scheduleRetry()
                    }
                    throw e
                }
                // Reached after listen() returns or after a non-200 status without an exception.
                // The connection is closed and marked as not running here.
                remoteconfig.ConfigFetcher.closeConnection(conn)
                synchronized(client) {
                    client.connectionRunning = false
                }
                // For example, a 200 stream that ended normally skips the error branch. It records
                // a failed attempt only if isRetryable accepts 200, and it always ends in
                // scheduleRetry, so the stream is reopened.
                val retryable = remoteconfig.ConfigFetcher.isRetryable(responseCode)
                if (retryable) {
                    client.recordFailedAttempt(Date(client.clock.currentTimeMillis()))
                }
                if (!retryable) {
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        var message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            integer
                        )
                        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            message = remoteconfig.ConfigFetcher.parseForbiddenMessage(conn!!.errorStream)
                        }
                        configerrors.FetchFailure(responseCode, message, 0)
                        client.notifyError()
                        return Tasks.forResult(null as Void?)
                    }
                }
                client.scheduleRetry()
                return Tasks.forResult(null as Void?)
            }
        }
    }
}

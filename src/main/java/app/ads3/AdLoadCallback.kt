/*
 * Handles four unrelated asynchronous callbacks with one class that keeps five untyped slots, and
 * each override casts those slots to the types it needs. onResult applies a form-field result to a
 * page view and its dialog. attachCompleter schedules work on an executor. onNativeAdLoaded vets a
 * delivered native ad before building its view. then continues a config fetch once an installation
 * ID task and a token task have finished. An instance is usable only through the override whose
 * casts match how it was built; any other override throws ClassCastException.
 */
package app.ads3

import android.app.AlertDialog
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import com.applovin.impl.c9_2
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import app.pdf.render.PdfPageView
import app.task.ResultCallback
import app.task.TaskResult
import app.forms.FormField
import configerrors.FetchClientException
import configerrors.FetchException
import remoteconfig.ConfigManager
import app.ads2.MultiCallback
import installations.InstallationToken
import operation.OperationTracer

class AdLoadCallback(
    private val first:Any?,
    private val second:Any?,
    private val third:Any?,
    private val fourth:Any?,
    private val fifth:Any?
) : NativeAd.OnNativeAdLoadedListener, Continuation<Any?, Any?>, ResultCallback, CallbackToFutureAdapter.Resolver<Any?> {

    /**
     * Arguments are stored out of order (dialogShown in first, handled in second, pageView in
     * third, dialog in fourth, resultReceived in fifth) so that they match the casts in onResult.
     */
    constructor(
        pageView: PdfPageView,
        dialog:AlertDialog,
        dialogShown:AtomicBoolean,
        handled:AtomicBoolean,
        resultReceived:AtomicBoolean
    ):this(
        dialogShown,
        handled,
        pageView,
        dialog,
        resultReceived,
    )

    override fun onResult(result: TaskResult) {
        val pageView = third as PdfPageView
        val dialog = fourth as AlertDialog
        val dialogShown = first as AtomicBoolean
        val handled = second as AtomicBoolean
        val resultReceived = fifth as AtomicBoolean

        // A failed result and a successful one whose value is null both take the null branch,
        // which only clears the busy state of a dialog that is still alive.
        val field = if (result.success) result.value as FormField? else null
        if (field == null) {
            if (pageView.isDialogAlive(dialog, dialogShown)) {
                pageView.setDialogBusy(dialog, null, false)
            }
        } else if (handled.compareAndSet(false, true)) {
            resultReceived.set(true)
            if (pageView.isDialogAlive(dialog, dialogShown)) {
                dialog.dismiss()
            }

            val key = result.key
            // The boolean from finishRequest decides whether the overlay still needs repainting
            // when the full reload below does not apply.
            val updated = pageView.formController.finishRequest(key, true, true, field)
            // If no render is pending and key.width equals pageIndex, all fields are reloaded
            // instead of only repainting the overlay.
            val isSelected = !pageView.renderPending && key.width == pageView.pageIndex
            if (isSelected) {
                pageView.refreshFormFields()
            } else if (updated) {
                pageView.invalidateOverlay()
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val executor = first as Executor
        val tracer = second as OperationTracer
        val label = third as String
        val block = fourth as () -> Unit
        val liveData = fifth as MutableLiveData<Any?>

        // Nothing here completes the completer; it is handed to the task submitted to the
        // executor, and this method only schedules that task.
        executor.execute(
            c9_2(
                tracer,
                label,
                block,
                liveData,
                completer, 6
            )
        )
        // CallbackToFutureAdapter uses the returned object only as a debug label for the future.
        return Unit

    }

    override fun onNativeAdLoaded(ad: NativeAd) {
        val loaded = first as AtomicBoolean
        val cancelled = second as AtomicBoolean
        val provider = third as ZensaTorImpl
        val onError = fourth as (Throwable?) -> Unit
        val onLoaded = fifth as (NativeAdView) -> Unit
        // The event is logged before any guard, so it also counts ads that are destroyed below.
        App.logEvent("load_native_success")

        // A second ad delivered to the same callback is destroyed, so at most one ad per callback
        // is shown.
        if (!loaded.compareAndSet(false, true)) {
            ad.destroy()
            return
        }

        // A cancelled request or a dying activity destroys the ad without calling either onLoaded
        // or onError.
        if(cancelled.get()||provider.activity.isFinishing||
            provider.activity.isChangingConfigurations||
            provider.activity.isDestroyed){
            ad.destroy()
            return
        }
        if (ZensaTorImpl.isAdFree()) {
            ad.destroy()
            // onError(null) signals the ad-free case and carries no real error.
            onError(null)
            return
        }
        runCatching { provider.createAdView(ad) }
            .onSuccess { view ->
                ad.setOnPaidEventListener(
                    MultiCallback(15, provider, ad)
                )
                // The paid listener and the map entry are set only once the view exists; if
                // onLoaded then throws, the view goes to provider.release and the error to
                // onError.
                provider.loadedAds[view] = ad
                runCatching { onLoaded(view) }
                    .onFailure { error ->
                        provider.release(view)
                        onError(error)
                    }
            }
            .onFailure { error ->
                ad.destroy()
                onError(error)
            }
    }

    override fun then(task: Task<Any?>): Any? {

        val fetcher = first as ConfigManager
        val idTask = second as Task<*>
        val tokenTask = third as Task<*>
        val date = fourth as Date
        val headers = fifth as HashMap<String, String>

        // Both prerequisite tasks are checked first, because reading the result of a failed Task
        // throws.
        if(!idTask.isSuccessful) return Tasks.forException<Any>(FetchClientException("Firebase Installations failed to get installation ID for fetch.", idTask.exception))
        if(!tokenTask.isSuccessful) return Tasks.forException<Any>(FetchClientException("Firebase Installations failed to get installation auth token for fetch.", tokenTask.exception))

        val result = idTask.result as String
        val token = (tokenTask.result as InstallationToken).token

        try{
            val response = fetcher.fetchFromBackend(result, token, date, headers )
            // A non-zero status is returned as is and nothing is stored; status 0 stores
            // response.configs and continues on fetcher.executor.
            return if(response.status!=0) Tasks.forResult(response)
            else fetcher.storage.put(response.configs).onSuccessTask(fetcher.executor, MultiCallback(response, 26))
        }catch (e: FetchException){
            // Only FetchException becomes a failed task; any other exception is thrown out of
            // then.
            return Tasks.forException<Any>(e)
        }
    }

}

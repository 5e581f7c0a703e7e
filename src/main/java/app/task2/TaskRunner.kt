package app.task2

import ads2.AdLoadedCallback
import ads2.AppOpenAds
import android.content.Context
import app.pdf.render2.FileHandler
import app.util3.BillingPricing
import app.util3.BillingProduct
import com.synedor.documentreader.wordoffice.iap.PremiumV2Activity
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import com.ixronia.doc.scanner.view.PerspectiveImageView
import nortezo.PerspectiveBinder
import java.io.File
import java.util.Currency
import java.util.Locale
import android.os.Handler
import app.camera.DualReaderCameraSession
import app.camera.SingleReaderCameraSession

/**
 * A deferred step, chosen by [kind], run on the thread it is posted to:
 * - 1: the app-open ad load of [first] (a context) reported to [second], posted to the main
 *   thread when asked for from another thread;
 * - 11 and 12: the frame polling of the document camera's session [first] (dual-reader or
 *   single-reader) starts on the handler [second]: its poll task (pendingTimeout) runs there and
 *   reposts itself while the session is enabled;
 * - 13: the sign picker [first] deletes the saved image [second] once its delete was confirmed;
 * - 14: the price of the plan shown on the premium screen v2 ([second]) from the products [first];
 * - 15: the yearly and monthly prices of the premium screen v3 ([second]) from the products
 *   [first], with or without the free trial as its switch says;
 * - 21: the crop quad of a photo-editor page whose image just loaded: the corners [first] (in the
 *   loaded bitmap's pixels, or null) go on the page view of the PerspectiveBinder [second], posted
 *   so the view has its size.
 */
class TaskRunner(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> AppOpenAds.load(first as Context, second as AdLoadedCallback?)
            11 -> startPolling((first as DualReaderCameraSession).pendingTimeout)
            12 -> startPolling((first as SingleReaderCameraSession).pendingTimeout)
            13 -> (first as FileHandler).delete(second as File)
            14 -> showV2Price()
            15 -> showV3Prices()
            21 -> showPageCorners()
            else -> throw IllegalStateException("TaskRunner: no step of kind $kind")
        }
    }

    /** Runs a camera session's poll [task] on the handler [second]; it reposts itself from there. */
    private fun startPolling(task: Runnable?) {
        if (task != null) (second as Handler).post(task)
    }

    /**
     * Only the crop screen (crop controls on) shows the quad to drag; elsewhere the page image is
     * already cut to its corners, so it gets none.
     */
    private fun showPageCorners() {
        val binder = second as PerspectiveBinder
        if (!binder.adapter.showCropControls) return
        (binder.binding.btnCancel as PerspectiveImageView).cornersArray = first as IntArray?
    }

    /** The v2 screen shows the price of the first product's first offer, its last (paid) phase. */
    private fun showV2Price() {
        val activity = second as PremiumV2Activity
        @Suppress("UNCHECKED_CAST")
        val products = first as List<BillingProduct>
        val phases = products.firstOrNull()?.offers?.firstOrNull()
            ?.pricingPhases?.phases ?: return
        val paid = phases.lastOrNull() ?: return
        activity.binding.textPrice.text = paid.formattedPrice
    }

    /**
     * The v3 screen shows the yearly price, that price per month, and the monthly price. With the
     * trial switch on the trial plans are priced, otherwise the plain ones.
     */
    private fun showV3Prices() {
        val activity = second as PremiumV3Activity
        @Suppress("UNCHECKED_CAST")
        val products = first as List<BillingProduct>
        val trial = activity.isLoading
        val yearlyId = if (trial) activity.yearlyTrialPlan else activity.yearlyPlan
        val monthlyId = if (trial) activity.monthlyTrialPlan else activity.monthlyPlan
        val binding = activity.getBinding()
        paidPhase(products.firstOrNull { it.productId == yearlyId })?.let { yearly ->
            binding.yearlyPrice.text = yearly.formattedPrice
            binding.yearlyPricePerMonth.text = perMonth(yearly)
        }
        paidPhase(products.firstOrNull { it.productId == monthlyId })?.let { monthly ->
            binding.monthlyPrice.text = monthly.formattedPrice
        }
    }

    /** The first price phase above zero among the product's offers (a trial phase is free). */
    private fun paidPhase(product: BillingProduct?): BillingPricing? =
        product?.offers?.asSequence()?.flatMap { it.pricingPhases.phases.asSequence() }
            ?.firstOrNull { it.priceAmount > 0 }

    /** A yearly price spread over 12 months, in its currency: 23.99 USD gives "$2.00". */
    private fun perMonth(yearly: BillingPricing): String {
        val amount = yearly.priceAmount / 12.0 / 1_000_000.0
        return try {
            val format = java.text.NumberFormat.getCurrencyInstance(Locale.getDefault())
            format.currency = Currency.getInstance(yearly.currencyCode)
            format.format(amount)
        } catch (e: IllegalArgumentException) {
            String.format(Locale.getDefault(), "%.2f %s", amount, yearly.currencyCode)
        }
    }
}

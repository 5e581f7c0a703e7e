package kotlinx.coroutines.tasks

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import ads2.NativeAdCallback
import app.util3.Purchase
import app.util3.PurchasesResponseListener
import app.util3.Snapshot
import app.pdf.render2.StrokeChangeListener
import app.editor.ResultCallback
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.Prefs

/**
 * A small callback object several unrelated callers share, told apart by [kind]; [b] is the
 * object the caller built it for, and the callers that receive it back read [b] to reach that
 * object again: the signature builder's ink listener (kind 9) holds its SignBuilderView, the
 * language list's panel its OptionsPanel, an annotation step run by MultiTask its
 * AnnotationSession.
 *
 * The kinds' callback roles (9: the ink canvas listener of SignBuilderView, 10: the native-ad
 * callback of LanguageActivity, 16: a task-source listener of PdfAnnotationManager) belong to
 * interfaces their callers' parts supply; each is added here with its own branch.
 */
class a_2(
    /** The object this callback was made for, e.g. the SignBuilderView whose strokes it follows. */
    @JvmField val b: Any?,
    /** Which caller's callback this is. */
    @JvmField val kind: Int
) : NativeAdCallback, PurchasesResponseListener, StrokeChangeListener, ResultCallback {

    /**
     * Kind 10: the language screen's native ad (NativeAds.loadNative, [b] the LanguageActivity).
     * The loading shimmer stops either way; an ad goes into the fl_native frame and the ad area
     * shows, while null (no fill, premium, ads removed) or a screen already closing hides the ad
     * area, as the screen's own NativeCallback does.
     */
    override fun onNativeAdLoaded(ad: NativeAd?) {
        check(kind == 10) { "a_2 kind $kind is no native-ad callback" }
        val activity = b as Activity
        val shimmer = activity.findViewById<ShimmerFrameLayout>(R.id.loading_view_banner)
        shimmer?.stopShimmer()
        shimmer?.visibility = View.GONE
        val adArea = activity.findViewById<FrameLayout>(R.id.native_ads)
        val container = activity.findViewById<FrameLayout>(R.id.fl_native)
        if (ad == null || container == null || activity.isFinishing || activity.isDestroyed) {
            // An ad that arrives after the screen closed is released rather than kept.
            ad?.destroy()
            adArea?.visibility = View.GONE
            return
        }
        val view = activity.layoutInflater.inflate(R.layout.ads_native_medium_file, container, false)
        view.findViewById<NativeAdView>(R.id.uniform).setNativeAd(ad)
        container.removeAllViews()
        container.addView(view)
        adArea?.visibility = View.VISIBLE
    }

    /**
     * Kind 3: the answer to the subscription query App's billing connection makes once set up
     * ([b] the App, handed on by the TaskHandler of kind 13). An answer with code 0 stores
     * whether any subscription is purchased (state 1) as the "Premium" flag; any other code (no
     * billing, no connection) leaves the stored flag as it is.
     */
    override fun onPurchasesResponse(billingResult: Snapshot, purchases: List<Purchase>) {
        check(kind == 3) { "a_2 kind $kind is no purchases callback" }
        if (billingResult.responseCode != 0) {
            return
        }
        val app = b as Context
        Prefs(app).setPremium(if (purchases.any { it.state == 1 }) 1 else 0)
    }

    /**
     * Kind 9: the sign builder's ink pad gained or lost a stroke; the change goes on to the
     * SignBuilderView in [b], which refreshes its undo, clear and save buttons.
     */
    override fun onStrokesChanged() {
        check(kind == 9) { "a_2 kind $kind is no ink pad listener" }
        (b as StrokeChangeListener).onStrokesChanged()
    }

    /**
     * Kind 18: an edit-session result (CommentTool's annotation text query) passed on to the
     * ResultCallback in [b], its TextUpdateTask.
     */
    override fun onResult(value: Any?) {
        check(kind == 18) { "a_2 kind $kind is no result callback" }
        (b as ResultCallback).onResult(value)
    }
}

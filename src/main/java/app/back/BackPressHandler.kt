/*
 * Handles a back press for one of several screens, choosing the behaviour by kind and casting
 * target to the matching activity or listener. Most kinds finish the activity, pop a fragment back
 * stack or show a confirmation dialog. The main screen also runs a rating-prompt counter and an
 * exit dialog with a native ad. The image-to-PDF screen may show an interstitial ad before AdGate
 * proceeds. The callback is created enabled, and only the onboarding kind turns it off.
 */
package app.back

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import app.analytics2.AnalyticsLogger
import app.browse.AdDismissListener
import app.browse.DialogDismissListener
import app.browse.ExitDialogClickListener
import app.clicks.ClickDispatcher
import app.databinding.ConfirmDialogBinding
import app.tasks.ProgressListener
import ads2.InterstitialAds
import ads2.InterstitialShowCallback
import ads2.NativeAds
import com.applovin.impl.q9_2
import com.synedor.documentreader.wordoffice.MainActivity
import com.synedor.documentreader.wordoffice.PremiumActivity
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import com.synedor.documentreader.wordoffice.onboard.OnboardActivity
import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity
import com.briteto.PDFAddTextActivity
import com.briteto.PDFSignatureActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import session.AppSession
import adflow.AdGate
import codec.DocumentIdCodec

/**
 * target must be the type that kind expects: 0 ProgressListener, 1 PDFAddTextActivity, 2
 * PDFSignatureActivity, 3 MainActivity, 4 PremiumActivity, 5 PhotoEditorWBActivity, 6
 * EztOfficeActivity, 7 OnboardActivity, and any other value ImageToPDFActivity. A mismatch throws
 * ClassCastException on the first back press.
 */
class BackPressHandler(
    private val target: Any,
    private val kind: Int
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val activity = target
        when (kind) {
            0 -> {
                (activity as ProgressListener).invoke(this)
                return
            }
            1 -> {
                activity as PDFAddTextActivity
                // The typed text is sent back even though the result code is RESULT_CANCELED, so a
                // caller must read result_text from a cancelled result.
                val editText = (activity.binding.editText as EditText).text.toString()
                val data = Intent().apply {
                    putExtra("result_text", editText)
                }
                activity.setResult(Activity.RESULT_CANCELED, data)
                activity.finish()
                return
            }
            2 -> {
                activity as PDFSignatureActivity
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
                return
            }
            3 -> {
                activity as MainActivity
                val defaultTab = MainActivity.defaultTab
                // Presses that arrive while the activity is closing, or while the rating or exit
                // dialog is showing, are ignored.
                if (activity.isFinishing || activity.isDestroyed) return
                if (activity.rateDialog?.isShowing == true || activity.dialog?.isShowing == true) return
                val bottomNavigationView = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
                // Off the home tab, a press only switches back to home; the rating and exit flow
                // runs only when home is already selected.
                if (bottomNavigationView.selectedItemId == R.id.homeFragment) {
                    val prefs = activity.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE)
                    val prefKey = prefs.getString("pref_rate", "")!!
                    // Until the app is rated, every third back press on home asks for a rating
                    if (prefKey.isEmpty()) {
                        val sharedPreferences = activity.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE)
                        val counter = sharedPreferences.getLong("pref_unrated_home_back_count", 0L)
                        val incrementedCounter = counter + 1
                        sharedPreferences.edit().putLong("pref_unrated_home_back_count", incrementedCounter).apply()
                        // With the stored count at 0, the press writes 1 and prompts. The next two
                        // presses write 2 and 3 and fall through to the exit dialog, and the
                        // fourth writes 4 and prompts again. Once pref_rate holds any non-empty
                        // value, this counter is no longer touched.
                        if (incrementedCounter % 3L == 1L) {
                            activity.currentTab = 2
                            activity.showRatingDialog()
                            return
                        }
                    }
                    if (activity.isFinishing || activity.isDestroyed || activity.dialog?.isShowing == true) return
                    val prefs2 = activity.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
                    val showNative = prefs2.getBoolean("show_native_exit_dialog", true)
                    // With show_native_exit_dialog set to false, the app closes without any
                    // dialog; an absent key counts as true.
                    if (!showNative) {
                        activity.finish()
                        return
                    }
                    val dialog = Dialog(activity)
                    // Stored on the activity so that the guard at the start of this branch ignores
                    // further presses while the dialog is showing.
                    activity.dialog = dialog
                    dialog.requestWindowFeature(1)
                    dialog.setCancelable(true)
                    val view = activity.layoutInflater.inflate(R.layout.dialog_exit_app, null as ViewGroup?, false)
                    // Each required view missing from the inflated layout throws
                    // NullPointerException naming its resource, so a layout edit that drops one
                    // fails on the first exit press.
                    val btnCancel = DocumentIdCodec.findChildViewById(R.id.btn_cancel, view) as AppCompatButton?
                    if (btnCancel == null) {
                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_cancel)))
                    }
                    val btnExit = DocumentIdCodec.findChildViewById(R.id.btn_exit, view) as AppCompatButton?
                    if (btnExit == null) {
                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_exit)))
                    }
                    val flNative = DocumentIdCodec.findChildViewById(R.id.fl_native, view) as FrameLayout?
                    if (flNative == null) {
                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fl_native)))
                    }
                    val progressBar = DocumentIdCodec.findChildViewById(R.id.native_loading, view) as ProgressBar?
                    if (progressBar != null) {
                        val binding = ConfirmDialogBinding(view as CardView, btnCancel, btnExit, flNative, progressBar)
                        dialog.setContentView(view)
                        // One shared reference is handed to both the dismiss listener and the
                        // ad-load callback, so a native ad stored there by one is visible to the
                        // other.
                        val exitReturnHandled = kotlin.jvm.internal.Ref.ObjectRef<com.google.android.gms.ads.nativead.NativeAd?>()
                        btnExit.setOnClickListener(ExitDialogClickListener(dialog, activity, 0))
                        btnCancel.setOnClickListener(DialogDismissListener(dialog, 1))
                        dialog.setOnDismissListener(AdDismissListener(exitReturnHandled, activity, dialog))
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        dialog.show()
                        // Full width, wrapped height, centred, applied once the window exists
                        // after show().
                        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        dialog.window?.setGravity(Gravity.CENTER)
                        // The load starts only after the dialog is visible; its callback receives
                        // the binding, the dialog, the activity and the shared reference.
                        NativeAds.loadNative(activity, "ca-app-pub-0000000000000000/0000000000", q9_2(binding, dialog, activity, exitReturnHandled))
                        return
                    }
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.native_loading)))
                }
                bottomNavigationView.selectedItemId = R.id.homeFragment
                return
            }
            4 -> {
                activity as PremiumActivity
                // Trial-flow users are sent on to MainActivity rather than just closing this
                // screen.
                if (activity.freeTrial) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                    return
                }
                val startTime = AppSession.current().screenStartTime
                val elapsed = System.currentTimeMillis() - startTime
                // A start time of -1 marks an unset screen start and is logged as 0 elapsed.
                // Otherwise elapsed is now minus start; for example, started at 10000 ms and now
                // 13500 ms gives 3500.
                val elapsedTime = if (startTime == -1L) 0L else elapsed
                val key = AppSession.current().placementKey()
                // The stored value is cast to Long, so a value of another type under the key
                // throws; a missing key logs 0.
                val durationS = if (AnalyticsLogger.eventMap.containsKey(key)) {
                    val rawDuration = AnalyticsLogger.eventMap[AppSession.current().placementKey()] as Long
                    rawDuration
                } else {
                    0L
                }
                // The current screen is set to the default tab before the move to it is logged,
                // and then the activity finishes.
                AppSession.current().setCurrentScreen(MainActivity.defaultTab)
                AnalyticsLogger.logScreenGo(AppSession.current().placementKey(), MainActivity.defaultTab, durationS, elapsedTime)
                activity.finish()
                return
            }
            5 -> {
                activity as PhotoEditorWBActivity
                // With no fragments on the back stack, back asks whether to discard instead of
                // leaving; otherwise it just pops the top fragment.
                if (activity.supportFragmentManager.backStackEntryCount <= 0) {
                    val dialog = Dialog(activity)
                    dialog.requestWindowFeature(1)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                    val view = activity.layoutInflater.inflate(R.layout.dialog_pe_discard, null as ViewGroup?, false)
                    val btnCancel = DocumentIdCodec.findChildViewById(R.id.btn_cancel, view) as MaterialButton?
                    if (btnCancel != null) {
                        val btnDiscard = DocumentIdCodec.findChildViewById(R.id.btn_discard, view) as MaterialButton?
                        if (btnDiscard != null) {
                            dialog.setContentView(view as MaterialCardView)
                            btnCancel.setOnClickListener(DialogDismissListener(dialog, 8))
                            btnDiscard.setOnClickListener(ClickDispatcher(25, dialog, activity))
                            dialog.show()
                            return
                        }
                        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_discard)))
                    }
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_cancel)))
                }
                activity.supportFragmentManager.popBackStack()
                return
            }
            6 -> {
                activity as EztOfficeActivity
                // Fragments pop first. Then the activity's own root handling gets a chance, and
                // only if that returns false does the activity finish.
                if (activity.supportFragmentManager.backStackEntryCount > 0) {
                    activity.supportFragmentManager.popBackStack()
                    return
                } else if (activity.handleRootBackPressed()) {
                    return
                } else {
                    activity.finish()
                    return
                }
            }
            7 -> {
                activity as OnboardActivity
                // On the first page the callback disables itself and re-dispatches the press, so
                // the next enabled callback or the default back behaviour handles it; it stays
                // disabled afterwards. On any other page, back steps one page back, for example
                // from page 2 to page 1.
                if ((activity.binding.viewPager as ViewPager).currentItem == 0) {
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                } else {
                    val viewPager = activity.binding.viewPager as ViewPager
                    viewPager.currentItem = viewPager.currentItem - 1
                }
                return
            }
            else -> {
                activity as ImageToPDFActivity
                // adGate.proceed() is the continuation for every outcome below, called either
                // directly or through the show callback.
                val adGate = AdGate(activity, 2)
                val interstitialAd = InterstitialAds.ad
                try {
                    val appInstance = App.instance
                    // Both preference reads open the same file, named after the app_name string.
                    // Premium equal to 1 or RemoveAd set to true skips the ad entirely.
                    val appName = appInstance.getSharedPreferences(appInstance.getString(R.string.app_name), 0)
                    appName.edit()
                    val appName2 = appInstance.getSharedPreferences(appInstance.getString(R.string.app_name), 0)
                    appName2.edit()
                    val removeAdPrefs = appName2.getBoolean("RemoveAd", false)
                    if (appName.getInt("Premium", 0) == 1) {
                        adGate.proceed()
                        return
                    } else if (removeAdPrefs) {
                        adGate.proceed()
                        return
                    }
                } catch (e: Exception) {
                    // print stack trace
                    e.printStackTrace()
                }
                // This is reached by non-premium users or after a preference error, which is only
                // printed. A ready ad is shown with a callback holding adGate and the placement
                // key.
                if (InterstitialAds.isReady()) {
                    try {
                        val placement = AppSession.current().placementKey()
                        InterstitialAds.ad.setFullScreenContentCallback(InterstitialShowCallback(adGate, placement, activity))
                        InterstitialAds.ad.show(activity)
                    } catch (e: Exception) {
                        // If showing throws, the flow continues without the ad.
                        e.printStackTrace()
                        adGate.proceed()
                    }
                } else {
                    // Without a ready ad, a load starts for a later press and the flow continues
                    // at once without waiting.
                    InterstitialAds.load(activity.applicationContext, null)
                    adGate.proceed()
                }
                return
            }
        }
    }
}

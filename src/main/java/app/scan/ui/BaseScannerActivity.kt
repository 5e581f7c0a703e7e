/*
 * Sets up the camera screen. onCreate inflates the scan layout, switches the window to full-screen
 * immersive mode, wires the controls to numbered click and observer callbacks, then places or
 * builds the shared banner ad. The class works only when the running instance is a
 * ScannerActivity. onCreate casts this and uses that activity's binding, fromCaller, isGridShown
 * and isFlashOn. Banner state lives in AdBannerHelper and is shared across screens. An existing
 * banner view is moved into this screen's container. A new one is built only while none is
 * initialized and neither Premium nor RemoveAd is set.
 */
package app.scan.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import ads2.AdBannerHelper
import app.ads3.BannerAdListener
import app.browse.HomeStateListener
import app.databinding.CameraBaseBinding
import app.recent.ui.FunctionObserver
import app.scan.ScannerCallback
import app.scan.ScannerClickListener
import app.viewmodel.ScanViewModel

abstract class BaseScannerActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ViewDataBinding

    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    /**
     * Final, so subclasses get this setup unchanged and cannot reorder its steps.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scandocument)
        // The provider caches the instance in viewModelStore, so both lookups return the same
        // ScanViewModel.
        ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[ScanViewModel::class]
        val viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[ScanViewModel::class]
        // Throws ClassCastException for any subclass that is not a ScannerActivity.
        val activity = this as ScannerActivity
        // Full-screen immersive mode for the camera screen
        val decorView: View = activity.window.decorView
        // Each assignment replaces the previous flags rather than adding to them. Only the last
        // set is in effect: sticky immersive, full screen and hidden navigation.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Display cutout modes exist from API 28. Short-edges mode lets the window draw into the
        // cutout area along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // activity.binding is the property assigned above. The layout must produce a
        // CameraBaseBinding or this cast fails.
        val binding = activity.binding as CameraBaseBinding
        // The flag defaults to false when the extra is absent. When it is true, the tab bar is
        // hidden and the import button shown.
        activity.fromCaller = activity.intent.getBooleanExtra("EXTRA_CAPTURE_SINGLE_IMG_FOR_RESULT", false)
        if (activity.fromCaller) {
            binding.tabLayout.visibility = View.GONE
            binding.llImportImage.visibility = View.VISIBLE
        }
        // Every control gets the same listener class, told apart only by the second argument. 0 is
        // the Done button.
        binding.ivClose.setOnClickListener(ScannerClickListener(activity, 1))
        binding.ivGrid.setOnClickListener(ScannerClickListener(activity, 2))
        binding.ivFlash.setOnClickListener(ScannerClickListener(activity, 3))
        binding.ivTakePicture.setOnClickListener(ScannerClickListener(activity, 4))
        binding.llImportImage.setOnClickListener(ScannerClickListener(activity, 5))
        binding.cardThumbnail.setOnClickListener(ScannerClickListener(activity, 6))
        binding.llDone.setOnClickListener(ScannerClickListener(activity, 0))
        // Observers are tied to the activity's lifecycle, so they stop receiving updates once it
        // is destroyed.
        activity.isGridShown.observe(activity, FunctionObserver(1, ScannerCallback(activity, 0)))
        activity.isFlashOn.observe(activity, FunctionObserver(1, ScannerCallback(activity, 2)))
        binding.tabLayout.addOnTabSelectedListener(HomeStateListener(activity, 2))
        binding.clCameraRecentImages.visibility = View.VISIBLE
        val container: ViewGroup = binding.bannerContainer
        try {
            // The banner is a single shared view. It is removed from its old parent first, because
            // addView throws IllegalStateException for a view that already has one.
            val ad: View? = AdBannerHelper.bannerView
            if (ad != null) {
                val parent: ViewParent? = ad.parent
                if (parent is ViewGroup) {
                    parent.removeView(ad)
                }
                container.addView(ad)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A new banner is built only while AdBannerHelper reports none initialized.
        if (!AdBannerHelper.bannerInitialized) {
            try {
                val preferences: SharedPreferences =
                    App.instance.getSharedPreferences(App.instance.getString(R.string.app_name), Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = preferences.edit()
                // Premium is stored as an int, and only 1 counts as purchased. A missing key reads
                // as 0.
                val userPurchasedPremium: Boolean = preferences.getInt("Premium", 0) == 1
                val preferences1: SharedPreferences =
                    App.instance.getSharedPreferences(App.instance.getString(R.string.app_name), Context.MODE_PRIVATE)
                val editor1: SharedPreferences.Editor = preferences1.edit()
                val removeAdRequest: Boolean = preferences1.getBoolean("RemoveAd", false)
                // Premium or a remove-ads flag only hides any existing banner view; no ad request
                // is made.
                if (userPurchasedPremium) {
                    val bannerContainer1: View? = AdBannerHelper.bannerView
                    bannerContainer1?.setVisibility(View.GONE)
                } else if (removeAdRequest) {
                    val bannerContainer1: View? = AdBannerHelper.bannerView
                    bannerContainer1?.setVisibility(View.GONE)
                } else {
                    // Inflated with no parent, so the root's layout params from XML apply only
                    // once it is added to a container.
                    AdBannerHelper.bannerView = LayoutInflater.from(this).inflate(R.layout.banner_ads, null)
                    val adView = AdView(this)
                    // An AdView needs its size and unit id set before loadAd.
                    adView.adSize = AdBannerHelper.getAdaptiveSize(this)
                    adView.adUnitId = AdBannerHelper.getBannerAdUnitId()
                    val adContainer: LinearLayout? = AdBannerHelper.bannerView!!
                        .findViewById(R.id.adView_container)
                    // If the inflated layout has no adView_container, no ad is loaded.
                    if (adContainer != null) {
                        adContainer.removeAllViews()
                        adContainer.addView(adView)
                        val adRequest: AdRequest = AdRequest.Builder().build()
                        adView.loadAd(adRequest)
                        adView.setAdListener(BannerAdListener(adView, adContainer, this, 3))
                        AdBannerHelper.setLoadingStateForView(AdBannerHelper.bannerView, false, this)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

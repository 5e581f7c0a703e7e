/*
 * Base activity that inflates a data-binding layout, gets a ViewModel from the activity's store
 * and then calls setupViews, in that order. Subclasses supply the layout id, the ViewModel class
 * and the view setup. It also offers a storage-permission check and a helper that moves the shared
 * banner view into a given container.
 */
package app.browse

import androidx.core.content.ContextCompat
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import ads2.AdBannerHelper

abstract class BaseViewModelActivity<B : androidx.databinding.ViewDataBinding, VM : ViewModel> : androidx.appcompat.app.AppCompatActivity() {
    /**
     * Both lateinit fields are assigned in onCreate before setupViews runs. Reading either one
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B
    lateinit var viewModel: VM

    abstract val viewModelClass: Class<VM>

    abstract val layoutId: Int

    /**
     * On Android 11 and newer only all-files access counts. Below that, either the read or the
     * write permission is enough.
     */
    fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * The banner is a single shared view, and a view can have only one parent, so it is detached
     * from its current parent before it is added here. Any exception is printed and not rethrown.
     */
    fun attachAdView(adContainerView: FrameLayout) {
        try {
            if (AdBannerHelper.bannerView != null && AdBannerHelper.bannerView?.parent != null) {
                (AdBannerHelper.bannerView?.parent as ViewGroup).removeView(AdBannerHelper.bannerView)
            }
            adContainerView.addView(AdBannerHelper.bannerView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Final, so subclasses cannot change the order of binding, ViewModel lookup and setupViews.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = androidx.databinding.DataBindingUtil.setContentView(this, layoutId)

        val provider = androidx.lifecycle.ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )
        val modelClass = viewModelClass.kotlin
        val qualifiedName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key uses the same format as ViewModelProvider's default key, so a plain get with
        // this class on the same store returns the same instance. A class with no qualified name
        // throws before this line is reached.
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", modelClass)

        setupViews()
    }

    abstract fun setupViews()
}

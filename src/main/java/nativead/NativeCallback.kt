package nativead

import android.view.View
import app.databinding.ShimmerBinding
import com.synedor.documentreader.wordoffice.languageActivity.LanguageActivity

/**
 * The language screen's answer to its native ad, told apart by [kind]: 0 the ad is shown, so the
 * loading shimmer stops and gives way to it; 1 there is no ad (failed, premium or ads removed), so
 * the shimmer stops and the whole ad area is hidden.
 */
class NativeCallback(
    val activity: LanguageActivity,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        val binding = activity.binding as ShimmerBinding
        binding.loadingShimmer.stopShimmer()
        binding.loadingShimmer.visibility = View.GONE
        if (kind == 0) {
            binding.nativeAds.visibility = View.VISIBLE
        } else {
            binding.nativeAds.visibility = View.GONE
        }
    }
}

/*
 * Turns slider movement into live adjustments on the perspective view of the page now shown. The
 * number is always shown, but only user-driven changes are written to the view, for the property
 * chosen by the presenter's currentMode.
 */
package app.photocrop

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import logging.Logger2

class PerspectiveSliderListener(
    private val presenter: PhotoFilterFragment
) {

    fun onSliderValueChanged(slider: Slider, value: Float, fromUser: Boolean) {
        presenter.showAdjustValue(value.toInt())
        if (fromUser) {
            // The pager's first child is taken as its inner RecyclerView, and if that view or the
            // page's perspective view can't be found, the change is only shown as a number.
            val recycler = presenter.binding!!.viewPager.getChildAt(0) as? RecyclerView
            val holder = recycler?.let {
                presenter.pagerAdapter.findPerspectiveView(it, presenter.viewModel.currentIndex.value)
            }
            holder?.let { view ->
                when (presenter.currentMode) {
                    AdjustType.CONTRAST -> {
                        // The slider value is scaled as value / 100 + 1, so 50 gives 1.5 and -100
                        // gives 0, before being passed to Logger2.clamp with the bounds 0 and 2.
                        view.contrast = Logger2.clamp(value / 100f + 1f, 0f, 2f)
                    }

                    AdjustType.BRIGHTNESS -> {
                        view.brightness = Logger2.clamp(value / 100f + 1f, 0f, 2f)
                    }

                    AdjustType.SATURATION -> {
                        view.saturation = Logger2.clamp(value / 100f + 1f, 0f, 2f)
                    }

                    AdjustType.WARMTH -> {
                        // Warmth has a lower bound of 0.5, so a slider value of -60, which scales
                        // to 0.4, is passed with the bounds 0.5 and 2.
                        view.warmth = Logger2.clamp(value / 100f + 1f, 0.5f, 2f)
                    }
                }
            }
        }
    }
}

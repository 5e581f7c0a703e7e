package units

import android.content.res.Resources

/** Screen density of the device. */
object Density {

    /** Pixels per dp, e.g. 2.75 on a 440 dpi screen. */
    @JvmStatic
    fun dpScale(): Float = Resources.getSystem().displayMetrics.density
}

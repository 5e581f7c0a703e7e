package adview

import android.app.Activity

/**
 * A provider of the ads one activity shows, which tears them down once the user stops seeing
 * ads (premium or ad removal bought). app.ads3.PremiumPrefsListener (mode 2) watches the purchase
 * flags for it and posts an [AdViewTask] to the activity's UI thread.
 */
interface AdViewController {
    /** The activity the ads are shown in; teardown runs on its UI thread. */
    val activity: Activity

    /** False once premium or ad removal is stored; then no ad may stay on screen. */
    fun shouldShowAds(): Boolean

    /** Cancels pending loads and destroys every ad shown, clearing the slots that held them. */
    fun destroyAll()
}

/*
 * Shows the splash ad held in the inherited mInterstitial holder by adding a new RelativeLayout to
 * the activity's content view and passing that layout, with bidToken, to MBSplashHandler.show.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.mbridge.msdk.out.MBSplashHandler
import mediation.BaseMintegralAd
import region.RegionList

class MintegralSplashAd(
    callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>,
    regionList: RegionList
) :
    BaseMintegralAd(callback, regionList) {
    /**
     * Must be assigned before showAd runs, because reading an unset lateinit property throws.
     */
    lateinit var bidToken: String

    override fun showAd(context: Context?) {
        val activity = context as Activity
        val mTTSplashAd = mInterstitial
        // With nothing loaded, no view is added.
        if (mTTSplashAd != null) {
            val relativeLayout = RelativeLayout(activity)
            activity.window.decorView.findViewById<View>(android.R.id.content).let {
                (it as ViewGroup).addView(relativeLayout)
            }
            (mTTSplashAd.value as MBSplashHandler?)?.show(relativeLayout, bidToken)
        }
    }
}

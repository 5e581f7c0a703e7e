/*
 * Listens for changes to the "Premium" or "RemoveAd" preference. When such a change leaves the
 * owner ad-free, it posts a cleanup task to the owner's activity on the UI thread. Changes to
 * other keys, and changes that turn ads back on, do nothing here.
 */
package app.ads3

import ads.BannerAdProviderImpl as AdHolder
import adview.AdViewController
import adview.AdViewTask
import android.content.SharedPreferences
import app.back.TaskRunner

/**
 * mode picks the owner's type: 0 ZensaTorImpl, 1 AdHolder (the viewers' banner provider), anything
 * else AdViewController.
 */
class PremiumPrefsListener(
    private val owner: Any?,
    private val mode:Int
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(
        prefs: SharedPreferences,
        key: String?
    ) {

        if(mode==0){
            val ads = owner as ZensaTorImpl
            if (key == "Premium" || key == "RemoveAd") {
                // Mode 0 checks the static ZensaTorImpl.isAdFree, mode 1 the holder's own
                // isAdFree, and the last branch the negation of shouldShowAds.
                if (ZensaTorImpl.isAdFree()) {
                    ads.activity.runOnUiThread(TaskRunner(ads,4))
                }
            }
        }else if(mode==1){
            val ads = owner as AdHolder
            if (key == "Premium" || key == "RemoveAd") {
                if (ads.isAdFree()) {
                    ads.activity.runOnUiThread(TaskRunner(ads,14))
                }
            }
        }else {
            val ads = owner as AdViewController
                if (key != "Premium" && key != "RemoveAd") return
                if (ads.shouldShowAds()) return

                ads.activity.runOnUiThread(AdViewTask(ads, 0))
        }
    }
}

/*
 * Relays LibreOfficeProxy callbacks to analytics and MainActivity. Each ad revenue report is
 * converted once, then sent to ROAS, Adjust, the stored lifetime totals and impression tracking.
 * Closing a document sets OpenAds.flagQC to 0. One second later it sets the flag back to 1 and
 * asks the activity to reload its data. Menu selections become tracking events.
 */
package com.synedor.documentreader.wordoffice

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.synedor.documentreader.wordoffice.ads.OpenAds
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.dynamic.LibreOfficeProxy
import com.briteto.tracking.AppPreferences
import com.briteto.tracking.TrackingManager

/**
 * LibreOfficeProxy.DocumentCallback implementation.
 * Tracks ad revenue and reloads the document list on the outer MainActivity
 * when a document is closed.
 */
class ReloadDocumentCallback(private val activity: MainActivity) : LibreOfficeProxy.DocumentCallback {

    override fun onAdRevenueReceived(
        adValue: Long,
        currencyCode: String,
        adUnitId: String,
        responseInfo: String
    ) {
        LibreOfficeProxy.logD(
            "DEVXXXX =>>>>> onAdRevenueReceived :$adValue $currencyCode + $adUnitId + $responseInfo"
        )
        // A failure at any step is printed and swallowed, so the tracking calls after the failing
        // one are skipped.
        try {
            App.initROAS(adValue, currencyCode)
            val adRevenue = AdjustAdRevenue("admob_sdk")
            // adValue is divided by one million, so 2500000 becomes 2.5. That single value feeds
            // Adjust, both stored totals and the impression event.
            val revenue = adValue.toFloat() / 1000000.0f
            adRevenue.setRevenue(revenue.toDouble(), currencyCode)
            Adjust.trackAdRevenue(adRevenue)
            // adLtv and resettableAdLtv both grow by the same revenue on every impression.
            AppPreferences.getInstance().adLtv += revenue
            AppPreferences.getInstance().currency = currencyCode
            AppPreferences.getInstance().resettableAdLtv += revenue
            TrackingManager.logEventAdImpression(
                "banner",
                responseInfo,
                adUnitId,
                AppPreferences.getInstance().nameScreen,
                revenue.toDouble()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDocumentClosed() {
        LibreOfficeProxy.logD("DEVXXXX =>>>>> onDocumentClosed")
        // flagQC stays 0 from the close until the delayed task runs, which covers the one-second
        // gap.
        OpenAds.flagQC = 0
        // Wait a second after the document closes before re-enabling ads and reloading.
        activity.runOnUiThread {
            Handler(Looper.getMainLooper()).postDelayed({
                OpenAds.flagQC = 1
                activity.syncDocuments(force = true)
            }, 1000)
        }
    }

    override fun onMenuItemSelected(menuItemId: String) {
        val params = Bundle().apply {
            putString("menu_item_id", menuItemId)
            putString("action", "create_file")
        }
        App.trackingEvent("libre_menu_item_selected", params)
    }
}

/*
 * Loads a banner ad into an activity container given by id; release does nothing unless an
 * implementation overrides it.
 */
package com.sysafen.ezteditor.core.common

import android.app.Activity
import android.view.View

interface BannerAdProvider {
    fun load(
        activity: Activity,
        adUnitId: String,
        containerId: Int,
        screenName: (Any?, Any?) -> Unit,
        size: (Any?, Any?) -> Unit,
        onReady: (Any?) -> Unit,
    ): BannerAdLoad

    fun release(adView: View) = Unit
}

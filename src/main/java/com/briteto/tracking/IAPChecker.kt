package com.briteto.tracking

import app.analytics2.ApiClient
import app.pdf.render2.CallbackHolder
import com.synedor.documentreader.wordoffice.common.App
import com.briteto.tracking.model.IAPSubs
import com.sysafen.ezteditor.ActionDispatcher
import kotlin.jvm.internal.Ref
import retrofit2.Callback
import session.AppSession

/**
 * Brings the in-app purchase figures of the analytics user properties (purchase counts and
 * lifetime value) up to date at start: the subscription events the tracking server recorded for
 * the last purchase token are fetched, and those newer than the last one handled are counted
 * ([ActionDispatcher] kind 8). It records revenue only; whether the user has premium is decided by
 * billing, not here.
 */
object IAPChecker {

    /**
     * Starts the fetch for the stored purchase token; does nothing when no purchase was made.
     * When the request cannot be made the handler runs with no events, which changes nothing.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun updateIAPValue() {
        val prefs = AppSession.getInstance().prefs
        val token = Ref.ObjectRef<String>()
        token.element = prefs.getString("last_token", "") ?: ""
        if (token.element.isBlank()) return
        val lastTimeUpdateIAP = Ref.LongRef()
        lastTimeUpdateIAP.element = prefs.getLong("last_time_update_iap", -1L)
        val handler = ActionDispatcher(8, token, lastTimeUpdateIAP)
        try {
            ApiClient.api.create(IAPCall::class.java)
                .getInfo(token.element, App.instance.packageName)
                .enqueue(CallbackHolder(handler) as Callback<IAPSubs>)
        } catch (e: Exception) {
            handler.invoke(null)
        }
    }
}

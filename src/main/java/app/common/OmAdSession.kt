package app.common

import android.content.Context
import android.webkit.WebView
import androidx.work.impl.WorkDatabase
import app.support2.JobSpec
import app.support2.MultiHolder
import androidx.work.WorkerParameters.RuntimeExtras
import app.util2.Checks
import com.fyber.inneractive.sdk.web.m_2
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

/**
 * Each constructor stores different kinds of values in the same fields, which is why they are
 * typed Any?. Read a field only as the constructor that built the object defines it.
 */
class OmAdSession {
    val partner: Any?
    val webView: Any?
    val verificationResources: ArrayList<Any?>?
    val scriptContent: Any?
    val customReferenceData: Any?
    var creativeType: Any?
    val resourcesById: Any?

    val appContext: Any?

    constructor(
        context: Context?,
        partner: config.WorkConfiguration?,
        webView: executor.BackgroundExecutor?,
        nccApiUrl: BlockMessage?,
        sessionId: WorkDatabase?,
        params: JobSpec?,
        fallBackSessionIds: ArrayList<*>?
    ) {
        this.partner = partner
        this.webView = webView
        this.resourcesById = nccApiUrl
        this.scriptContent = sessionId
        this.customReferenceData = params
        this.verificationResources = fallBackSessionIds as ArrayList<Any?>?
        val appContext = context!!.getApplicationContext()
        this.appContext = appContext
        this.creativeType = RuntimeExtras()
    }

    constructor(
        partner: measurement.MeasurementPartner?,
        webView: m_2?,
        scriptContent: String?,
        verificationResources: ArrayList<*>?,
        creativeType: measurement.MeasurementContextType?
    ) {
        // Each resource is listed in order and also keyed by a fresh random UUID. Duplicate
        // resources therefore get separate entries. A null list leaves both collections empty.
        this.verificationResources = ArrayList()
        this.resourcesById = HashMap<String?, Any?>()
        this.partner = partner
        this.webView = webView
        this.scriptContent = scriptContent
        this.creativeType = creativeType
        if (verificationResources != null) {
            this.verificationResources!!.addAll(verificationResources)
            for (resource in verificationResources) {
                val uuid = UUID.randomUUID().toString()
                (resourcesById as HashMap<String?, Any?>)[uuid] = resource
            }
        }
        // Both fields end up holding the same empty string.
        this.appContext = ""
        this.customReferenceData = this.appContext
    }

    constructor(
        partner: viewability.ViewabilityPartner?,
        webView: WebView?,
        scriptContent: String?,
        verificationResources: List<*>?,
        appContext: String?,
        customReferenceData: String?,
        creativeType: viewability.ViewabilityContextType?
    ) {
        this.verificationResources = ArrayList()
        this.resourcesById = HashMap<String?, Any?>()
        this.partner = partner
        this.webView = webView
        this.scriptContent = scriptContent
        this.creativeType = creativeType
        if (verificationResources != null) {
            this.verificationResources!!.addAll(verificationResources)
            for (resource in verificationResources as List<viewability.VerificationResource>) {
                val uuid: String = UUID.randomUUID().toString()
                (resourcesById as HashMap<String?, Any?>).put(uuid, resource)
            }
        }
        this.appContext = appContext
        this.customReferenceData = customReferenceData
    }

    constructor(
        partner: String?,
        webView: String?,
        verificationResources: ArrayList<*>?,
        resourcesById: String?,
        scriptContent: String?,
        customReferenceData: String?,
        appContext: String?,
        creativeType: MultiHolder?
    ) {
        this.partner = partner
        this.webView = webView
        // The caller's list is kept without copying, so later changes to it show through in this
        // object.
        this.verificationResources = verificationResources as ArrayList<Any?>?
        this.resourcesById = resourcesById
        this.scriptContent = scriptContent
        this.customReferenceData = customReferenceData
        this.appContext = appContext
        this.creativeType = creativeType
    }

    companion object {
        @JvmStatic
        fun createNativeSession(
            partner: viewability.ViewabilityPartner?,
            oMSDKScriptContent: String?,
            verificationScriptResourceWithoutCallbacksList: List<*>?,
            contentUrl: String?,
            customReferenceData: String?
        ): OmAdSession {
            Checks.requireNonNull(oMSDKScriptContent, "OM SDK JS script content is null")
            Checks.requireNonNull(verificationScriptResourceWithoutCallbacksList, "VerificationScriptResources is null")
            if (customReferenceData != null) {
                // A null value is allowed. A length of 256 passes, and 257 throws.
                if (!(customReferenceData.length <= 256)) {
                    throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")
                }
            }
            // A native session has no WebView. The contentUrl is stored in the appContext field.
            return OmAdSession(
                partner,
                null as WebView?,
                oMSDKScriptContent,
                verificationScriptResourceWithoutCallbacksList,
                contentUrl,
                customReferenceData,
                viewability.ViewabilityContextType.NATIVE
            )
        }
    }
}

/*
 * Holds values for one session in fields that are set once in the constructor; only creativeType
 * is var and can be reassigned later. The string and holder arguments are stored in Any? fields.
 */
package app.common

import app.support2.MultiHolder
import java.util.ArrayList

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
        // The unchecked cast stores the caller's list object itself, so later changes by the
        // caller show through this field.
        this.verificationResources = verificationResources as ArrayList<Any?>?
        this.resourcesById = resourcesById
        this.scriptContent = scriptContent
        this.customReferenceData = customReferenceData
        this.appContext = appContext
        this.creativeType = creativeType
    }
}

/*
 * Sends a writer exchange plan through a transport, by default the in-process demo server, inside
 * an API call tracked by operation and DOCX file type. The request is serialized and posted, the
 * reply is parsed, and plan.validate turns the response into segment replacements.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.common.AiFeatureAnalytics
import com.sysafen.ezteditor.core.common.AiFeatureFileType
import com.sysafen.ezteditor.core.common.AiFeatureName

class DemoDocumentTextClient(
    private val transport: DocumentTextTransport = DemoDocumentTextServer(),
) {
    suspend fun post(plan: WriterDocumentExchangePlan): DemoDocumentExchange =
        AiFeatureAnalytics.trackApiCall(
            plan.request.operation.featureName(),
            AiFeatureFileType.DOCX,
        ) {
            val requestJson = plan.request.toJson(2)
            val responseJson = transport.post(requestJson)
            val response = DocumentTextResponse.fromJson(responseJson)
            DemoDocumentExchange(requestJson, responseJson, response, plan.validate(response))
        }
}

private fun DocumentTextOperation.featureName(): AiFeatureName = when (this) {
    DocumentTextOperation.TRANSLATE -> AiFeatureName.TRANSLATE
    DocumentTextOperation.SPELL_CHECK -> AiFeatureName.CHECK_SPELL
}

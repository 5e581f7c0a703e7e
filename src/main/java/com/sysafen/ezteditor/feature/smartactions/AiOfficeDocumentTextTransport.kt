package com.sysafen.ezteditor.feature.smartactions

/**
 * Sends document text jobs through [AiOfficeApiClient] and maps the
 * server's answer back to a [DocumentTextResponse].
 */
class AiOfficeDocumentTextTransport(
    private val api: AiOfficeApiClient
) : DocumentTextTransport {
    /**
     * The job is parsed back into a request so the server's answer can be checked against the same
     * segments; mapping errors reach the caller.
     */
    override suspend fun post(jobJson: String): String {
        val source = DocumentTextRequest.fromJson(jobJson)
        val serverJob = AiOfficeDocumentTextMapper.toServerJob(source)
        val response = api.processDocumentText(
            operation = source.operation,
            jsonPayload = serverJob,
            fileName = "${source.operation.wireValue}-${source.jobId}.json"
        )
        return AiOfficeDocumentTextMapper.fromServerResponse(source, response).toJson()
    }
}

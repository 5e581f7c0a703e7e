package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class AiOfficeApiClient(
    private val api: AiOfficeRetrofitApi,
    private val tokenStore: AiOfficeTokenStore,
    private val secretProvider: () -> String,
    private val queuePollingPolicy: AiOfficeQueuePollingPolicy = AiOfficeQueuePollingPolicy()
) {
    private val tokenMutex = Mutex()

    /**
     * The mutex makes concurrent callers wait for one device registration instead of each sending
     * the secret; it is not reentrant, so nothing inside this block may call getAccessToken again.
     */
    suspend fun getAccessToken(forceRefresh: Boolean = false): String = tokenMutex.withLock {
        if (!forceRefresh) {
            // A blank stored token counts as missing and triggers a new registration.
            tokenStore.read()?.takeIf { it.isNotBlank() }?.let { return@withLock it }
        }

        val secret = secretProvider()
        val requestBody = JSONObject()
            .put("secret", secret)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)

        val response = api.addDevice(requestBody)

        val body = readBodyOrThrow(response, "Get access token")
        val token = JSONObject(body)
            .optJSONObject("data")
            ?.optString("access_token")
            .orEmpty()

        // An empty token is never written to the store.
        if (token.isBlank()) {
            throw IllegalStateException("AI Office returned an empty access token.")
        }

        tokenStore.write(token)
        token
    }

    suspend fun summarize(
        text: String,
        onUpdate: (AiOfficeSummaryUpdate) -> Unit = {}
    ): AiOfficeSummaryResult {
        if (text.isBlank()) {
            throw IllegalArgumentException("There is no document text to summarize.")
        }
        AiTextLimitPolicy.requireWithinLimit(text)

        val requestBody = JSONObject()
            .put("text", text)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)

        val response = authorized { api.summarize(it, requestBody) }

        var finalSummary = ""
        var documentId = ""
        consumeSse(response) { payload ->
            val event = JSONObject(payload)
            throwIfApiError(event)
            if (event.optString("summary").isNotBlank()) {
                finalSummary = event.optString("summary")
            } else {
                // A full "summary" field replaces everything gathered so far, while a "delta" is
                // appended, so a late full summary overwrites the streamed text rather than
                // doubling it.
                finalSummary += event.optString("delta").orEmpty()
            }

            // document_id is taken only from the "done" object and is never cleared by later
            // events.
            event.optJSONObject("done")?.optString("document_id").orEmpty().let { value ->
                if (value.isNotBlank()) documentId = value
            }
            // Only the message of the last step in each event is reported.
            val lastStep = event.optJSONArray("steps")?.lastObject()
            onUpdate(
                AiOfficeSummaryUpdate(
                    message = lastStep?.optString("message").orEmpty(),
                    partialMarkdown = finalSummary,
                    documentId = documentId
                )
            )
        }

        // A result needs both a non-blank summary and a document_id, even if the stream ended
        // normally.
        if (finalSummary.isBlank()) {
            throw IllegalStateException("AI Office returned an empty summary.")
        }
        if (documentId.isBlank()) {
            throw IllegalStateException("AI Office did not return a document_id.")
        }

        return AiOfficeSummaryResult(finalSummary, documentId)
    }

    suspend fun chat(
        message: String,
        documentId: String,
        onUpdate: (AiOfficeChatUpdate) -> Unit = {}
    ): AiOfficeChatResult {
        if (message.isBlank()) {
            throw IllegalArgumentException("Chat message is empty.")
        }
        if (documentId.isBlank()) {
            throw IllegalArgumentException("document_id is required for document chat.")
        }

        val requestBody = JSONObject()
            .put("message", message)
            .put("document_ids", documentId.toLongOrNull() ?: documentId)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)

        val response = authorized { api.chat(it, requestBody) }

        var answer = ""
        var sessionId = ""
        // The requested id stays the result until an event sends a non-empty id list.
        var documentIds = listOf(documentId)
        var sources: List<AiOfficeChatSource> = emptyList()
        var suggestions: List<String> = emptyList()
        var done = false
        consumeSse(response) { payload ->
            val event = JSONObject(payload)
            throwIfApiError(event)
            event.optString("session_id").let { value ->
                if (value.isNotBlank()) sessionId = value
            }
            event.optJSONArray("document_ids")?.let { value ->
                val ids = value.stringValues()
                if (ids.isNotEmpty()) documentIds = ids
            }
            event.optString("answer").let { value ->
                if (value.isNotBlank()) answer = value
            }
            event.optJSONArray("sources")?.let { sourceArray ->
                sources = sourceArray.objects().map { source ->
                    AiOfficeChatSource(
                        index = source.optInt("index"),
                        fileName = source.optString("file_name"),
                        page = source.opt("page")?.takeIf { it != JSONObject.NULL }?.toString()?.toIntOrNull(),
                        score = source.optDouble("score"),
                        snippet = source.optString("snippet"),
                        nodeId = source.optString("node_id")
                    )
                }
            }
            event.optJSONArray("suggestions")?.let { suggestionArray ->
                suggestions = suggestionArray.stringValues()
            }
            // An event without "done" keeps the previous value, so once true it stays true unless
            // an event sends false.
            done = event.optBoolean("done", done)
            onUpdate(AiOfficeChatUpdate(answer, sessionId, sources, suggestions, done))
        }

        if (answer.isBlank()) {
            throw IllegalStateException("AI Office returned an empty chat answer.")
        }

        return AiOfficeChatResult(answer, sessionId, documentIds, sources, suggestions)
    }

    internal suspend fun processDocumentText(
        operation: DocumentTextOperation,
        jsonPayload: String,
        fileName: String
    ): String {
        val request = DocumentTextRequest.fromJson(jsonPayload)
        // Segment lengths are checked before anything is uploaded.
        AiTextLimitPolicy.requireWithinLimit(request.segments.map { it.text })

        val requestBody = jsonPayload.toRequestBody(JSON_MEDIA_TYPE)
        val form = MultipartBody.Part.createFormData(
            name = "file",
            filename = fileName,
            body = requestBody
        )
        val submitted = readBodyOrThrow(
            authorized { token ->
                when (operation) {
                    DocumentTextOperation.TRANSLATE -> api.translate(token, form)
                    DocumentTextOperation.SPELL_CHECK -> api.spellcheck(token, form)
                }
            },
            operation.wireValue
        )
        // When the submit response already carries the output, the let returns it straight from
        // this function and no queue is polled; otherwise the queue id is read from the same body.
        val queueId = immediateDocumentOutput(submitted)?.let {
            return resolveDocumentOutput(operation, it)
        } ?: queueIdFrom(submitted)

        return awaitDocumentTextQueue(operation, queueId)
    }

    private suspend fun awaitDocumentTextQueue(
        operation: DocumentTextOperation,
        queueId: String
    ) = try {
        // The timeout is turned into AiOfficeApiException so callers see an API failure rather
        // than a cancellation; for example 90000 ms is reported as 90 seconds.
        withTimeout(queuePollingPolicy.timeoutMillis) {
            pollDocumentText(operation, queueId)
        }
    } catch (_: TimeoutCancellationException) {
        throw AiOfficeApiException(
            "AI Office ${operation.wireValue} queue $queueId timed out after ${queuePollingPolicy.timeoutMillis / 1000} seconds."
        )
    }

    private suspend fun pollDocumentText(
        operation: DocumentTextOperation,
        queueId: String
    ): String {
        while (true) {
            // Cancellation is checked before each queue request, not only inside the delay.
            currentCoroutineContext().ensureActive()
            val state = parseQueueState(
                readBodyOrThrow(
                    authorized { token -> api.queueById(token, queueId) },
                    "Observe ${operation.wireValue} queue"
                ),
                queueId
            )
            when (state.status) {
                // Only waiting and processing statuses loop again; the loop ends only by returning
                // an output or throwing.
                QUEUE_STATUS_WAITING, QUEUE_STATUS_PROCESSING -> delay(queuePollingPolicy.intervalMillis)

                QUEUE_STATUS_COMPLETE -> {
                    val output = state.output
                        ?: throw AiOfficeApiException("AI Office queue $queueId completed without output.")
                    return resolveDocumentOutput(operation, output)
                }

                QUEUE_STATUS_FAILED -> throw AiOfficeApiException(
                    state.errorMessage.ifBlank {
                        "AI Office ${operation.wireValue} queue $queueId failed."
                    }
                )

                else -> throw AiOfficeApiException(
                    "AI Office queue $queueId returned unsupported status ${state.status}."
                )
            }
        }
    }

    private suspend fun resolveDocumentOutput(
        operation: DocumentTextOperation,
        output: AiOfficeDocumentOutput
    ): String {
        // Inline JSON takes priority over the result file URL.
        output.inlineJson?.let { return it }
        val fileUrl = output.fileUrl
            ?: throw AiOfficeApiException(
                "AI Office ${operation.wireValue} output did not contain JSON or a result file URL."
            )
        val downloaded = readBodyOrThrow(
            api.downloadDocumentResult(fileUrl),
            "Download ${operation.wireValue} result file"
        )
        val parsed = parseJson(downloaded, "AI Office ${operation.wireValue} result file")
        // Scalar JSON such as a bare string or number is rejected; the returned text is the
        // re-serialized object or array.
        if (parsed !is JSONObject && parsed !is JSONArray) {
            throw AiOfficeApiException(
                "AI Office ${operation.wireValue} result file did not contain a JSON object or array."
            )
        }
        return parsed.toString()
    }

    private suspend fun authorized(
        request: suspend (String) -> Response<ResponseBody>
    ): Response<ResponseBody> {
        val token = getAccessToken()
        var response = request("Bearer $token")
        // A rejected token is dropped and the request is retried once with a fresh one.
        if (response.code() == HTTP_UNAUTHORIZED) {
            // The rejected response is closed before the retry so its connection is released. Only
            // one retry is made; a second 401 falls through to the success check below.
            closeBodies(response)
            tokenStore.clear()
            response = request("Bearer ${getAccessToken(forceRefresh = true)}")
        }
        if (!response.isSuccessful) {
            readBodyOrThrow(response, "AI Office request")
        }
        return response
    }

    companion object {
        fun create(
            context: Context,
            config: AiOfficeRuntimeConfig = AiOfficeRuntimeConfig()
        ): AiOfficeApiClient {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .callTimeout(4, TimeUnit.MINUTES)
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(config.normalizedBaseUrl)
                .client(okHttpClient)
                .build()
            val secretBuilder = AiOfficeSecretBuilder(context, config.secretKey)
            return AiOfficeApiClient(
                api = retrofit.create(AiOfficeRetrofitApi::class.java),
                tokenStore = AiOfficeAccessTokenStore(context),
                secretProvider = secretBuilder::buildSecret
            )
        }

        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        private const val HTTP_UNAUTHORIZED = 401
        /**
         * Numeric queue status codes returned by the queue endpoint; any other value is reported
         * as unsupported.
         */
        private const val QUEUE_STATUS_WAITING = 0
        private const val QUEUE_STATUS_PROCESSING = 1
        private const val QUEUE_STATUS_COMPLETE = 2
        private const val QUEUE_STATUS_FAILED = 3
    }
}

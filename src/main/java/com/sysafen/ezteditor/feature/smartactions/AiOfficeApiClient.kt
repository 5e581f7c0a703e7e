/*
 * A client for an AI Office HTTP service. It obtains a bearer token and keeps it in a token store,
 * streams document summaries and chat answers as server-sent events, and submits translation or
 * spell-check jobs that either finish at once or run in a queue that is polled. Every authorized
 * call goes through authorized, which reads or fetches the token under a mutex and retries once
 * after a 401 with a forced refresh. Streamed events are split by consumeSse and folded into
 * running values, and a callback sees each step. Queued jobs are polled at a fixed interval under
 * a timeout until they reach a final status, and the result comes back as JSON text, downloaded
 * first when the service only gives a file URL.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Calls go through api, tokens persist in tokenStore, and secretProvider is called only when a new
 * token must be requested; queuePollingPolicy supplies the poll interval and the overall queue
 * timeout.
 */
class AiOfficeApiClient(
    private val api: AiOfficeRetrofitApi,
    private val tokenStore: AiOfficeTokenStore,
    private val secretProvider: () -> String,
    private val queuePollingPolicy: AiOfficeQueuePollingPolicy = AiOfficeQueuePollingPolicy()
) {
    /**
     * Serializes token reads and refreshes, so callers that arrive together wait for one addDevice
     * call and then read the stored token, rather than each requesting a new one.
     */
    private val tokenMutex = Mutex()

    /**
     * Returns the stored token when one exists and forceRefresh is false. Otherwise it posts a
     * fresh secret to addDevice, takes data.access_token and stores it. A blank token throws, and
     * nothing is written to the store.
     */
    suspend fun getAccessToken(forceRefresh: Boolean = false): String = tokenMutex.withLock {
        if (!forceRefresh) {
            // return@withLock leaves only the lambda, so the mutex is still released on this early
            // path; a blank stored token counts as missing.
            tokenStore.read()?.takeIf { it.isNotBlank() }?.let { return@withLock it }
        }

        val secret = secretProvider()
        val requestBody = JSONObject()
            .put("secret", secret)
            .toString()
            .toRequestBody(JSON_MEDIA_TYPE)

        val response = api.addDevice(requestBody)

        // addDevice is called directly rather than through authorized, because no token exists
        // yet; a failed status throws here, and a body that is not a JSON object makes JSONObject
        // throw.
        val body = readBodyOrThrow(response, "Get access token")
        val token = JSONObject(body)
            .optJSONObject("data")
            ?.optString("access_token")
            .orEmpty()

        if (token.isBlank()) {
            throw IllegalStateException("AI Office returned an empty access token.")
        }

        tokenStore.write(token)
        token
    }

    /**
     * Sends the whole text in one request and folds every streamed event through handleText. Both
     * a non-blank summary and a document_id must have arrived by the end of the stream, or the
     * call throws after streaming.
     */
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

        // Ref holders let the static handleText update these values across events, since it cannot
        // capture local vars.
        val finalSummary = Ref.ObjectRef<String>().apply { element = "" }
        val documentId = Ref.ObjectRef<String>().apply { element = "" }
        consumeSse(response) { payload -> handleText(finalSummary, onUpdate, documentId, payload) }

        if (finalSummary.element.isBlank()) {
            throw IllegalStateException("AI Office returned an empty summary.")
        }
        if (documentId.element.isBlank()) {
            throw IllegalStateException("AI Office did not return a document_id.")
        }

        return AiOfficeSummaryResult(finalSummary.element, documentId.element)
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
        // Starts with the caller's id, so the result still names a document when no event lists
        // document_ids.
        var documentIds = listOf(documentId)
        var sources: List<AiOfficeChatSource> = emptyList()
        var suggestions: List<String> = emptyList()
        var done = false
        // Each event overwrites only the fields it carries. A later non-blank answer replaces the
        // earlier one instead of being appended, while a sources or suggestions array replaces the
        // old list even when it is empty.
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
            // When an event has no done flag, the previous value is kept, so once true it stays
            // true unless the server sends false.
            done = event.optBoolean("done", done)
            onUpdate(AiOfficeChatUpdate(answer, sessionId, sources, suggestions, done))
        }

        if (answer.isBlank()) {
            throw IllegalStateException("AI Office returned an empty chat answer.")
        }

        return AiOfficeChatResult(answer, sessionId, documentIds, sources, suggestions)
    }

    /**
     * The payload is parsed only to check the text limit over its segments; the raw JSON text
     * itself is uploaded as a multipart part named "file" under fileName.
     */
    internal suspend fun processDocumentText(
        operation: DocumentTextOperation,
        jsonPayload: String,
        fileName: String
    ): String {
        val request = DocumentTextRequest.fromJson(jsonPayload)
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
        // When the submit response already carries output, the return inside let leaves the
        // function at once; otherwise a queue id is required and polling starts.
        val queueId = immediateDocumentOutput(submitted)?.let {
            return resolveDocumentOutput(operation, it)
        } ?: queueIdFrom(submitted)

        return awaitDocumentTextQueue(operation, queueId)
    }

    /**
     * withTimeout cancels polling after timeoutMillis, and the resulting
     * TimeoutCancellationException becomes an AiOfficeApiException; the seconds shown use integer
     * division, so 90000 ms reads 90 and 1500 ms reads 1.
     */
    private suspend fun awaitDocumentTextQueue(
        operation: DocumentTextOperation,
        queueId: String
    ) = try {
        withTimeout(queuePollingPolicy.timeoutMillis) {
            pollDocumentText(operation, queueId)
        }
    } catch (_: TimeoutCancellationException) {
        throw AiOfficeApiException(
            "AI Office ${operation.wireValue} queue $queueId timed out after ${queuePollingPolicy.timeoutMillis / 1000} seconds."
        )
    }

    /**
     * Statuses 0 and 1 wait one interval and poll again, 2 resolves the output, and 3 throws with
     * the server's message; any other value throws. Each poll goes through authorized, so a token
     * may be refreshed mid-wait.
     */
    private suspend fun pollDocumentText(
        operation: DocumentTextOperation,
        queueId: String
    ): String {
        while (true) {
            // Cancellation is checked before each request, not only inside delay.
            currentCoroutineContext().ensureActive()
            val state = parseQueueState(
                readBodyOrThrow(
                    authorized { token -> api.queueById(token, queueId) },
                    "Observe ${operation.wireValue} queue"
                ),
                queueId
            )
            when (state.status) {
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

    /**
     * Inline JSON wins when both forms are present. A file URL is fetched without a bearer token,
     * must hold a JSON object or array, and is returned re-serialized by toString, so its
     * formatting can differ from the download.
     */
    private suspend fun resolveDocumentOutput(
        operation: DocumentTextOperation,
        output: AiOfficeDocumentOutput
    ): String {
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
        if (parsed !is JSONObject && parsed !is JSONArray) {
            throw AiOfficeApiException(
                "AI Office ${operation.wireValue} result file did not contain a JSON object or array."
            )
        }
        return parsed.toString()
    }

    /**
     * The 401 retry happens once: a second 401, like any other failed status, goes to
     * readBodyOrThrow, which always throws for a failure. A successful response is returned
     * unread, so the caller must read or close its body.
     */
    private suspend fun authorized(
        request: suspend (String) -> Response<ResponseBody>
    ): Response<ResponseBody> {
        val token = getAccessToken()
        var response = request("Bearer $token")
        // A rejected token is dropped and the request is retried once with a fresh one.
        if (response.code() == HTTP_UNAUTHORIZED) {
            // The rejected response's bodies are closed before the retry so its connection is
            // released.
            closeBodies(response)
            tokenStore.clear()
            response = request("Bearer ${getAccessToken(forceRefresh = true)}")
        }
        if (!response.isSuccessful) {
            readBodyOrThrow(response, "AI Office request")
        }
        return response
    }

    /**
     * The body of a successful [response] as text, for [operation]'s error messages. A failed
     * status throws [AiOfficeApiException] with the server's own message when its error body
     * carries one (`message` or `error`, at the top or under `data`), else with the HTTP code.
     * Both bodies are closed here.
     */
    private suspend fun readBodyOrThrow(response: Response<ResponseBody>, operation: String): String =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because string() reads the body in a blocking way.
            if (!response.isSuccessful) {
                val errorText = try {
                    // The finally block closes the bodies even when reading the error body throws.
                    response.errorBody()?.use { it.string() }.orEmpty()
                } finally {
                    closeBodies(response)
                }
                // An error body that is empty or not a JSON object gives no server message, so for
                // example an HTML page with status 500 yields "… failed with HTTP 500."
                val serverMessage = try {
                    errorMessageOf(JSONObject(errorText))
                } catch (_: JSONException) {
                    ""
                }
                throw AiOfficeApiException(
                    "$operation failed with HTTP ${response.code()}" +
                        if (serverMessage.isNotBlank()) ": $serverMessage" else "."
                )
            }
            // use closes the success body after it is read as text.
            response.body()?.use { it.string() }
                ?: throw AiOfficeApiException("$operation returned an empty response.")
        }

    /**
     * Reads the server-sent event stream of [response] and hands each event's data to [onEvent]
     * in arrival order. The `data:` lines of one event are joined with newlines and the event ends
     * at a blank line (or at the end of the stream); comment lines and other fields are skipped,
     * as is the `[DONE]` end marker. The stream is read on the IO dispatcher, so [onEvent] runs
     * there too; the body is closed however the reading ends.
     */
    private suspend fun consumeSse(response: Response<ResponseBody>, onEvent: (String) -> Unit) {
        withContext(Dispatchers.IO) {
            val body = response.body() ?: throw AiOfficeApiException("AI Office returned an empty event stream.")
            body.use {
                val data = StringBuilder()
                var hasData = false
                // The buffer is cleared before onEvent runs, so every event is delivered once with
                // only its own lines.
                fun dispatch() {
                    if (hasData) {
                        val payload = data.toString()
                        data.setLength(0)
                        hasData = false
                        if (payload.isNotBlank() && payload.trim() != "[DONE]") onEvent(payload)
                    }
                }
                val reader = it.charStream().buffered()
                while (true) {
                    // Cancellation is checked between lines; a readLine that is waiting for data
                    // is not interrupted by this check.
                    currentCoroutineContext().ensureActive()
                    val line = reader.readLine() ?: break
                    when {
                        line.isEmpty() -> dispatch()
                        line.startsWith(":") -> Unit
                        // Other fields such as event: or id: match no branch and are ignored.
                        line.startsWith("data:") -> {
                            // Several data lines join with newlines: "data: a" then "data:b" give
                            // "a\nb"; only one space after the colon is removed.
                            if (hasData) data.append('\n')
                            data.append(line.removePrefix("data:").removePrefix(" "))
                            hasData = true
                        }
                    }
                }
                // Flushes a final event that the stream ended without a blank line after.
                dispatch()
            }
        }
    }

    /** The `data` object of a JSON response, or the response itself when it has none. */
    private fun dataOf(json: JSONObject): JSONObject = json.optJSONObject("data") ?: json

    /**
     * The output a submit response already carries (see [documentOutputOf]), or null when the job
     * was only queued.
     */
    private fun immediateDocumentOutput(body: String): AiOfficeDocumentOutput? =
        documentOutputOf(dataOf(parseJsonObject(body, "AI Office submit response")))

    /** The queue id a submit response names (`queue_id`, or `id`); a response without one throws. */
    private fun queueIdFrom(body: String): String {
        val data = dataOf(parseJsonObject(body, "AI Office submit response"))
        val queueId = data.optString("queue_id").ifBlank { data.optString("id") }
        // optString returns the text "null" for a JSON null, so that value is rejected like a
        // blank id.
        if (queueId.isBlank() || queueId == "null") {
            throw AiOfficeApiException("AI Office did not return a queue id.")
        }
        return queueId
    }

    /**
     * One polled state of queue [queueId]: its numeric `status`, the error text a failed job
     * gives, and its output when it carries one.
     */
    private fun parseQueueState(body: String, queueId: String): AiOfficeQueueState {
        // A missing status throws, while a status that is not an integer becomes -1 and then fails
        // in pollDocumentText as unsupported.
        val data = dataOf(parseJsonObject(body, "AI Office queue $queueId"))
        if (!data.has("status")) {
            throw AiOfficeApiException("AI Office queue $queueId returned no status.")
        }
        return AiOfficeQueueState(
            status = data.optInt("status", -1),
            errorMessage = errorMessageOf(data),
            output = documentOutputOf(data)
        )
    }

    /**
     * The result a job object holds: inline JSON under `result` or `output` (an object or array,
     * or a string holding one), and/or a result file URL under `file_url` or `result_url`. Null
     * when it holds neither.
     */
    private fun documentOutputOf(data: JSONObject): AiOfficeDocumentOutput? {
        // "result" is checked before "output". A string counts only when it parses as an object or
        // array: "{\"a\":1}" counts, "done" does not, and in that case the loop goes on to
        // "output".
        var inline: String? = null
        for (key in listOf("result", "output")) {
            val value = data.opt(key)
            inline = when (value) {
                is JSONObject, is JSONArray -> value.toString()
                is String -> value.takeIf { text ->
                    val parsed = try { JSONTokener(text).nextValue() } catch (_: JSONException) { null }
                    parsed is JSONObject || parsed is JSONArray
                }
                else -> null
            }
            if (inline != null) break
        }
        // The first non-blank URL wins, with file_url before result_url; both an inline value and
        // a URL may be set together.
        val fileUrl = listOf("file_url", "result_url")
            .map { data.optString(it) }
            .firstOrNull { it.isNotBlank() && it != "null" }
        if (inline == null && fileUrl == null) return null
        return AiOfficeDocumentOutput(inlineJson = inline, fileUrl = fileUrl)
    }

    /**
     * Arrays and scalars are rejected here, so only a JSON object passes.
     */
    private fun parseJsonObject(body: String, what: String): JSONObject =
        parseJson(body, what) as? JSONObject ?: throw AiOfficeApiException("$what is not a JSON object.")

    /** [body] parsed as one JSON value (object, array or scalar); malformed text throws [AiOfficeApiException] naming [what]. */
    private fun parseJson(body: String, what: String): Any =
        try {
            JSONTokener(body).nextValue() ?: throw AiOfficeApiException("$what is empty.")
        } catch (e: JSONException) {
            throw AiOfficeApiException("$what is not valid JSON.", e)
        }

    /** Closes the body and error body of a response that will not be read, releasing its connection. */
    private fun closeBodies(response: Response<ResponseBody>) {
        // Both bodies are closed because a response carries one or the other depending on its
        // status.
        response.body()?.close()
        response.errorBody()?.close()
    }

    /** The array's non-blank string entries, in order. */
    private fun JSONArray.stringValues(): List<String> =
        List(length()) { optString(it).ifBlank { null } }.filterNotNull()

    /** The array's object entries, in order; other entries are skipped. */
    private fun JSONArray.objects(): List<JSONObject> = List(length()) { optJSONObject(it) }.filterNotNull()

    companion object {
        /**
         * One streamed event ([payload]) of [summarize]: a full `summary` replaces [finalSummary],
         * a `delta` is appended to it, the `done` object's document_id goes to [documentId], and
         * [onUpdate] gets the summary so far with the last step's message. An error event throws.
         */
        @JvmStatic
        fun handleText(
            finalSummary: Ref.ObjectRef<String>,
            onUpdate: (AiOfficeSummaryUpdate) -> Any?,
            documentId: Ref.ObjectRef<String>,
            payload: String,
        ) {
            val event = JSONObject(payload)
            throwIfApiError(event)
            // A full summary replaces what has built up, and otherwise the delta is appended (an
            // absent delta adds nothing): deltas "Hel" and "lo" give "Hello", and a later summary
            // "Hi" leaves "Hi".
            if (event.optString("summary").isNotBlank()) {
                finalSummary.element = event.optString("summary")
            } else {
                finalSummary.element += event.optString("delta").orEmpty()
            }

            // A later non-blank document_id replaces an earlier one; events without a done object
            // leave it as it is.
            event.optJSONObject("done")?.optString("document_id").orEmpty().let { value ->
                if (value.isNotBlank()) documentId.element = value
            }
            // Only the last entry of steps is shown; the message is blank when steps is missing,
            // empty, or ends in a non-object.
            val lastStep = event.optJSONArray("steps")?.lastObject()
            onUpdate(
                AiOfficeSummaryUpdate(
                    message = lastStep?.optString("message").orEmpty(),
                    summary = finalSummary.element,
                    documentId = documentId.element
                )
            )
        }

        /**
         * Throws [AiOfficeApiException] when a streamed [event] reports an error: an `error` field
         * that is a non-blank string or an object (its `message` is used), or `success` set to false.
         */
        private fun throwIfApiError(event: JSONObject) {
            // An error value of null, JSON null or false defers to success, which defaults to
            // true. For example {"success":false} fails, {"error":""} passes, and
            // {"error":{"code":1}} fails with the generic message unless a message is found
            // elsewhere.
            val error = event.opt("error")
            val failed = when (error) {
                null, JSONObject.NULL, false -> !event.optBoolean("success", true)
                is String -> error.isNotBlank()
                else -> true
            }
            if (failed) {
                throw AiOfficeApiException(errorMessageOf(event).ifBlank { "AI Office reported an error." })
            }
        }

        /** The readable message of an error payload: `message`, or `error` as text or as an object's message, looked up at the top and under `data`. */
        private fun errorMessageOf(json: JSONObject): String {
            // The top level is searched fully before data, and within each level the order is
            // error object message, error text, then message; so
            // {"message":"ok","data":{"error":"bad"}} gives "ok".
            for (source in listOfNotNull(json, json.optJSONObject("data"))) {
                val error = source.opt("error")
                if (error is JSONObject) error.optString("message").takeIf { it.isNotBlank() }?.let { return it }
                if (error is String && error.isNotBlank()) return error
                source.optString("message").takeIf { it.isNotBlank() }?.let { return it }
            }
            return ""
        }

        // Null for an empty array or when the last entry is not an object.
        private fun JSONArray.lastObject(): JSONObject? = if (length() == 0) null else optJSONObject(length() - 1)

        // Builds the client with connect, write and read timeouts of 20 s, 120 s and 180 s, and a
        // 4-minute limit on each whole call; the read timeout applies between bytes of an event
        // stream. The default polling policy is used.
        fun create(
            context: Context,
            config: AiOfficeRuntimeConfig = AiOfficeRuntimeConfig.fromSettings(context)
        ): AiOfficeApiClient {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .callTimeout(4, TimeUnit.MINUTES)
                .build()
            // No converter factory is added, so bodies travel as raw RequestBody and ResponseBody,
            // which matches how every call here builds and reads JSON by hand.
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
        // Numeric queue statuses as the service reports them; pollDocumentText handles only these
        // four values.
        private const val QUEUE_STATUS_WAITING = 0
        private const val QUEUE_STATUS_PROCESSING = 1
        private const val QUEUE_STATUS_COMPLETE = 2
        private const val QUEUE_STATUS_FAILED = 3
    }
}

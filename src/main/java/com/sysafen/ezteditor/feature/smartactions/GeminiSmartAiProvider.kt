/*
 * Sends a document sample to the Gemini generateContent REST endpoint and turns the reply into a
 * SmartAiResult. generate checks the action with SmartAiPolicy, opens one HTTP connection, writes
 * the JSON from requestBody, then reads the status and body. A successful body goes to
 * parseResponse. The request asks for JSON output that matches a schema with required title and
 * content strings, so the reply text is itself JSON and is parsed a second time. Every failure is
 * raised as an exception rather than returned as a partial result.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class GeminiSmartAiProvider(
    private val apiKey: String,
    private val model: String = DEFAULT_MODEL,
) : SmartAiProvider {
    init {
        require(apiKey.isNotBlank()) { "Gemini API key is empty." }
    }

    /**
     * Runs on Dispatchers.IO because the connection calls below block the calling thread.
     */
    override suspend fun generate(
        definition: SmartActionDefinition,
        context: SmartDocumentContext,
        config: SmartActionConfig,
    ): SmartAiResult = withContext(Dispatchers.IO) {
        // The policy check runs before the URL is built or any connection is opened.
        SmartAiPolicy.requireAllowed(definition)
        val endpoint = URL(
            "https://generativelanguage.googleapis.com/v1beta/models/$model:generateContent",
        )
        val connection = endpoint.openConnection() as HttpURLConnection
        try {
            // The key is sent as a request header, not embedded in the URL.
            connection.requestMethod = "POST"
            // Both values are in milliseconds: 20 seconds to connect and 240 seconds of waiting
            // for data while reading.
            connection.connectTimeout = 20_000
            connection.readTimeout = 240_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("x-goog-api-key", apiKey)

            connection.outputStream.use { output ->
                output.write(requestBody(definition, context, config).toString().toByteArray(Charsets.UTF_8))
            }
            // Reading responseCode sends the request if it has not been sent yet, and blocks until
            // the status line arrives.
            val code = connection.responseCode
            // errorStream can be null, and then body becomes an empty string.
            val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { it.readText() }
                .orEmpty()
            if (code !in 200..299) {
                // An empty or non-JSON error body makes JSONObject throw, and runCatching turns
                // that into null. For example, a 429 with no body yields "Gemini request failed
                // (429)."
                val message = runCatching {
                    JSONObject(body).optJSONObject("error")?.optString("message")
                }.getOrNull()
                throw IllegalStateException(message?.takeIf { it.isNotBlank() } ?: "Gemini request failed ($code).")
            }
            parseResponse(body)
        } finally {
            // disconnect runs after success and after every exception path, including the error
            // thrown above.
            connection.disconnect()
        }
    }

    private fun requestBody(
        definition: SmartActionDefinition,
        context: SmartDocumentContext,
        config: SmartActionConfig,
    ): JSONObject {
        // The prompt always uses the English title and description of the action, while the output
        // language comes from config.
        val prompt = buildString {
            appendLine("You are the Smart Actions document assistant in a mobile office editor.")
            appendLine("Task: ${definition.title.en}.")
            appendLine(definition.description.en)
            appendLine("Return a practical, accurate result. Do not invent missing facts.")
            appendLine("Output language: ${config.language}.")
            appendLine("Style: ${if (config.concise) "concise" else "detailed"}.")
            appendLine("Document title: ${context.title}")
            appendLine("Document type: ${context.family} / ${context.extension}")
            appendLine("Document sample follows:")
            // take counts UTF-16 chars, so the sample is limited to 65,536 chars, not bytes.
            append(context.textSample.take(65_536))
        }
        // A temperature of 0.2 and the responseSchema ask for a JSON object with title and content
        // strings, which parseResponse reads back.
        return JSONObject()
            .put(
                "contents",
                JSONArray().put(
                    JSONObject().put(
                        "parts",
                        JSONArray().put(JSONObject().put("text", prompt)),
                    ),
                ),
            )
            .put(
                "generationConfig",
                JSONObject()
                    .put("temperature", 0.2)
                    .put("responseMimeType", "application/json")
                    .put(
                        "responseSchema",
                        JSONObject()
                            .put("type", "OBJECT")
                            .put(
                                "properties",
                                JSONObject()
                                    .put("title", JSONObject().put("type", "STRING"))
                                    .put("content", JSONObject().put("type", "STRING")),
                            )
                            .put("required", JSONArray().put("title").put("content")),
                    ),
            )
    }

    private fun parseResponse(text: String): SmartAiResult {
        // An outer body that is not valid JSON throws JSONException here.
        val root = JSONObject(text)
        // Only the first part of the first candidate is read. A missing level anywhere in this
        // chain yields an empty string.
        val content = root
            .optJSONArray("candidates")
            ?.optJSONObject(0)
            ?.optJSONObject("content")
            ?.optJSONArray("parts")
            ?.optJSONObject(0)
            ?.optString("text")
            .orEmpty()
        if (content.isBlank()) throw IllegalStateException("Gemini returned an empty response.")
        // The text part is JSON because of responseMimeType, and invalid JSON throws here. A
        // missing title falls back to "Smart Action result", and a missing content becomes an
        // empty string.
        val object_ = JSONObject(content)
        return SmartAiResult(
            title = object_.optString("title", "Smart Action result"),
            content = object_.optString("content"),
        )
    }

    companion object {
        const val DEFAULT_MODEL = "gemini-3.5-flash"
    }
}

package com.sysafen.ezteditor.feature.smartactions

/**
 * The AI Office back-end as the smart actions' report provider ([SmartAiProviderRegistry]): the
 * document sample is sent for a summary, which registers it as an AI Office document, and the task
 * is then asked of that document in its chat; the chat answer is the report. The client is the one
 * the `ai_office` settings point at (see [AiOfficeRuntimeConfig.fromSettings]).
 */
class AiOfficeSmartAiProvider(private val client: AiOfficeApiClient) : SmartAiProvider {

    override suspend fun generate(
        definition: SmartActionDefinition,
        context: SmartDocumentContext,
        config: SmartActionConfig,
    ): SmartAiResult {
        // As Gemini's provider: a refused action sends nothing.
        SmartAiPolicy.requireAllowed(definition)
        val document = client.summarize(context.textSample.take(SmartDocumentContext.MAX_TEXT_SAMPLE))
        val question = "${definition.title.en}. ${definition.description.en} Answer in ${config.language}."
        val answer = client.chat(question, document.documentId)
        return SmartAiResult(title = definition.title.en, content = answer.answer)
    }
}

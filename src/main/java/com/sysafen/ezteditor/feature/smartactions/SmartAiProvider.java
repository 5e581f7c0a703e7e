/*
 * Suspend-style AI backend that takes an action definition, a document context and a config, then
 * completes its Continuation with a SmartAiResult.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.coroutines.Continuation;

public interface SmartAiProvider {
    Object generate(SmartActionDefinition smartActionDefinition, SmartDocumentContext smartDocumentContext,
            SmartActionConfig smartActionConfig, Continuation<? super SmartAiResult> continuation);
}

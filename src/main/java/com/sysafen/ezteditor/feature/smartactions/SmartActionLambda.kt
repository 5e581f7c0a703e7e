package com.sysafen.ezteditor.feature.smartactions

import kotlin.Function as Callback
import functions.BinaryFunction
import kotlin.jvm.functions.Function1
import java.io.Serializable
import kotlin.jvm.internal.Ref.ObjectRef

// Dispatches to one of two handlers depending on which constructor was used.
class SmartActionLambda : Function1<Any?, Any?> {
    @JvmField val variant: Int
    @JvmField val target: Any
    @JvmField val argument: Serializable
    @JvmField val callback: Callback<*>

    /**
     * Variant 1: the fields hold the runner, the operation and the stage function, and invoke
     * expects a DocxAiExchangeStage.
     */
    constructor(smartActionRunner: SmartActionRunner, documentTextOperation: DocumentTextOperation, binaryFunction: BinaryFunction) {
        this.variant = 1
        this.target = smartActionRunner
        this.argument = documentTextOperation
        this.callback = binaryFunction
    }

    /**
     * Variant 0: the fields hold the final summary, the update callback and the document id, and
     * invoke expects a String.
     */
    constructor(finalSummary: ObjectRef<*>, onUpdate: Function1<Any?, Any?>, documentId: ObjectRef<*>) {
        this.variant = 0
        this.target = finalSummary
        this.callback = onUpdate
        this.argument = documentId
    }

    /**
     * The argument must match the variant's expected type, or the cast throws ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return when (variant) {
            0 -> AiOfficeApiClient.handleText(target as ObjectRef<String>, callback as (AiOfficeSummaryUpdate) -> Any?, argument as ObjectRef<String>, obj as String)
            else -> SmartActionRunner.handleStage(target as SmartActionRunner, argument as DocumentTextOperation, callback as BinaryFunction, obj as DocxAiExchangeStage)
        }
    }
}

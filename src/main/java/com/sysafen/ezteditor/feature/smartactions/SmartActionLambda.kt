package com.sysafen.ezteditor.feature.smartactions

import kotlin.Function as Callback
import functions.BinaryFunction
import kotlin.jvm.functions.Function1
import java.io.Serializable
import kotlin.jvm.internal.Ref.ObjectRef

// Dispatches to one of two handlers depending on which constructor was used.
class SmartActionLambda : Function1<Any?, Any?> {
    @JvmField val variant: Int
    @JvmField val originalDocument: Any
    @JvmField val originalFileName: Serializable
    @JvmField val backgroundStatus: Callback<*>

    /**
     * Variant 1: the fields hold the runner, the operation and the stage function, and invoke
     * expects a DocxAiExchangeStage.
     */
    constructor(smartActionRunner: SmartActionRunner, documentTextOperation: DocumentTextOperation, binaryFunction: BinaryFunction) {
        this.variant = 1
        this.originalDocument = smartActionRunner
        this.originalFileName = documentTextOperation
        this.backgroundStatus = binaryFunction
    }

    /**
     * Variant 0: invoke expects a String, and the field names do not describe what these fields
     * hold.
     */
    constructor(objectRef: ObjectRef<*>, unaryFunction: Function1<Any?, Any?>, objectRef2: ObjectRef<*>) {
        this.variant = 0
        this.originalDocument = objectRef
        this.backgroundStatus = unaryFunction
        this.originalFileName = objectRef2
    }

    /**
     * The argument must match the variant's expected type, or the cast throws ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return when (variant) {
            0 -> AiOfficeApiClient.handleText(originalDocument as ObjectRef<String>, backgroundStatus as (AiOfficeSummaryUpdate) -> Any?, originalFileName as ObjectRef<String>, obj as String)
            else -> SmartActionRunner.handleStage(originalDocument as SmartActionRunner, originalFileName as DocumentTextOperation, backgroundStatus as BinaryFunction, obj as DocxAiExchangeStage)
        }
    }
}

package handlers

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import event.EventType
import odtstyles.StyleContext
import odtstyles.StyleTranslator
import xmlreader.EventSource
import xmlsource.TranslatorRegistry

/**
 * One handler serving several callers, told apart by [kind]:
 * - 18: the style parser of the ODT converter; its [registry] holds the style translators by
 *   element name and [parseStyles] feeds them a styles section.
 * - 21: holds a [shared.SharedTable] in [target].
 * - 5: the last step of a translation model load ([target] is the model loader): passes the
 *   load's failure on, or completes with null once the model is ready.
 */
class SharedHandler(@JvmField val kind: Int, @JvmField val target: Any?) : Continuation<Any?, Any?> {

    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(target: Any?, kind: Int) : this(kind, target)

    /** Style translators by element name (kind 18). */
    @JvmField
    var registry: TranslatorRegistry? = null

    /**
     * Reads [reader] to its end (END_DOCUMENT) and hands every style element that a translator
     * is registered for to that translator, which writes its CSS rule into [context].
     */
    fun parseStyles(reader: EventSource, context: StyleContext) {
        val styles = registry ?: return
        while (true) {
            val event = reader.next()
            if (event == EventType.END_DOCUMENT) return
            if (event != EventType.START_ELEMENT) continue
            val name = reader.value ?: continue
            val translator = styles[name] as StyleTranslator? ?: continue
            translator.translate(reader, name, context)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        task.exception?.let { throw it }
        return null
    }
}

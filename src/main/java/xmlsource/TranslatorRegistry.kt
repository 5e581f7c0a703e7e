package xmlsource

import elements.ElementTranslator
import pairs.KeyedValue
import xmlreader.EventSource
import java.util.LinkedHashMap

/**
 * The element translators of a converter by qualified element name ("text:p"). Registering a
 * name again replaces the earlier translator, so the last registration of a name is the one
 * that takes effect.
 */
class TranslatorRegistry {
    private val byName = LinkedHashMap<String, Any>()

    /** Makes [translator] handle the elements called [name]. */
    fun register(translator: Any, name: String) {
        byName[name] = translator
    }

    /** The translator registered for [name], or null. */
    operator fun get(name: String?): Any? = byName[name]

    /** Every registered translator once, in the order they were first registered. */
    fun values(): Collection<Any> = LinkedHashSet(byName.values)

    /**
     * The translator for the element [reader] is at (its current value is the element's name),
     * with that name as the key; null when no translator handles the element.
     */
    fun lookup(reader: EventSource): KeyedValue? {
        val name = reader.value ?: return null
        val translator = byName[name] as ElementTranslator? ?: return null
        return KeyedValue(name, translator)
    }
}

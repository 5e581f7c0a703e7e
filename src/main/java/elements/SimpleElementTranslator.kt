package elements

/** Writes each element as the HTML [element] with no attributes of its own (lists, line breaks). */
class SimpleElementTranslator(element: String) : ElementTranslator(element)

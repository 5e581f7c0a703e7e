package odttext

import translators.TranslatorSet

/**
 * The translator set for the body of a text document (content.xml): paragraphs, spans, links,
 * lists, tables, frames and pictures, each registered by element name. [kind] and [flag] are
 * the values the converter that builds it passes (kind 5 is the text content set).
 */
class ContentTranslator(@JvmField val kind: Int, @JvmField val flag: Boolean) : TranslatorSet()

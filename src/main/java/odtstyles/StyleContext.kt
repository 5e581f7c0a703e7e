package odtstyles

import css.CssWriter

/** What the style translators of one conversion share: the [css] writer their rules go to. */
class StyleContext(@JvmField val css: CssWriter)

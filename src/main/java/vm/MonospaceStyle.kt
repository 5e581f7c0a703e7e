package vm

/**
 * Marks a run of text as code: premium.FontStyleSpan built with a MonospaceStyle (any style other
 * than 0 and 1) draws the run in the monospace face, slightly smaller, on a faint tint of the text
 * colour. It carries no settings of its own; the span reads only its type.
 */
class MonospaceStyle

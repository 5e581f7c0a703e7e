/*
 * A function value that is true for strings holding any non-whitespace character.
 */
package app.pdf.render

internal val notBlank: (String) -> Boolean = { it.isNotBlank() }

/*
 * A shared predicate that accepts a string only when it is non-empty.
 */
package com.sysafen.ezteditor.feature.convert

private object NonEmptyStringPredicate : (String) -> Boolean {
    override fun invoke(value: String): Boolean = value.isNotEmpty()
}

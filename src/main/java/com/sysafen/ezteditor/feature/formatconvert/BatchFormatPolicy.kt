/*
 * Decides whether a set of source files can be converted as one batch, and to which output
 * formats.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.ConversionTarget

object BatchFormatPolicy {
    /**
     * Returns the message of the first failing rule, or null if all pass. For example, 60 files
     * with no targets give the size message.
     */
    fun validate(
        sourceNames: List<String>,
        availableTargets: List<ConversionTarget>
    ): String? {
        when {
            sourceNames.isEmpty() -> return "A batch needs at least one source."
            sourceNames.size > 50 -> return "A batch accepts at most 50 files."
            availableTargets.isEmpty() ->
                return "The selected files do not share a compatible output format."
        }
        return null
    }

    /**
     * Keeps one target per allowed extension that maps to one, in the order of allowedExtensions,
     * and only if every source is compatible with it. An empty source list keeps all of them.
     */
    fun commonTargets(
        sourceNames: List<String>,
        allowedExtensions: Collection<String>
    ): List<ConversionTarget> =
        allowedExtensions.asSequence()
            .mapNotNull(FormatTargetPolicy::targetForExtension)
            .distinct()
            .filter { target -> sourceNames.all { FormatTargetPolicy.isCompatible(it, target) } }
            .toList()
}

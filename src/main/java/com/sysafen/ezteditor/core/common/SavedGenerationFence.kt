package com.sysafen.ezteditor.core.common

/**
 * Remembers which document generation was last written out, so a view model can tell whether the
 * document in memory differs from what is saved.
 *
 * Example: after `reset(4, true)`, generation 4 has no changes; an edit that moves the session to
 * generation 5 does, until `markSaved(5)`. `markUnsaved()` keeps the document dirty whatever its
 * generation (used when the bytes on disk no longer match, for example after a format change).
 */
class SavedGenerationFence {
    private var savedGeneration = 0
    private var forcedUnsaved = false
    private var lastMarked = 0

    /** Whether a user file backs the document (false for new or recovered documents). */
    var hasSource: Boolean = false
        private set

    /** Starts over at [generation], counted as saved; [hasSource] records whether a user file backs it. */
    @Synchronized
    fun reset(generation: Int, hasSource: Boolean) {
        savedGeneration = generation
        lastMarked = generation
        forcedUnsaved = false
        this.hasSource = hasSource
    }

    /** Records that [generation] was written out; the document is clean at that generation. */
    @Synchronized
    fun markSaved(generation: Int) {
        savedGeneration = generation
        lastMarked = generation
        forcedUnsaved = false
    }

    /** Keeps the document dirty until the next [markSaved] or [reset]. */
    @Synchronized
    fun markUnsaved() {
        forcedUnsaved = true
    }

    /** Records a change the session reported at [generation]. */
    @Synchronized
    fun mark(generation: Int) {
        lastMarked = generation
    }

    /** The generation the document is compared against: the one last saved. */
    @Synchronized
    fun dirtyGeneration(): Int = savedGeneration

    /** True when [generation] differs from the saved one or the document was marked unsaved. */
    @Synchronized
    fun documentHasChanges(generation: Int): Boolean = forcedUnsaved || generation != savedGeneration
}

package com.sysafen.ezteditor.feature.slides

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.sysafen.ezteditor.core.ui.FindReplaceBar

/**
 * Host of the slides editor, sharing [SlidesViewModel] with the sheets and dialogs it opens.
 * The editor's screen itself (deck, filmstrip, bars) waits on the slide deck view; what is here
 * is what the callers outside the screen use: the view model and the speaker-notes result.
 */
class SlidesFragment : Fragment() {

    internal val viewModel: SlidesViewModel by viewModels()

    /** The find/replace bar of the screen; collectStates opens, closes and renders it from the find state. */
    internal lateinit var findBar: FindReplaceBar

    companion object {
        /**
         * The speaker-notes editor opened for [event] (the slide's current notes) was confirmed
         * with [text]: the notes of that slide become [text].
         */
        @JvmStatic
        fun onNotesResult(fragment: SlidesFragment, event: SlUiEvent.OpenNotes, text: String) {
            fragment.viewModel.setNotes(event.slideIdx, text)
        }
    }
}

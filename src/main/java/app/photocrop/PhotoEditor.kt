package app.photocrop

/** The photo editor's screens, in the order a page goes through them. */
object PhotoEditor {
    enum class State {
        /** The pages as captured, before any edit. */
        INITIAL,
        /** Moving the crop corners of the current page. */
        CROP,
        /** Choosing a colour filter, with a preview of each. */
        FILTER_PREVIEW,
        /** Fine-tuning brightness, contrast, saturation and warmth. */
        ADJUST,
        /** Writing the edited pages out. */
        SAVING
    }
}

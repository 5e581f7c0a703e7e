package app.form.ext;

import annotation.AnnotationType;

/** One entry of a markup tool panel ({@link ToolPanel}): the annotation its tool makes. */
public final class ToolSelection {
    public final AnnotationType type;

    public ToolSelection(AnnotationType type) {
        this.type = type;
    }
}

/*
 * An immutable value pairing a TranslationPhase with current and total counts, compared on all
 * three fields.
 */
package app.pdf.render;

public final class PdfTranslationProgress {

    public final TranslationPhase stage;

    public final int current;

    public final int total;

    public PdfTranslationProgress(TranslationPhase stage, int current, int total) {
        this.stage = stage;
        this.current = current;
        this.total = total;
    }

    /**
     * Used for a phase with no count, so current and total are both 0.
     */
    public PdfTranslationProgress(TranslationPhase stage) {
        this(stage, 0, 0);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PdfTranslationProgress )) return false;
        PdfTranslationProgress currentItem = (PdfTranslationProgress) other;
        // stage is compared by reference, so two progress values match only when they share the
        // same stage instance.
        if (this.stage != currentItem.stage) return false;
        if (this.current != currentItem.current) return false;
        if (this.total != currentItem.total) return false;
        return true;
    }

    public int hashCode() {
        // stage must be non-null here. For example, with stage hash h, current 2 and total 5, the
        // result is 31*(31*h+2)+5 = 961h+67, wrapping on int overflow.
        int result = this.stage.hashCode();
        result = 31 * result + this.current;
        result = 31 * result + this.total;
        return result;
    }

    public String toString() {
        StringBuilder extended = new StringBuilder();
        extended.append("PdfTranslationProgress(stage=").append(this.stage).append(", current=");
        extended.append(this.current).append(", total=").append(this.total).append(")");
        return extended.toString();
    }
}

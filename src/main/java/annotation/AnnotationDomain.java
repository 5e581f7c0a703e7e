package annotation;

/**
 * Which tool family an annotation belongs to: freehand drawings and shapes (DRAW), text markup
 * (MARKUP), comments and placed images (COMMENT) or signatures (SIGN); NONE for annotations the
 * viewer did not make. The family decides which tool may select, move or delete an annotation.
 * It is written into the annotation as {@link #authorName} and read back with {@link #fromCode}.
 */
public enum AnnotationDomain {
    NONE(""),
    DRAW("Drawing"),
    MARKUP("Markup"),
    COMMENT("Comment"),
    SIGN("Signature");

    /** Label stored in the annotation (its author) that marks the family; empty for NONE. */
    public final String authorName;

    AnnotationDomain(String authorName) {
        this.authorName = authorName;
    }

    /**
     * The family whose {@link #authorName} is {@code code}, ignoring case; NONE for null, an
     * empty string or a label of another program. Example: "Signature" gives SIGN.
     */
    public static AnnotationDomain fromCode(String code) {
        if (code == null || code.isEmpty()) {
            return NONE;
        }
        for (AnnotationDomain domain : values()) {
            if (domain != NONE && domain.authorName.equalsIgnoreCase(code)) {
                return domain;
            }
        }
        return NONE;
    }
}

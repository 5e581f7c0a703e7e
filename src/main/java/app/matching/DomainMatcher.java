package app.matching;

import annotation.AnnotationDomain;

/**
 * Decides whether a tool family may take hold of an annotation: a tool selects, moves or deletes
 * only annotations of its own family (see {@link AnnotationDomain}).
 */
public final class DomainMatcher {
    /** Which matcher this is; page views keep one for their markup tool. */
    public final int kind;

    public DomainMatcher(int kind) {
        this.kind = kind;
    }

    /**
     * True when an annotation of family {@code annotation} belongs to the tool family
     * {@code tool}. Example: a MARKUP tool matches a MARKUP annotation, not a DRAW one.
     */
    public static boolean matches(AnnotationDomain tool, AnnotationDomain annotation) {
        return tool != null && tool == annotation;
    }
}

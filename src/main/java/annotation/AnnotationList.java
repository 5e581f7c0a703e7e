package annotation;

import java.util.List;

/**
 * The drawing annotations of one page as read for a render version of it ({@link #revision}),
 * e.g. for the eraser to hit-test against. A list read for an older version of the page is
 * stale and replaced.
 */
public final class AnnotationList {
    public final int pageIndex;
    public final List annotations;
    public final long revision;

    public AnnotationList(int pageIndex, List annotations, long revision) {
        this.pageIndex = pageIndex;
        this.annotations = annotations;
        this.revision = revision;
    }
}

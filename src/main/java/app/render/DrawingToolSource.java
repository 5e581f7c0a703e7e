/*
 * Factory contract: given an index and a long handle, it creates renderers, annotators and
 * annotation sessions, and it reports whether an annotation spec is accepted.
 */
package app.render;

import annotation.AnnotationDomain;
import annotation.AnnotationList;
import annotation.AnnotationSpec;
import annotation.DeleteResult;
import annotation.TextLayout;

public interface DrawingToolSource {
    TextLayout createRenderer(int index, long handle);

    DeleteResult createAnnotator(int index, long handle, AnnotationDomain annotationDomain, int[] values);

    boolean accepts(AnnotationSpec annotationSpec);

    AnnotationList createSession(int index, long handle);
}

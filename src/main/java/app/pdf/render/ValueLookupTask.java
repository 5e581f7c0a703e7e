/*
 * Applies a query string to a form field through the editor's history object, then returns the
 * field's converted info. Both modes run the same steps and differ only in the last argument, 0 or
 * 1, given to ValidateTask. The key's width and height are passed as the two values that identify
 * the field.
 */
package app.pdf.render;

import app.history.ValidateTask;
import app.task.BlockingTask;
import app.task.TaskKey;

public final class ValueLookupTask implements BlockingTask {
    public final int mode;
    public final String query;
    public final TaskKey request;
    public final AnnotationSession document;

    public ValueLookupTask(AnnotationSession annotationSession, TaskKey taskKey, String str, int i) {
        this.mode = i;
        this.document = annotationSession;
        this.request = taskKey;
        this.query = str;
    }

    @Override
    public final Object run() {
        switch (this.mode) {
            case 0:
                TaskKey taskKey = this.request;
                int i = taskKey.width;
                int i2 = taskKey.height;
                AnnotationEditor annotationEditor = (AnnotationEditor) this.document;
                androidx.lifecycle.h1_2 handler = annotationEditor.history;
                boolean bl = false;
                // If r returns false, the result is null. If it returns true, the field info read
                // after the change is converted and returned.
                if (!handler.r(i, i2, new ValidateTask(handler, i, i2, this.query, 0))) {
                    bl = true;
                }
                Object result = bl ? null : AnnotationUtils.convertAnnotation(i, annotationEditor.getFieldInfo(i, i2));
                return result;
            default:
                TaskKey taskKey2 = this.request;
                int i3 = taskKey2.width;
                int i4 = taskKey2.height;
                AnnotationEditor annotationEditor2 = (AnnotationEditor) this.document;
                androidx.lifecycle.h1_2 handler2 = annotationEditor2.history;
                boolean bl2 = false;
                // Same as mode 0, except that ValidateTask receives 1.
                if (!handler2.r(i3, i4, new ValidateTask(handler2, i3, i4, this.query, 1))) {
                    bl2 = true;
                }
                Object result2 = bl2 ? null : AnnotationUtils.convertAnnotation(i3, annotationEditor2.getFieldInfo(i3, i4));
                return result2;
        }
    }
}

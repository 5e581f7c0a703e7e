/*
 * Forwards a dismissal to AnnotationUtils.dispatchOnce, together with the holder, the task key and
 * three AtomicBoolean flags. mode is stored, but all three switch branches make the same call, so
 * each mode behaves alike.
 */
package app.pdf.render;

import app.bridge.TaggedHolder;
import app.task.TaskKey;
import chrome.DismissListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TranslationStepListener
implements DismissListener {
    public final AtomicBoolean flagOne;
    public final AtomicBoolean flagThree;
    public final AtomicBoolean flagTwo;
    public final TaggedHolder holder;
    public final TaskKey key;
    public final int mode;

    /**
     * The flags are shared references, so any change dispatchOnce makes to them is seen by every
     * other holder of the same objects.
     */
    public TranslationStepListener(int mode, TaggedHolder taggedHolder, TaskKey taskKey, AtomicBoolean flagOne, AtomicBoolean flagTwo, AtomicBoolean flagThree) {
        this.mode = mode;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.key = taskKey;
        this.holder = taggedHolder;
    }

    @Override
    public final void onDismiss(int which) {
        switch (this.mode) {
            case 0: {
                TaskKey taskKey = this.key;
                AnnotationUtils.dispatchOnce(which, this.holder, taskKey, this.flagOne, this.flagTwo, this.flagThree);
                return;
            }
            case 1: {
                TaskKey taskKey = this.key;
                AnnotationUtils.dispatchOnce(which, this.holder, taskKey, this.flagOne, this.flagTwo, this.flagThree);
                return;
            }
            default: {
                TaskKey taskKey = this.key;
                AnnotationUtils.dispatchOnce(which, this.holder, taskKey, this.flagOne, this.flagTwo, this.flagThree);
                return;
            }
        }
    }
}

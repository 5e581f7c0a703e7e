package runnables;

import com.ixronia.doc.scanner.view.DocumentCameraView;

import shared.TaggedHolder;

/**
 * A task posted to a main-thread handler on behalf of a {@link TaggedHolder}; kind says what it
 * does with the holder's payload.
 * <ul>
 *   <li>23: the frame analyser (holder kind 27) lost the page: hides the border overlay of the
 *   holder's DocumentCameraView.</li>
 * </ul>
 */
public final class TaggedRunnable implements Runnable {
    public final TaggedHolder holder;
    public final int kind;

    public TaggedRunnable(TaggedHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 23) {
            ((DocumentCameraView) holder.payload).borderOverlay.reset();
        }
    }
}

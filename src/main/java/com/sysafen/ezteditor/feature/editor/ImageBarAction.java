package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function0;
// Runs one of the image bar callbacks, chosen by kind.
public final class ImageBarAction implements Function0 {
    public final ImageBar bar;
    public final int kind;

    public ImageBarAction(ImageBar bar, int kind) {
        this.kind = kind;
        this.bar = bar;
    }

    @Override
    public final Object invoke() {
        // Any kind outside 0-3 falls to default and runs the delete callback, so a wrong kind
        // deletes instead of failing.
        switch (kind) {
            case 0:
                return fire(bar.getOnReplace());
            case 1:
                return fire(bar.getOnRotateLeft());
            case 2:
                return fire(bar.getOnRotateRight());
            case 3:
                return fire(bar.getOnFlip());
            default:
                return fire(bar.getOnDelete());
        }
    }

    /** Runs a bar callback the way the bar's own lambdas do: nothing when none is set; Unit either way. */
    private static Object fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        if (callback != null) callback.invoke();
        return kotlin.Unit.INSTANCE;
    }
}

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
                return ImageBar.invokeReplaceCallback(bar);
            case 1:
                return ImageBar.invokeRotateLeftCallback(bar);
            case 2:
                return ImageBar.invokeRotateRightCallback(bar);
            case 3:
                return ImageBar.invokeFlipCallback(bar);
            default:
                return ImageBar.invokeDeleteCallback(bar);
        }
    }
}

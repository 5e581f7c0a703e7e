/*
 * Forwards one quick bar button press to the matching listener held by SlidesQuickBar; index,
 * fixed at construction, picks the listener in the bar's order: bold, italic, underline, text
 * colour, text box, new slide, notes, and the ribbon toggle for any other value.
 */
package com.sysafen.ezteditor.feature.slides;

import kotlin.jvm.functions.Function0;
public final class SlidesQuickBarCallback implements Function0 {
    public final int index;
    public final SlidesQuickBar quickBar;

    public SlidesQuickBarCallback(SlidesQuickBar quickBar, int index) {
        this.index = index;
        this.quickBar = quickBar;
    }

    @Override
    public final Object invoke() {
        // Each getter is read at press time, not at construction, so a listener set or replaced
        // after this callback is built still fires; an index of 7 or -1 both land on the ribbon
        // toggle.
        switch (this.index) {
            case 0:
                return fire(this.quickBar.getOnBold());
            case 1:
                return fire(this.quickBar.getOnItalic());
            case 2:
                return fire(this.quickBar.getOnUnderline());
            case 3:
                return fire(this.quickBar.getOnTextColor());
            case 4:
                return fire(this.quickBar.getOnTextbox());
            case 5:
                return fire(this.quickBar.getOnNewSlide());
            case 6:
                return fire(this.quickBar.getOnNotes());
            default:
                return fire(this.quickBar.getOnToggleRibbon());
        }
    }

    /** Runs a bar callback the way the bar's own lambdas do: nothing when none is set; Unit either way. */
    private static Object fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        if (callback != null) callback.invoke();
        return kotlin.Unit.INSTANCE;
    }
}

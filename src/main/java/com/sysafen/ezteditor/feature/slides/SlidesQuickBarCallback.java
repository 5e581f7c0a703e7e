package com.sysafen.ezteditor.feature.slides;

import kotlin.jvm.functions.Function0;
/**
 * One callback type serves several quick bar buttons; index, fixed at construction, picks which
 * one fires.
 */
public final class SlidesQuickBarCallback implements Function0 {
    public final int index;
    public final SlidesQuickBar quickBar;

    public SlidesQuickBarCallback(SlidesQuickBar quickBar, int index) {
        this.index = index;
        this.quickBar = quickBar;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return SlidesQuickBar.fireBold(this.quickBar);
            case 1:
                return SlidesQuickBar.fireItalic(this.quickBar);
            case 2:
                return SlidesQuickBar.fireUnderline(this.quickBar);
            case 3:
                return SlidesQuickBar.fireTextColor(this.quickBar);
            case 4:
                return SlidesQuickBar.fireTextbox(this.quickBar);
            case 5:
                return SlidesQuickBar.fireNewSlide(this.quickBar);
            case 6:
                return SlidesQuickBar.fireNotes(this.quickBar);
            // Any index outside 0 to 6 toggles the ribbon, so a mismatched index fails silently.
            default:
                return SlidesQuickBar.fireToggleRibbon(this.quickBar);
        }
    }
}

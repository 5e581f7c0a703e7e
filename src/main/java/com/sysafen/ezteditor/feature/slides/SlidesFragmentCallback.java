package com.sysafen.ezteditor.feature.slides;

import kotlin.jvm.functions.Function0;
/**
 * One callback type serves the fragment's quick bar buttons; index, fixed at construction, picks
 * which one invoke runs, in the bar's order (as SlidesQuickBarCallback fires them): bold, italic,
 * underline, text colour, text box, new slide, notes, and by default the ribbon toggle.
 */
public final class SlidesFragmentCallback implements Function0 {
    public final int index;
    public final SlidesFragment fragment;

    public SlidesFragmentCallback(SlidesFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                SlidesFragment.quickbarBold(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 1:
                SlidesFragment.quickbarItalic(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 2:
                SlidesFragment.quickbarUnderline(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 3:
                SlidesFragment.quickbarTextColor(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 4:
                SlidesFragment.quickbarTextbox(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 5:
                SlidesFragment.quickbarNewSlide(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 6:
                SlidesFragment.quickbarNotes(this.fragment);
                return kotlin.Unit.INSTANCE;
            // Any index other than 0 to 6, negatives included, runs this action instead of
            // throwing.
            default:
                SlidesFragment.quickbarToggleRibbon(this.fragment);
                return kotlin.Unit.INSTANCE;
        }
    }
}

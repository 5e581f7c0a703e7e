package com.sysafen.ezteditor.feature.slides;

import kotlin.jvm.functions.Function0;
/**
 * One callback type serves several SlidesFragment actions; index, fixed at construction, picks
 * which one invoke runs.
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
                return SlidesFragment.invokeFirstAction(this.fragment);
            case 1:
                return SlidesFragment.invokeSecondAction(this.fragment);
            case 2:
                return SlidesFragment.invokeThirdAction(this.fragment);
            case 3:
                return SlidesFragment.invokeFourthAction(this.fragment);
            case 4:
                return SlidesFragment.invokeFifthAction(this.fragment);
            case 5:
                return SlidesFragment.invokeSixthAction(this.fragment);
            case 6:
                return SlidesFragment.invokeSeventhAction(this.fragment);
            // Any index other than 0 to 6, negatives included, runs this action instead of
            // throwing.
            default:
                return SlidesFragment.invokeDefaultAction(this.fragment);
        }
    }
}

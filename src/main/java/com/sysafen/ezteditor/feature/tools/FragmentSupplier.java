package com.sysafen.ezteditor.feature.tools;

/**
 * One class serves five ToolsFragment callbacks, chosen by selector.
 */
public final class FragmentSupplier implements kotlin.jvm.functions.Function0 {
    // Picks which ToolsFragment callback invoke() runs.
    public final int selector;
    public final ToolsFragment fragment;

    public FragmentSupplier(ToolsFragment toolsFragment, int selector) {
        this.selector = selector;
        this.fragment = toolsFragment;
    }

    @Override
    public final Object invoke() {
        // Selector 4 and any unlisted value go to onPdfDocumentSelected, so a wrong selector runs
        // that path instead of failing.
        switch (this.selector) {
            case 0:
                return ToolsFragment.onRewardAccessGranted(this.fragment);
            case 1:
                return ToolsFragment.onRewardAccessUnavailable(this.fragment);
            case 2:
                return ToolsFragment.onScannerSelected(this.fragment);
            case 3:
                return ToolsFragment.onImagesToPdfSelected(this.fragment);
            default:
                return ToolsFragment.onPdfDocumentSelected(this.fragment);
        }
    }
}

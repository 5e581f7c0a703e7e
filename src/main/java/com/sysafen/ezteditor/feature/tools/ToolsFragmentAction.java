/*
 * Adapts five ToolsFragment callbacks to a Kotlin no-argument function, so one class can serve as
 * several handlers; the selector given at construction decides which static callback invoke()
 * runs, and every branch returns Unit.
 */
package com.sysafen.ezteditor.feature.tools;

public final class ToolsFragmentAction implements kotlin.jvm.functions.Function0 {
    // Picks which ToolsFragment callback invoke() runs.
    public final int selector;
    public final ToolsFragment fragment;

    public ToolsFragmentAction(ToolsFragment toolsFragment, int selector) {
        this.selector = selector;
        this.fragment = toolsFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                ToolsFragment.onRewardAccessGranted(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 1:
                ToolsFragment.onRewardAccessUnavailable(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 2:
                ToolsFragment.onScannerSelected(this.fragment);
                return kotlin.Unit.INSTANCE;
            case 3:
                ToolsFragment.onImagesToPdfSelected(this.fragment);
                return kotlin.Unit.INSTANCE;
            // Selectors 0 to 3 are matched explicitly, so 4 or any other value runs the
            // PDF-document callback.
            default:
                ToolsFragment.onPdfDocumentSelected(this.fragment);
                return kotlin.Unit.INSTANCE;
        }
    }
}

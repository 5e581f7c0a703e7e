package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function0;
// Runs one of the fragment's text-bound actions, chosen by kind.
public final class EditorFragmentAction implements Function0 {
    public final EditorFragment fragment;
    public final int kind;
    public final String text;

    /**
     * Text comes before kind here, unlike the field order, and is kept as given, null included.
     */
    public EditorFragmentAction(EditorFragment fragment, String text, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        // Every kind gets the same stored text; any value above 3 or below 0 runs
        // downloadAsHwpx.
        switch (kind) {
            case 0:
                EditorFragment.renderRibbonTab(fragment, text);
                return kotlin.Unit.INSTANCE;
            case 1:
                EditorFragment.downloadAsDocx(fragment, text);
                return kotlin.Unit.INSTANCE;
            case 2:
                EditorFragment.downloadAsPdf(fragment, text);
                return kotlin.Unit.INSTANCE;
            case 3:
                EditorFragment.downloadAsOdt(fragment, text);
                return kotlin.Unit.INSTANCE;
            default:
                EditorFragment.downloadAsHwpx(fragment, text);
                return kotlin.Unit.INSTANCE;
        }
    }
}

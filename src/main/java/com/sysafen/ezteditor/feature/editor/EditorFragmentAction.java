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
        // overflowMenuTask81.
        switch (kind) {
            case 0:
                return EditorFragment.renderRibbonTab(fragment, text);
            case 1:
                return EditorFragment.overflowMenuTask79(fragment, text);
            case 2:
                return EditorFragment.fragmentTextTask2(fragment, text);
            case 3:
                return EditorFragment.overflowMenuTask80(fragment, text);
            default:
                return EditorFragment.overflowMenuTask81(fragment, text);
        }
    }
}

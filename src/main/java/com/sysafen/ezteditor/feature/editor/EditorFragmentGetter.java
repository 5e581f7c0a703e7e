package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function0;
// Runs one of the fragment's actions, chosen by kind.
public final class EditorFragmentGetter implements Function0 {
    public final EditorFragment fragment;
    public final int kind;

    /**
     * Kind is fixed at construction, so one instance always runs the same handler.
     */
    public EditorFragmentGetter(EditorFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Kinds 0-28 each map to exactly one handler. Any other value, negatives included, runs
        // overflowMenuTask92, so an out-of-range kind fails silently rather than throwing. A new
        // handler needs its own case and a kind not used above.
        switch (kind) {
            case 0:
                return EditorFragment.viewCreatedTask13(fragment);
            case 1:
                return EditorFragment.viewCreatedTask61(fragment);
            case 2:
                return EditorFragment.fragmentTask2(fragment);
            case 3:
                return EditorFragment.fragmentTask3(fragment);
            case 4:
                return EditorFragment.fragmentTask4(fragment);
            case 5:
                return EditorFragment.fragmentTask5(fragment);
            case 6:
                return EditorFragment.fragmentTask6(fragment);
            case 7:
                return EditorFragment.fragmentTask7(fragment);
            case 8:
                // Kinds 8 and 10 select these two steps; the case number decides, not the number
                // in the method name.
                return EditorFragment.showTableInsertMenuStep110(fragment);
            case 9:
                return EditorFragment.fragmentTask9(fragment);
            case 10:
                return EditorFragment.showTableInsertMenuStep112(fragment);
            case 11:
                return EditorFragment.insertTableMenu(fragment);
            case 12:
                return EditorFragment.fragmentTask12(fragment);
            case 13:
                return EditorFragment.fragmentTask13(fragment);
            case 14:
                return EditorFragment.fragmentTask14(fragment);
            case 15:
                return EditorFragment.fragmentTask15(fragment);
            case 16:
                return EditorFragment.styleTableMenu(fragment);
            case 17:
                return EditorFragment.fragmentTask17(fragment);
            case 18:
                return EditorFragment.fragmentTask18(fragment);
            case 19:
                return EditorFragment.fragmentTask19(fragment);
            case 20:
                return EditorFragment.fragmentTask20(fragment);
            case 21:
                return EditorFragment.fragmentTask21(fragment);
            case 22:
                return EditorFragment.fragmentTask22(fragment);
            case 23:
                return EditorFragment.fragmentTask23(fragment);
            case 24:
                return EditorFragment.fragmentTask24(fragment);
            case 25:
                return EditorFragment.fragmentTask25(fragment);
            case 26:
                return EditorFragment.fragmentTask26(fragment);
            case 27:
                return EditorFragment.fragmentTask27(fragment);
            case 28:
                return EditorFragment.fragmentTask28(fragment);
            default:
                return EditorFragment.overflowMenuTask92(fragment);
        }
    }
}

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
                EditorFragment.viewCreatedTask13(fragment);
                return kotlin.Unit.INSTANCE;
            case 1:
                EditorFragment.viewCreatedTask61(fragment);
                return kotlin.Unit.INSTANCE;
            case 2:
                EditorFragment.fragmentTask2(fragment);
                return kotlin.Unit.INSTANCE;
            case 3:
                EditorFragment.fragmentTask3(fragment);
                return kotlin.Unit.INSTANCE;
            case 4:
                EditorFragment.fragmentTask4(fragment);
                return kotlin.Unit.INSTANCE;
            case 5:
                EditorFragment.fragmentTask5(fragment);
                return kotlin.Unit.INSTANCE;
            case 6:
                EditorFragment.fragmentTask6(fragment);
                return kotlin.Unit.INSTANCE;
            case 7:
                EditorFragment.fragmentTask7(fragment);
                return kotlin.Unit.INSTANCE;
            case 8:
                // Kinds 8 and 10 select these two steps; the case number decides, not the number
                // in the method name.
                EditorFragment.showTableInsertMenuStep110(fragment);
                return kotlin.Unit.INSTANCE;
            case 9:
                EditorFragment.fragmentTask9(fragment);
                return kotlin.Unit.INSTANCE;
            case 10:
                EditorFragment.showTableInsertMenuStep112(fragment);
                return kotlin.Unit.INSTANCE;
            case 11:
                EditorFragment.insertTableMenu(fragment);
                return kotlin.Unit.INSTANCE;
            case 12:
                EditorFragment.fragmentTask12(fragment);
                return kotlin.Unit.INSTANCE;
            case 13:
                EditorFragment.fragmentTask13(fragment);
                return kotlin.Unit.INSTANCE;
            case 14:
                EditorFragment.fragmentTask14(fragment);
                return kotlin.Unit.INSTANCE;
            case 15:
                EditorFragment.fragmentTask15(fragment);
                return kotlin.Unit.INSTANCE;
            case 16:
                EditorFragment.styleTableMenu(fragment);
                return kotlin.Unit.INSTANCE;
            case 17:
                EditorFragment.fragmentTask17(fragment);
                return kotlin.Unit.INSTANCE;
            case 18:
                EditorFragment.fragmentTask18(fragment);
                return kotlin.Unit.INSTANCE;
            case 19:
                EditorFragment.fragmentTask19(fragment);
                return kotlin.Unit.INSTANCE;
            case 20:
                EditorFragment.fragmentTask20(fragment);
                return kotlin.Unit.INSTANCE;
            case 21:
                EditorFragment.fragmentTask21(fragment);
                return kotlin.Unit.INSTANCE;
            case 22:
                EditorFragment.fragmentTask22(fragment);
                return kotlin.Unit.INSTANCE;
            case 23:
                EditorFragment.fragmentTask23(fragment);
                return kotlin.Unit.INSTANCE;
            case 24:
                EditorFragment.fragmentTask24(fragment);
                return kotlin.Unit.INSTANCE;
            case 25:
                EditorFragment.fragmentTask25(fragment);
                return kotlin.Unit.INSTANCE;
            case 26:
                EditorFragment.fragmentTask26(fragment);
                return kotlin.Unit.INSTANCE;
            case 27:
                EditorFragment.fragmentTask27(fragment);
                return kotlin.Unit.INSTANCE;
            case 28:
                EditorFragment.fragmentTask28(fragment);
                return kotlin.Unit.INSTANCE;
            default:
                EditorFragment.overflowMenuTask92(fragment);
                return kotlin.Unit.INSTANCE;
        }
    }
}

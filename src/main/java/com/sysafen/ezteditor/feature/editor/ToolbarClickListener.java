package com.sysafen.ezteditor.feature.editor;

import android.view.View;
import kotlin.jvm.functions.Function0;
// Forwards a click to the owning bar's handler, chosen by kind.
public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    /**
     * The action is passed unchanged to whichever handler kind selects.
     */
    public ToolbarClickListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Cases 5 and 4 are out of order, but only the value matters. Kinds 0-3 go to
        // EditorSheets, 4 to ImageBar, 5 to QuickBar, 6-7 to RibbonView and 8-9 to SelectionBar.
        // Any other value goes to TableBar.
        switch (kind) {
            case 0:
                EditorSheets.invokeChip(action, view);
                return;
            case 1:
                EditorSheets.invokePrimary(action, view);
                return;
            case 2:
                EditorSheets.invokeDanger(action, view);
                return;
            case 3:
                EditorSheets.invokeSecondary(action, view);
                return;
            case 5:
                action.invoke(); // the bar's own click lambda: { action() }
                return;
            case 4:
                action.invoke(); // the bar's own click lambda: { action() }
                return;
            case 6:
                RibbonView.runRbAction(action, view);
                return;
            case 7:
                RibbonView.runChipAction(action, view);
                return;
            case 8:
                action.invoke(); // the bar's own click lambda: { action() }
                return;
            case 9:
                action.invoke(); // the bar's own click lambda: { action() }
                return;
            default:
                action.invoke(); // the bar's own click lambda: { action() }
                return;
        }
    }
}

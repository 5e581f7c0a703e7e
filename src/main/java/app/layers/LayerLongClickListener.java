/*
 * Handles long presses in two modes chosen by kind. Kind 0 targets a LayerAdapter and only shows
 * the "reorder blocked" toast. Any other kind targets a DragLinearLayout and passes the pressed
 * view to it.
 */
package app.layers;

import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

public final class LayerLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final Object target;

    public LayerLongClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        // target must match kind, or the cast fails: a LayerAdapter for 0, a DragLinearLayout
        // otherwise.
        switch (this.kind) {
            case 0:
                View panel = ((LayerAdapter) this.target).panel;
                if (panel != null) {
                    Toast.makeText(panel.getContext(), R.string.chrome_layers_reorder_blocked, Toast.LENGTH_SHORT).show();
                }
                // Returns true even when no panel is attached, so the press counts as handled.
                return true;
            default:
                DragLinearLayout dll = (DragLinearLayout) this.target;
                // Returns false when the layout's k flag is clear; otherwise it sets l, calls e
                // with the pressed view and returns true.
                if (!dll.k) {
                    return false;
                }
                dll.l = true;
                dll.e(view);
                return true;
        }
    }
}

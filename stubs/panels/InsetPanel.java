// Stand-in for Material's BaseTransientBottomBar (snackbar) window-inset margins (its fields and
// updateMargins are private in Material): only what its insets listener
// (app.support.MultiTaskHelper type 12) sets and calls.
package panels;

import android.view.View;
import android.view.ViewGroup;

public final class InsetPanel {
    /** The bar's view, kept clear of the system bars. */
    public final View view;
    /** The bar's own margins, before any window inset is added. */
    private final int baseLeft;
    private final int baseRight;
    private final int baseBottom;
    /** The system-window insets last reported. */
    public int bottomInset;
    public int leftInset;
    public int rightInset;

    public InsetPanel(View view) {
        this.view = view;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        this.baseLeft = params.leftMargin;
        this.baseRight = params.rightMargin;
        this.baseBottom = params.bottomMargin;
    }

    /** Sets the bar's margins to its own plus the last reported insets. */
    public void applyInsets() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = baseLeft + leftInset;
        params.rightMargin = baseRight + rightInset;
        params.bottomMargin = baseBottom + bottomInset;
        view.requestLayout();
    }
}

/*
 * Item decoration with two layouts, chosen by constructor. Mode 0, from the spacing constructor,
 * puts the same spacing on all four sides of every attached item, and negative input is clamped to
 * 0. Mode 1, from the no-argument constructor, splits spacing across a three-column grid and
 * starts with spacing 0, because that constructor never assigns the field.
 */
package app.pages;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PageSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int mode;
    public int spacing;

    public PageSpacingDecoration(int i) {
        this.mode = 0;
        this.spacing = Math.max(0, i);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            case 0:
                // -1 is RecyclerView.NO_POSITION; such views keep outRect unchanged.
                if (parent.getChildAdapterPosition(view) != -1) {
                    int i = this.spacing;
                    outRect.set(i, i, i, i);
                    return;
                }
                return;
            default:
                // Spread the spacing evenly over a three-column grid.
                int i2 = this.spacing;
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int i3 = childAdapterPosition % 3;
                // Example with spacing 30: columns 0, 1 and 2 get left 30, 20, 10 and right 10,
                // 20, 30, so each gap between two columns adds up to 30.
                outRect.left = i2 - ((i3 * i2) / 3);
                outRect.right = ((i3 + 1) * i2) / 3;
                // Only the first row gets top spacing, so the rows below are separated only by the
                // bottom spacing.
                if (childAdapterPosition < 3) {
                    outRect.top = i2;
                }
                outRect.bottom = i2;
                return;
        }
    }

    public PageSpacingDecoration() {
        this.mode = 1;
    }
}

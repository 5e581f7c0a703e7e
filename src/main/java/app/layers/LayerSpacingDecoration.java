/*
 * Adds vertical spacing between list rows: a gap above every row but the first, and extra space
 * below only the last row.
 */
package app.layers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class LayerSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int topSpacing;
    public final int bottomSpacing;

    public LayerSpacingDecoration(int topSpacing, int bottomSpacing) {
        // Negative spacings are clamped to 0.
        this.topSpacing = Math.max(0, topSpacing);
        this.bottomSpacing = Math.max(0, bottomSpacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();

        // A view with no adapter position (-1), or an empty adapter, keeps whatever offsets the
        // base call set.
        if (position == -1 || itemCount == 0) {
            return;
        }

        // Example: 3 rows with spacings 10 and 8 give row 0 top 0, row 1 top 10, and row 2 top 10
        // and bottom 8.
        outRect.top = position == 0 ? 0 : topSpacing;
        outRect.bottom = position == itemCount - 1 ? bottomSpacing : 0;
    }
}

package imagetopdf;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds no members; all behavior comes from RecyclerView.OnScrollListener.
 */
public final class NoOpScrollListener extends RecyclerView.OnScrollListener {}

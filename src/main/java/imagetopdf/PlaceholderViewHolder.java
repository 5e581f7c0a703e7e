package imagetopdf;

import androidx.recyclerview.widget.c2_2;

/**
 * Adds no members; all behavior comes from c2_2.
 */
public final class PlaceholderViewHolder extends c2_2 {}

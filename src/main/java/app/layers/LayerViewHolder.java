/*
 * Wraps a LayerItemView and keeps it typed, so binding code can reach its title, subtitle and icon
 * directly.
 */
package app.layers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class LayerViewHolder extends RecyclerView.ViewHolder {

    public final LayerItemView layerView;

    public LayerViewHolder(@NonNull LayerItemView itemView) {
        super(itemView);
        this.layerView = itemView;
    }
}

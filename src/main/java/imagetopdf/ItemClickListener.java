/*
 * Handles a click on an image grid cell. Both kind values run identical code. Each reads the
 * holder's current adapter position and asks the adapter's ViewerActionHandler to open that page,
 * but only when the adapter has a handler and the position is valid.
 */
package imagetopdf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nortezo.ImageGridAdapter;
import app.viewer.adapter.ViewerActionHandler;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ImageGridAdapter adapter;
    public final ImageViewHolder holder;

    public ItemClickListener(ImageGridAdapter gridAdapter, ImageViewHolder imageViewHolder, int i) {
        this.kind = i;
        this.adapter = gridAdapter;
        this.holder = imageViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // The position is read at click time, not bind time, so it reflects moves since
                // binding. It is NO_POSITION while the item is being removed or before layout.
                int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
                ImageGridAdapter gridAdapter = this.adapter;
                ArrayList<ImageItem> arrayList = gridAdapter.items;
                // The three checks stop the cast and the call when there is no handler, when the
                // position is NO_POSITION, or when the position is past the list: position 5 with
                // 5 items is skipped.
                if (gridAdapter.handler != null && bindingAdapterPosition != RecyclerView.NO_POSITION && bindingAdapterPosition < arrayList.size()) {
                    ((ViewerActionHandler) gridAdapter.handler).openPage(bindingAdapterPosition);
                }
                return;
            default:
                int bindingAdapterPosition2 = this.holder.getBindingAdapterPosition();
                ImageGridAdapter gridAdapter2 = this.adapter;
                ArrayList<ImageItem> arrayList2 = gridAdapter2.items;
                if (gridAdapter2.handler != null && bindingAdapterPosition2 != RecyclerView.NO_POSITION && bindingAdapterPosition2 < arrayList2.size()) {
                    ((ViewerActionHandler) gridAdapter2.handler).openPage(bindingAdapterPosition2);
                }
                return;
        }
    }
}

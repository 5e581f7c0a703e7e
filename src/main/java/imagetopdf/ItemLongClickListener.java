/*
 * Handles a long press on an image grid cell. When the adapter has a handler and the holder's
 * position is within the items, it toggles that position's selection in the ImageToPDFActivity
 * held as the handler's delegate and reports the press as handled.
 */
package imagetopdf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nortezo.ImageGridAdapter;
import app.viewer.adapter.ViewerActionHandler;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

import java.util.ArrayList;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ImageGridAdapter adapter;
    public final ImageViewHolder holder;

    public ItemLongClickListener(ImageGridAdapter gridAdapter, ImageViewHolder imageViewHolder) {
        this.adapter = gridAdapter;
        this.holder = imageViewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        ImageGridAdapter gridAdapter = this.adapter;
        ArrayList<ImageItem> arrayList = gridAdapter.items;
        if (gridAdapter.handler != null) {
            // The position is read only after the handler check, at press time, so it matches the
            // item's current place.
            int bindingAdapterPosition = this.holder.getBindingAdapterPosition();
            if (bindingAdapterPosition != RecyclerView.NO_POSITION && bindingAdapterPosition < arrayList.size()) {
                ViewerActionHandler viewerActionHandler = (ViewerActionHandler) gridAdapter.handler;
                ImageItem imageItem = arrayList.get(bindingAdapterPosition);
                ImageToPDFActivity imageToPDFActivity = (ImageToPDFActivity) viewerActionHandler.delegate;
                // toggleSelection is static and takes the activity and the position explicitly.
                ImageToPDFActivity.toggleSelection(imageToPDFActivity, bindingAdapterPosition);
                return true;
            }
        }
        // False reports the long press as not consumed when there is no handler or the position is
        // invalid.
        return false;
    }
}

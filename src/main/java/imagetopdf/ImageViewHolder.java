/*
 * RecyclerView holder for one image grid cell. The constructor only passes the view up, so all
 * four view fields stay null until other code assigns them.
 */
package imagetopdf;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View lytParent;
    public AppCompatImageButton itemSelector;
    public AppCompatImageButton imageCrop;

    public ImageViewHolder(View v) {
        super(v);
    }
}

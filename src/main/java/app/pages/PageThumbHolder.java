/*
 * View holder that looks up a tile's frame, image and number views once by id;
 * PageThumbnailAdapter restyles these same three views for page tiles and for the add tile.
 */
package app.pages;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.R;

public final class PageThumbHolder extends RecyclerView.ViewHolder {
    public final FrameLayout frame;
    public final ImageView image;
    public final TextView number;

    public PageThumbHolder(View view) {
        super(view);
        this.frame = (FrameLayout) view.findViewById(R.id.pageThumbFrame);
        this.image = (ImageView) view.findViewById(R.id.pageThumbImage);
        this.number = (TextView) view.findViewById(R.id.pageThumbNumber);
    }
}

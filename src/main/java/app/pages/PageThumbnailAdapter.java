/*
 * Grid adapter with one tile per entry of pages, an ordered list of Integer page values, plus one
 * trailing add tile, so the item count is always pages.size() + 1. Binding styles a tile from its
 * stored page value and marks it selected when that value equals selectedPage. When the loader has
 * a thumbnail source, binding also queues a PageThumbnailLoadTask on the loader's executor.
 * PageDragCallback reorders pages in place and uses dragFrom and dragTo as shared drag state; the
 * add tile is never an entry of pages.
 */
package app.pages;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.datepicker.n_2;

import dispatch.DispatchCallback;

import hashing.HashCombiner;

import androidx.core.content.ContextCompat;

import app.ui.listeners.ChromeClickListener;

import widgets.WidgetRegistry;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class PageThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Receives reorderPages from PageDragCallback when a drag ends.
     */
    public final DispatchCallback host;
    /**
     * Supplies thumbnailSource, executor and handler for thumbnail loads; null skips image loading
     * entirely.
     */
    public final WidgetRegistry loader;
    /**
     * Compared with stored page values, not with grid positions.
     */
    public int selectedPage;
    public final ArrayList pages = new ArrayList();
    /**
     * -1 means no drag is in progress; PageDragCallback sets and resets both fields.
     */
    public int dragFrom = -1;
    public int dragTo = -1;

    public PageThumbnailAdapter(DispatchCallback dispatchCallback, WidgetRegistry widgetRegistry) {
        this.host = dispatchCallback;
        this.loader = widgetRegistry;
    }

    public final boolean isValidPosition(int i) {
        return i >= 0 && i < this.pages.size();
    }

    @Override
    public final int getItemCount() {
        // One more than pages for the trailing add tile, so an empty list still shows the add
        // tile.
        return this.pages.size() + 1;
    }

    @Override
    public final int getItemViewType(int i) {
        // Type 1 marks the add tile, but onCreateViewHolder inflates the same layout for both
        // types.
        if (i == this.pages.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PageThumbHolder pageThumbHolder = (PageThumbHolder) viewHolder;
        ArrayList arrayList = this.pages;
        int size = arrayList.size();
        int i2 = R.color.chrome_text_2;
        // The last item is the "add page" tile.
        if (i == size) {
            pageThumbHolder.frame.setBackgroundResource(R.drawable.chrome_bg_page_add);
            // Holders are recycled between the two tile kinds, so each branch resets every
            // property the other one sets: foreground, elevation, translation, image, tint, scale
            // type and text color.
            pageThumbHolder.frame.setForeground(null);
            pageThumbHolder.frame.setElevation(0.0f);
            pageThumbHolder.itemView.setTranslationY(0.0f);
            pageThumbHolder.image.setImageResource(R.drawable.chrome_ic_plus);
            pageThumbHolder.image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(pageThumbHolder.itemView.getContext(), R.color.chrome_text_2)));
            pageThumbHolder.image.setScaleType(ImageView.ScaleType.CENTER);
            pageThumbHolder.number.setText(R.string.chrome_pages_add_short);
            pageThumbHolder.number.setTextColor(ContextCompat.getColor(pageThumbHolder.itemView.getContext(), R.color.chrome_text_2));
            pageThumbHolder.itemView.setContentDescription(pageThumbHolder.itemView.getContext().getString(R.string.chrome_pages_add_tile));
            pageThumbHolder.itemView.setOnClickListener(new n_2(this, 5));
            return;
        }
        int intValue = ((Integer) arrayList.get(i)).intValue();
        // The visible number is the 1-based grid position, so after a reorder the labels follow
        // position while the page value moves with the tile.
        int i3 = i+1;
        boolean z;
        if (intValue == this.selectedPage) {
            z = true;
        } else {
            z = false;
        }
        TextView textView = pageThumbHolder.number;
        ImageView imageView = pageThumbHolder.image;
        pageThumbHolder.frame.setBackgroundResource(R.drawable.chrome_bg_page_thumb);
        FrameLayout frameLayout = pageThumbHolder.frame;
        // A selected tile gets the highlight foreground, 7dp instead of 2dp elevation and the
        // accent text color.
        Drawable r8 = z ? ContextCompat.getDrawable(pageThumbHolder.itemView.getContext(), R.drawable.chrome_bg_page_thumb_selected) : null;
        frameLayout.setForeground(r8);
        int i4 = R.color.chrome_accent;
        pageThumbHolder.frame.setElevation(ViewAnimUtils.dpToPixels(pageThumbHolder.frame, z ? 7.0f : 2.0f));
        pageThumbHolder.itemView.setTranslationY(0.0f);
        imageView.setImageDrawable(null);
        imageView.setImageTintList(null);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView.setText(String.valueOf(i3));
        TextView textView2 = pageThumbHolder.number;
        int i5 = ContextCompat.getColor(pageThumbHolder.itemView.getContext(), (z ? i4 : i2));
        textView2.setTextColor(i5);
       
        pageThumbHolder.itemView.setContentDescription(pageThumbHolder.itemView.getContext().getString(R.string.chrome_pages_thumbnail, Integer.valueOf(i3)));
        WidgetRegistry registry = this.loader;
        if (registry != null) {
            // The requested size is 220dp in pixels but never below 220: at density 2 that is 440,
            // and at 0.75 the 165 is raised to 220.
            int maxSize = Math.max(220, Math.round(ViewAnimUtils.dpToPixels(pageThumbHolder.itemView, 220.0f)));
            PanelHandle source = (PanelHandle)registry.thumbnailSource;
            if(source != null) {
                // Tags the ImageView with the page value before the load is queued; the task
                // receives the page value and the size as its two ints.
                imageView.setTag(Integer.valueOf(intValue));
                ((ExecutorService)registry.executor).execute(new PageThumbnailLoadTask(registry, source, intValue, maxSize, imageView));
            }
        }
        // The click listener gets the stored page value, not the grid position.
        pageThumbHolder.itemView.setOnClickListener(new ChromeClickListener(this, intValue, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Both view types use chrome_page_thumb_item; onBindViewHolder decides which kind of tile
        // the view becomes.
        View view = HashCombiner.inflate(parent, R.layout.chrome_page_thumb_item, parent, false);
        return new PageThumbHolder(view);
    }
}

/*
 * Dialog that lists pages in a three-column grid. The constructor creates a WidgetRegistry(4) that
 * serves as the thumbnail loader and inflates chrome_pages_sheet into the dialog's content area.
 * It then wires a PageThumbnailAdapter, a spacing decoration and an ItemTouchHelper with
 * PageDragCallback to pageGridRecycler. The adapter reports finished drags through
 * DispatchCallback(this, 20).
 */
package app.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import chrome.BaseDialog;

import com.synedor.documentreader.wordoffice.R;

import dispatch.DispatchCallback;

import widgets.WidgetRegistry;
import android.view.ViewGroup;

public final class PagesSheet extends BaseDialog {
    public final PageThumbnailAdapter thumbnailAdapter;
    public final WidgetRegistry thumbnailLoader;
    public int pendingIndex;
    public int selectedIndex;
    /** Number of pages the sheet lists; PagesController sets it on every refresh. */
    public int pageCount;
    public PagesListener listener;

    public PagesSheet(Context context) {
        super(context, context.getString(R.string.chrome_pages_title), context.getString(R.string.chrome_pages_status));
        WidgetRegistry widgetRegistry = new WidgetRegistry(4);
        this.thumbnailLoader = widgetRegistry;
        prepareContent();
        // A height of 0 with weight 1 gives the content the space left over in its LinearLayout
        // parent.
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LayoutInflater.from(context).inflate(R.layout.chrome_pages_sheet, this.contentLayout, true);
        // The adapter shares the same registry, so a later setThumbnailSource changes what it
        // loads.
        PageThumbnailAdapter pageThumbnailAdapter = new PageThumbnailAdapter(new DispatchCallback(this, 20), widgetRegistry);
        this.thumbnailAdapter = pageThumbnailAdapter;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pageGridRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(pageThumbnailAdapter);
        recyclerView.addItemDecoration(new PageSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.chrome_pages_grid_item_margin)));
        // Turns on long-press drag reordering; PageDragCallback keeps swiping off.
        new ItemTouchHelper(new PageDragCallback(pageThumbnailAdapter)).attachToRecyclerView(recyclerView);
    }

    public void setListener(PagesListener pagesListener) {
        this.listener = pagesListener;
    }

    /**
     * Until a source is set, page tiles bind without thumbnails; this call does not rebind tiles
     * already shown.
     */
    public void setThumbnailSource(PanelHandle source) {
        this.thumbnailLoader.thumbnailSource = source;
    }
}

/*
 * Shows one thumbnail row per page of a single PDF file and highlights the selected page. When the
 * adapter is attached to a RecyclerView, a ToolPresenter opens the document in the background. The
 * loaded PdfiumCore and PdfDocument come back through dispatchPdfLoaded, and every row is then
 * rebound so Glide can render page bitmaps. Clicks reach handlePageClick through
 * dispatchPageClick. The set of bound holders lets a selection change repaint only visible rows.
 * The document is closed again on detach.
 */
package com.briteto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.impl.sdk.ad.PdfLoadedConsumer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.synedor.documentreader.wordoffice.addText.ActionClickListener;
import com.briteto.data.FilePDF;
import com.briteto.tools.presenter.EmptyView;
import com.briteto.tools.presenter.ToolPresenter;
import com.briteto.utils.glide.pdfthumb.PdfThumbModel;
import com.intuit.sdp.R;
import com.ixronia.query.files.FileSpec;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PreViewPageAdapter extends RecyclerView.Adapter<PreViewPageAdapter.ViewHolder> {
    /**
     * When true, a click only notifies the listener and leaves the highlight unchanged, so the
     * owner must call setSelectPosition itself.
     */
    public boolean isV4 = false;
    /**
     * Holds holders that are currently bound, added in onBindViewHolder and removed in
     * onViewRecycled, so setSelectPosition can recolour visible rows without a full rebind.
     */
    private final Set<RecyclerView.ViewHolder> boundViewHolder;
    private final ArrayList<FilePDF> mPreviewArrayList;
    private final FileSpec fileSpec;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private final int pageWidth;
    /**
     * Starts at 0, so the first page is highlighted until something else is chosen.
     */
    public int selected_pos;
    private final IOnPagePreviewClick mIOnPagePreviewClick;
    private ToolPresenter toolPresenter;

    public PreViewPageAdapter(ArrayList<FilePDF> arrayList, IOnPagePreviewClick listener, @NonNull FilePDF filePDF, @NonNull Context context) {
        this.selected_pos = 0;
        // This pixel size is passed to PdfModel as the render width of every thumbnail.
        int diff = context.getResources().getDimensionPixelSize(R.dimen._45sdp);
        this.pageWidth = diff;
        // Built from getFile(), not getFilePath(), so the FilePDF passed in must already carry a
        // File.
        this.fileSpec = new FileSpec(filePDF.getFile());
        this.mPreviewArrayList = arrayList;
        this.mIOnPagePreviewClick = listener;
        this.boundViewHolder = new HashSet<>();
    }

    // Entry points used by the callback objects created in onAttachedToRecyclerView and onBindViewHolder
    public static void dispatchPdfLoaded(PreViewPageAdapter adapter, Pair pair) {
        adapter.handlePdfLoaded(pair);
    }

    public static void dispatchPageClick(PreViewPageAdapter adapter, ViewHolder holder, View view) {
        adapter.handlePageClick(holder, view);
    }


    /**
     * A null pair means the document did not open; the fields stay null and rows keep showing only
     * page numbers. Otherwise every row is rebound so onBindViewHolder, which skipped image
     * loading until now, starts Glide for each page.
     */
    private void handlePdfLoaded(Pair<PdfiumCore, PdfDocument> pair) {
        if (pair != null) {
            this.pdfiumCore = pair.first;
            this.pdfDocument = pair.second;
            this.notifyItemRangeChanged(0, this.getItemCount());
        }

    }

    /**
     * The listener hears about every click. The highlight moves only when isV4 is false.
     */
    private void handlePageClick(ViewHolder holder, View view) {
        if (this.mIOnPagePreviewClick != null) {
            this.mIOnPagePreviewClick.onPagePreviewClick(holder.getAdapterPosition());
        }
        if (!this.isV4) this.setSelectPosition(holder.getAdapterPosition());


    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return mPreviewArrayList != null ? mPreviewArrayList.size() : 0;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A fresh presenter is created on every attach, so reattaching opens the document again
        // after onDetachedFromRecyclerView closed it.
        toolPresenter = new ToolPresenter();
        toolPresenter.attachView(EmptyView.INSTANCE);
        toolPresenter.loadPdfDocument(this.fileSpec, new PdfLoadedConsumer(this, 2));
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        toolPresenter.detachView();
        toolPresenter = null;
        // Nulling both fields after closing makes later binds skip thumbnail loading instead of
        // using a closed document.
        if (pdfiumCore != null && pdfDocument != null) {
            pdfiumCore.closeDocument(this.pdfDocument);
            this.pdfiumCore = null;
            this.pdfDocument = null;
        }

    }

    /**
     * Only tracked holders are recoloured; rows bound later pick up the state from selected_pos in
     * onBindViewHolder. Example: if rows 0 to 5 are bound and position 3 is selected, only row 3
     * turns highlighted.
     */
    public void setSelectPosition(int position) {
        this.selected_pos = position;
        Iterator iterator = this.boundViewHolder.iterator();

        while (iterator.hasNext()) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) iterator.next();
            if (holder instanceof PreViewPageAdapter.ViewHolder) {
                PreViewPageAdapter.ViewHolder viewHolder = (PreViewPageAdapter.ViewHolder) holder;
                viewHolder.setSelected(this.selected_pos == viewHolder.getAdapterPosition());
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Before the document has loaded, the row is still bound with its number and selection
        // state but has no image.
        if (pdfiumCore != null && pdfDocument != null) {
            try {
                // The ObjectKey signature ties Glide's cached bitmaps to this fileSpec, so
                // thumbnails are not reused for a different file at the same page position.
                Glide.with(holder.itemView).load(new PdfThumbModel(fileSpec.path, pageWidth, position))
                        .signature(new ObjectKey(this.fileSpec))
                        .into(holder.imageView);
            } catch (Exception e) {
                // A failed load is only logged; the page number and click handling below are still
                // set up.
                e.printStackTrace();
            }
        }

        // The listener is set again on every bind because a reused holder may now show a different
        // position.
        holder.imageView.setOnClickListener(new ActionClickListener(this, holder, 9));

        // Labels are 1-based, so position 0 shows "1".
        holder.tvPageNumber.setText(String.valueOf(position + 1));
        holder.setSelected(this.selected_pos == position);
        // Only recyclable holders are tracked, since onViewRecycled is the sole place that removes
        // them from the set.
        if (holder.isRecyclable()) this.boundViewHolder.add(holder);


    }


    @NonNull
    @Override
    public PreViewPageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(com.synedor.documentreader.wordoffice.R.layout.item_preview_page, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Removing the holder keeps setSelectPosition from recolouring a view that no longer shows
        // a page.
        boundViewHolder.remove(holder);
    }

    public interface IOnPagePreviewClick {

        void onPagePreviewClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tvPageNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.synedor.documentreader.wordoffice.R.id.img_page);
            tvPageNumber = itemView.findViewById(com.synedor.documentreader.wordoffice.R.id.tv_page_number);

        }

        /**
         * The selected and unselected states each set both backgrounds and the text colour, so a
         * reused holder never keeps colours from its earlier row.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                imageView.setBackgroundColor(Color.parseColor("#0084FF"));
                tvPageNumber.setBackgroundColor(Color.parseColor("#0084FF"));
                tvPageNumber.setTextColor(Color.WHITE);
                return;
            }
            imageView.setBackgroundColor(Color.parseColor("#EFEFEF"));
            tvPageNumber.setBackgroundColor(Color.parseColor("#A3A3A3"));
            tvPageNumber.setTextColor(Color.parseColor("#ffffff"));

        }
    }


}

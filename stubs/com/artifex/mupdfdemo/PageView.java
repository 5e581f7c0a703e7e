// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: one page shown whole.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * Shows one page of a document, fitted into the view and centred; {@link #mEntireBm} holds the
 * page drawn at the view's size (at zoom 1), which the app crops from.
 */
public class PageView extends ImageView {
    private final MuPDFCore core;
    private int page = -1;

    /** The whole page as drawn at the view's size, or null before the view has a size. */
    public Bitmap mEntireBm;

    public PageView(Context context, MuPDFCore core) {
        super(context);
        this.core = core;
        setScaleType(ScaleType.FIT_START);
    }

    /** Shows page {@code page} (from 0). */
    public void setPage(int page) {
        this.page = page;
        render(getWidth(), getHeight());
    }

    public int getPage() {
        return page;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render(w, h);
    }

    /** Draws the page as large as fits in w x h, keeping its shape; white where it does not draw. */
    private void render(int w, int h) {
        if (page < 0 || w <= 0 || h <= 0) return;
        PointF size = core.getPageSize(page);
        if (size.x <= 0 || size.y <= 0) return;
        float scale = Math.min(w / size.x, h / size.y);
        int bw = Math.max(1, Math.round(size.x * scale));
        int bh = Math.max(1, Math.round(size.y * scale));
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        core.drawPage(bitmap, page);
        mEntireBm = bitmap;
        setImageBitmap(bitmap);
    }
}

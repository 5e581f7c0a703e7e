/*
 * Carries a rendered tile bitmap and its request details back to the component that asked for it.
 * The GridView constructor sets kind 0 and the SlideTileCache constructor sets kind 1, so kind
 * always matches the type stored in target. run then calls the matching completeTileRequest or
 * completeRequest with the token, key, row, column, scale and size.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.graphics.Bitmap;

import com.sysafen.ezteditor.core.common.LatestRequestGate;
import com.sysafen.ezteditor.feature.slides.SlideTileCache;

public final class TileRenderTask implements Runnable {
    public final int column;
    public final int height;
    public final String key;

    // 0 completes a GridView request, otherwise a SlideTileCache request.
    public final int kind;
    /**
     * This is a GridView when kind is 0 and a SlideTileCache otherwise; the cast in run depends on
     * that pairing.
     */
    public final Object target;
    public final Bitmap bitmap;
    public final LatestRequestGate.Token token;
    public final int row;
    public final float scale;
    public final int width;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The two completion methods take the same values in different orders, so each
                // branch passes the fields in the order of its own signature.
                GridView.completeTileRequest((GridView) this.target, this.token, this.row, this.bitmap, this.key, this.column, this.scale, this.width, this.height);
                return;
            default:
                SlideTileCache.completeRequest((SlideTileCache) this.target, this.token, this.key, this.bitmap, this.row, this.column, this.scale, this.width, this.height);
                return;
        }
    }

    public TileRenderTask(GridView gridView, LatestRequestGate.Token token, int row, Bitmap bitmap, String key, int column, float scale, int width, int height) {
        this.kind = 0;
        this.target = gridView;
        this.token = token;
        this.row = row;
        this.bitmap = bitmap;
        this.key = key;
        this.column = column;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    public TileRenderTask(SlideTileCache slideTileCache, LatestRequestGate.Token token, String key, Bitmap bitmap, int row, int column, float scale, int width, int height) {
        this.kind = 1;
        this.target = slideTileCache;
        this.token = token;
        this.key = key;
        this.bitmap = bitmap;
        this.row = row;
        this.column = column;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }
}

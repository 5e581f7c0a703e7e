/*
 * Binds a grid and a zoom factor into a one-argument function that, for each GridView.Tile,
 * returns GridView.isTileOffZoomOnSheet for that zoom.
 */
package com.sysafen.ezteditor.feature.sheets;

public final class GridTileMapper implements kotlin.jvm.functions.Function1 {
    public final float zoomFactor;
    public final GridView grid;

    public GridTileMapper(GridView grid, float zoomFactor) {
        this.zoomFactor = zoomFactor;
        this.grid = grid;
    }

    @Override
    public final Object invoke(Object obj) {
        return GridView.isTileOffZoomOnSheet(zoomFactor, grid, (GridView.Tile) obj);
    }
}

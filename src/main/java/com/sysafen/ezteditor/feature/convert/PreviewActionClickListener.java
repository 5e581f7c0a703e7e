/*
 * Binds a ConvertFragment and one PdfTablePreview to a click listener. Selector 0 toggles that
 * table; any other value handles a click on its row. Both handlers receive the fragment, the table
 * and the view.
 */
package com.sysafen.ezteditor.feature.convert;

import android.view.View;

import com.sysafen.ezteditor.core.engine.PdfTablePreview;

public final class PreviewActionClickListener implements View.OnClickListener {
    public final int selector;

    public final ConvertFragment fragment;

    /**
     * Fixed at construction, so the handlers know which table was clicked without reading it from
     * the view.
     */
    public final PdfTablePreview preview;

    public PreviewActionClickListener(ConvertFragment convertFragment, PdfTablePreview pdfTablePreview, int selector) {
        this.selector = selector;
        this.fragment = convertFragment;
        this.preview = pdfTablePreview;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                ConvertFragment.onTableToggleClick(this.fragment, this.preview, view);
                return;
            default:
                ConvertFragment.onTableRowClick(this.fragment, this.preview, view);
                return;
        }
    }
}

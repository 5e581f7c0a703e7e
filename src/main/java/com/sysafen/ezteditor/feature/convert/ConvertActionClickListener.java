/*
 * Routes clicks from the conversion screen's buttons to static handlers on ConvertFragment, so one
 * listener class can serve many views. Each instance holds a selector and the fragment it acts on,
 * both fixed at construction. onClick switches on the selector and calls the matching handler with
 * the fragment and the clicked view.
 */
package com.sysafen.ezteditor.feature.convert;

import android.view.View;

public final class ConvertActionClickListener implements View.OnClickListener {
    /**
     * Decides which handler every click on this instance reaches. Values outside 0 to 22 are not
     * rejected; they reach the default branch.
     */
    public final int selector;

    /**
     * Passed as the first argument to each handler; the listener keeps this reference for as long
     * as a view keeps the listener.
     */
    public final ConvertFragment fragment;

    public ConvertActionClickListener(ConvertFragment convertFragment, int selector) {
        this.selector = selector;
        this.fragment = convertFragment;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its call, so exactly one handler runs per click and no
        // case falls into the next.
        switch (this.selector) {
            case 0:
                ConvertFragment.onBackClick(this.fragment, view);
                return;
            case 1:
                ConvertFragment.onStartClick(this.fragment, view);
                return;
            case 2:
                ConvertFragment.onRetryClick(this.fragment, view);
                return;
            case 3:
                ConvertFragment.onCancelClick(this.fragment, view);
                return;
            case 4:
                ConvertFragment.onShareClick(this.fragment, view);
                return;
            case 5:
                ConvertFragment.onSaveClick(this.fragment, view);
                return;
            case 6:
                ConvertFragment.onOpenResultClick(this.fragment, view);
                return;
            case 7:
                ConvertFragment.onRemoveClick(this.fragment, view);
                return;
            case 8:
                ConvertFragment.onDoneClick(this.fragment, view);
                return;
            case 9:
                ConvertFragment.onCloseClick(this.fragment, view);
                return;
            case 10:
                ConvertFragment.onReflowModeClick(this.fragment, view);
                return;
            case 11:
                ConvertFragment.onFixedLayoutClick(this.fragment, view);
                return;
            case 12:
                ConvertFragment.onDocxOutputClick(this.fragment, view);
                return;
            case 13:
                ConvertFragment.onHwpxOutputClick(this.fragment, view);
                return;
            case 14:
                ConvertFragment.onOdtOutputClick(this.fragment, view);
                return;
            case 15:
                ConvertFragment.onXlsxOutputClick(this.fragment, view);
                return;
            case 16:
                ConvertFragment.onCsvOutputClick(this.fragment, view);
                return;
            case 17:
                ConvertFragment.onPptxOutputClick(this.fragment, view);
                return;
            case 18:
                ConvertFragment.onSearchablePdfClick(this.fragment, view);
                return;
            case 19:
                ConvertFragment.onSlideEditableClick(this.fragment, view);
                return;
            case 20:
                ConvertFragment.onSlidePageImageClick(this.fragment, view);
                return;
            case 21:
                ConvertFragment.onReanalyzeTablesClick(this.fragment, view);
                return;
            case 22:
                ConvertFragment.onSelectAllTablesClick(this.fragment, view);
                return;
            // Covers selector 23 and every value not listed above, including negatives, so
            // anything unmatched ends up deselecting all tables.
            default:
                ConvertFragment.onDeselectAllTablesClick(this.fragment, view);
                return;
        }
    }
}

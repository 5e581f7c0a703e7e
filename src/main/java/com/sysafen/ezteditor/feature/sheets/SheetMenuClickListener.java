package com.sysafen.ezteditor.feature.sheets;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.view.KeyEvent;
import android.view.View;

// Routes a click in a suggestion list or dialog to its handler, picked by selector.
public final class SheetMenuClickListener implements View.OnClickListener {
    public final int selector;
    public final KeyEvent.Callback owner;
    public final Object item;

    /**
     * Owner and item are cast by selector: 0 needs a FormulaSuggestionsView and a
     * FormulaSuggestion, 1 a BottomSheetDialog and a Function1, others a BottomSheetDialog and an XMenuItem.
     */
    public SheetMenuClickListener(KeyEvent.Callback owner, Object item, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: ((FormulaSuggestionsView) owner).onSuggestionClick((FormulaSuggestion) item); return;
            case 1: // SheetDialogs.palette's "none" row: close, then report no colour.
                ((BottomSheetDialog) owner).dismiss();
                ((kotlin.jvm.functions.Function1) item).invoke(null);
                return;
            default: // SheetDialogs.buildMenu's rows: close, then run the item.
                ((BottomSheetDialog) owner).dismiss();
                ((XMenuItem) item).getOnClick().invoke();
                return;
        }
    }
}

package com.sysafen.ezteditor.feature.sheets;

import android.view.KeyEvent;
import android.view.View;

// Routes a click in a suggestion list or dialog to its handler, picked by selector.
public final class SheetMenuClickListener implements View.OnClickListener {
    public final int selector;
    public final KeyEvent.Callback owner;
    public final Object item;

    /**
     * Owner and item are cast by selector: 0 needs a FormulaSuggestionsView and a
     * FormulaSuggestion, 1 an id.d_2 and an mo.l, others an id.d_2 and an XMenuItem.
     */
    public SheetMenuClickListener(KeyEvent.Callback owner, Object item, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: FormulaSuggestionsView.SuggestionHolder.onSuggestionClick((FormulaSuggestionsView) owner, (FormulaSuggestion) item, view); return;
            case 1: SheetDialogs.onPaletteNone((id.d_2) owner, (mo.l) item, view); return;
            default: SheetDialogs.onMenuItemClick((id.d_2) owner, (XMenuItem) item, view); return;
        }
    }
}

package com.sysafen.ezteditor.feature.tools;

import android.view.View;

import je.k;

public final class FocusChangeHandler implements View.OnFocusChangeListener {

    // Picks which target type and reaction this listener forwards to.
    public final int selector;
    public final Object target;

    public FocusChangeHandler(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Any selector other than 0 or 1 casts target to k. The selector must match the target's
        // type, or a ClassCastException follows.
        switch (this.selector) {
            case 0:
                ToolCardAdapter.SearchFiltersHolder.onSearchFocusChanged((ToolCardAdapter.SearchFiltersHolder) this.target, view, hasFocus);
                return;
            case 1:
                je.d_2 toggleState = (je.d_2) this.target;
                toggleState.s(toggleState.t());
                return;
            default:
                k stateController = (k) this.target;
                stateController.l = hasFocus;
                stateController.p();
                // Gaining focus stops here; only losing focus also runs s(false) and clears m.
                if (hasFocus) {
                    return;
                }
                stateController.s(false);
                stateController.m = false;
                return;
        }
    }
}

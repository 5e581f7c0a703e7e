package com.sysafen.ezteditor.feature.tools;

import android.view.View;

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
        // Roles 1 and 2 copied Material's internal text-field end-icon focus listeners, which
        // nothing here builds: dropped. What is left is the tools search box.
        ((ToolCardAdapter.SearchFiltersHolder) this.target).onSearchFocusChanged(hasFocus);
    }
}

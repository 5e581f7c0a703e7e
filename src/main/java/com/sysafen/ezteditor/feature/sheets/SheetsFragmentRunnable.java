/*
 * Wraps a deferred fragment update as a Runnable that carries its own argument: selector 0 removes
 * a toast view, 1 refreshes the font banner from a GoogleFontState, and any other selector handles
 * a loaded-sheet event. The payload is cast only when run is called, so it must match the
 * selector.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.widget.TextView;

import com.sysafen.ezteditor.core.engine.GoogleFontState;

// Runs a deferred fragment update with the captured payload, picked by selector.
public final class SheetsFragmentRunnable implements Runnable {
    public final int selector;
    public final SheetsFragment fragment;
    public final Object payload;

    public SheetsFragmentRunnable(SheetsFragment fragment, Object payload, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0: SheetsFragment.removeToast(fragment, (TextView) this.payload); return;
            case 1: SheetsFragment.refreshFontBanner(fragment, (GoogleFontState) this.payload); return;
            default: SheetsFragment.onSheetLoaded(fragment, (SheetEvent.SheetLoaded) this.payload); return;
        }
    }
}

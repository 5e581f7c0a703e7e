/*
 * Exposes three CellEditorBar operations as no-argument Kotlin functions: selector 0 returns the
 * bar's text, 1 commits, and any other selector cancels.
 */
package com.sysafen.ezteditor.feature.sheets;

// Runs one of the editor bar's actions, picked by selector.
public final class CellEditorBarAction implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final CellEditorBar bar;

    public CellEditorBarAction(CellEditorBar bar, int selector) {
        this.selector = selector;
        this.bar = bar;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            // Only this branch returns a value from the bar; the other two return Unit.
            case 0: return bar.text();
            case 1: bar.commit(); return kotlin.Unit.INSTANCE;
            default: bar.cancel(); return kotlin.Unit.INSTANCE;
        }
    }
}

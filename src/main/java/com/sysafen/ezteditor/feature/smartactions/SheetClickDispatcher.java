/*
 * Click listener that ignores the clicked view and runs the held Action. Every branch, from kind 0
 * through the default, makes the same call, so the kind has no effect at run time.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;

import functions.Action;

public final class SheetClickDispatcher implements View.OnClickListener {
    public final int kind;

    /**
     * Called with no null check under every kind, so a null here throws NullPointerException on
     * click; whatever invoke returns is dropped.
     */
    public final Action action;

    public SheetClickDispatcher(int kind, Action action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Both sheets' buttons click through { onClick() }: the kind only names the button.
        switch (kind) {
            case 0: {
                action.invoke();
            } break;
            case 1: {
                action.invoke();
            } break;
            case 2: {
                action.invoke();
            } break;
            case 3: {
                action.invoke();
            } break;
            case 4: {
                action.invoke();
            } break;
            case 5: {
                action.invoke();
            } break;
            case 6: {
                action.invoke();
            } break;
            default: {
                action.invoke();
            }
        }
    }
}

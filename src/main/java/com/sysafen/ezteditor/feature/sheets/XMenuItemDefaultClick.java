package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

/**
 * Has no fields and delegates directly to XMenuItem.defaultOnClick.
 */
public final class XMenuItemDefaultClick implements Action {
    @Override // function.Action
    public final Object invoke() {
        // XMenuItem's default onClick is the empty lambda {}: it does nothing and yields Unit.
        return kotlin.Unit.INSTANCE;
    }
}

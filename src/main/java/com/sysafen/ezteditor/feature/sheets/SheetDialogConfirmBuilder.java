/*
 * Holds a context, two strings and an action until a bottom sheet supplies its LinearLayout and
 * dialog as the two invoke arguments. Kind 0 builds through SheetDialogs.buildConfirm, and any
 * other kind builds through SlidesSheets.addConfirmRow, with the same arguments in the same order.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.content.Context;
import android.widget.LinearLayout;

import com.sysafen.ezteditor.feature.slides.SlidesSheets;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import functions.Action;
import functions.BinaryFunction;

public final class SheetDialogConfirmBuilder implements BinaryFunction {

    // Selects which builder is dispatched.
    public final int kind;
    public final String subtitle;
    public final Action supplier;
    public final Context context;
    public final String title;

    @Override // function.BinaryFunction
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // first must be a LinearLayout and second a BottomSheetDialog, or the casts throw
                // ClassCastException.
                SheetDialogs.buildConfirm(this.context, this.title, this.subtitle, this.supplier, (LinearLayout) first, (BottomSheetDialog) second);
                return kotlin.Unit.INSTANCE;
            default:
                SlidesSheets.addConfirmRow(this.context, this.title, this.subtitle, this.supplier, (LinearLayout) first, (BottomSheetDialog) second);
                return kotlin.Unit.INSTANCE;
        }
    }

    public SheetDialogConfirmBuilder(Context context, String title, String subtitle, Action supplier, int kind) {
        this.kind = kind;
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.supplier = supplier;
    }
}

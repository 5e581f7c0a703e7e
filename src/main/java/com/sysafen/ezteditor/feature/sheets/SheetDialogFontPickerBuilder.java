/*
 * Carries a context, four strings and a one-argument callback until a bottom sheet supplies its
 * content LinearLayout and dialog through invoke. Kind 0 fills the sheet with
 * SheetDialogs.buildFontPicker, and any other kind fills it with
 * SlidesSheets.addFontPickerSection. Both pass the stored values unchanged and in the same order.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.content.Context;
import android.widget.LinearLayout;

import com.sysafen.ezteditor.feature.slides.SlidesSheets;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import functions.BinaryFunction;
import kotlin.jvm.functions.Function1;

public final class SheetDialogFontPickerBuilder implements BinaryFunction {
    public final String actionText;
    public final String helpText;

    // Selects which builder is dispatched.
    public final int kind;
    public final String summaryText;
    /**
     * This callback is handed on to the section builder as is; invoke never calls it directly.
     */
    public final Function1 transform;
    public final String titleText;
    public final Context context;

    @Override // function.BinaryFunction
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Both branches cast the same way: first is the LinearLayout and second is the
                // BottomSheetDialog.
                SheetDialogs.buildFontPicker(this.context, this.titleText, this.summaryText, this.actionText, this.helpText, this.transform, (LinearLayout) first, (BottomSheetDialog) second);
                return kotlin.Unit.INSTANCE;
            default:
                SlidesSheets.addFontPickerSection(this.context, this.titleText, this.summaryText, this.actionText, this.helpText, this.transform, (LinearLayout) first, (BottomSheetDialog) second);
                return kotlin.Unit.INSTANCE;
        }
    }

    public SheetDialogFontPickerBuilder(Context context, String titleText, String summaryText, String actionText, String helpText, Function1 transform, int kind) {
        this.kind = kind;
        this.context = context;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.actionText = actionText;
        this.helpText = helpText;
        this.transform = transform;
    }
}

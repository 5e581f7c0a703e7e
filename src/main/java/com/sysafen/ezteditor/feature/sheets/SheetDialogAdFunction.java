/*
 * A two-argument callback whose three stored objects change meaning with kind. Kind 0 treats them
 * as a String, a Context and a list, and forwards them with the sheet's LinearLayout and dialog to
 * SheetDialogs.buildMenu. Any other kind treats them as a native ad holder, its list adapter and
 * an Activity. Its arguments are then a requested ad position and the loaded ad, and it either
 * shows that ad or collapses the holder.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.files.PdfListAdapter;
import app.files.PdfNativeAdHolder;
import functions.BinaryFunction;
import kotlin.Unit;

public final class SheetDialogAdFunction implements BinaryFunction {

    // Selects which handler is dispatched.
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    @Override // function.BinaryFunction
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                SheetDialogs.buildMenu((String) this.primary, (Context) this.secondary, (List) this.tertiary, (LinearLayout) first, (BottomSheetDialog) second);
                return Unit.INSTANCE;
            default:
                // These casts assume the constructor received the holder, adapter and activity in
                // that order; any other types throw ClassCastException.
                PdfNativeAdHolder pdfNativeAdHolder = (PdfNativeAdHolder) this.primary;
                PdfListAdapter pdfListAdapter = (PdfListAdapter) this.secondary;
                Activity activity = (Activity) this.tertiary;
                int adPosition = ((Integer) first).intValue();
                NativeAd nativeAd = (NativeAd) second;
                // Only apply the result if the holder still shows the requested position.
                if (pdfNativeAdHolder.adIndex == adPosition) {
                    // A null ad collapses the holder instead. When adIndex differs from the
                    // position, for example 3 against 7, neither branch runs.
                    if (nativeAd != null) {
                        pdfListAdapter.showNativeAd(pdfNativeAdHolder, activity, nativeAd);
                    } else {
                        PdfListAdapter.collapseAdHolder(pdfNativeAdHolder);
                    }
                }
                return Unit.INSTANCE;
        }
    }

    public SheetDialogAdFunction(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }
}

/*
 * Sets the translate sheet's source language from the clicked row of the list passed in at
 * construction.
 */
package app.pdf.render;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {
    public final PdfTranslateBottomSheetFragment sheet;
    public final ArrayList items;
    public ItemSelectListener(PdfTranslateBottomSheetFragment sheet, ArrayList items) {
        this.sheet = sheet;
        this.items = items;
    }

    @Override public final void onItemClick(AdapterView adapterView, View view, int which, long id) {
        ArrayList<Language> arrayList = PdfTranslateBottomSheetFragment.languageOptions;
        // This indexes the captured items list, not languageOptions, so the adapter must show
        // items in this order.
        Language language = (Language) items.get(which);
        sheet.sourceLanguage = language;
    }
}

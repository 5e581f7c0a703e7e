/*
 * Sets the translate sheet's target language to the entry at the clicked position in the static
 * language list.
 */
package app.pdf.render;

import android.view.View;
import android.widget.AdapterView;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
    public final PdfTranslateBottomSheetFragment sheet;
    public ItemPickListener(PdfTranslateBottomSheetFragment sheet) {
        this.sheet = sheet;
    }

    @Override public final void onItemClick(AdapterView adapterView, View view, int which, long id) {
        Language language;
        PdfTranslateBottomSheetFragment fragment = sheet;
        // The position indexes languageOptions directly, so the adapter must list languages in
        // that same order.
        language = (Language) PdfTranslateBottomSheetFragment.languageOptions.get(which);
        fragment.targetLanguage = language;
    }
}

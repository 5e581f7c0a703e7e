package com.sysafen.ezteditor.feature.sheets;

import com.sysafen.ezteditor.core.engine.CellState;
import com.sysafen.ezteditor.core.engine.SheetSearchChunk;

import kotlin.jvm.functions.Function1;

/**
 * A stateless mapper, so two instances with the same kind behave alike. Kinds 0 and 1 serve the
 * smart document context, 2 autocomplete ids, 3 and 4 catalog formatting, 11 and 12 font names,
 * and 13 to 16 cell style flags. (Kinds 5 to 10, the workbook-index entry mappers of an older index
 * builder, were dropped: nothing constructs them, and FormulaWorkbookIndexBuilder now builds its
 * sheet, column and named-range sources directly; 5 to 10 now map like any other unlisted kind.)
 */
public final class SheetsMappingFunction implements Function1 {

    // Selects which mapping is applied.
    public final int kind;

    @Override // function.UnaryFunction
    public final Object invoke(Object value) {
        // Kind 16 and any other unlisted value map through isBold, so an out-of-range kind yields
        // a style flag instead of failing.
        switch (this.kind) {
            case 0:
                return SmartDocumentContextKt.chunkText((SheetSearchChunk) value);
            case 1:
                return SmartDocumentContextKt.isLongEnough((String) value);
            case 2:
                return ((FormulaSuggestion) value).getId(); // distinctBy { it.id }
            case 3:
                return "value" + value; // FormulaFunctionCatalog's signature args: { "value$it" }
            case 4:
                return "value" + value;
            case 11:
                return SheetsFragment.lowercaseFontName((String) value);
            case 12:
                return SheetsFragment.lowercaseFontName((String) value);
            case 13:
                return SheetsViewModel.hasUnderline((CellState) value);
            case 14:
                return SheetsViewModel.hasItalic((CellState) value);
            case 15:
                return SheetsViewModel.hasStrike((CellState) value);
            default:
                return SheetsViewModel.isBold((CellState) value);
        }
    }

    public SheetsMappingFunction(int kind) {
        this.kind = kind;
    }
}

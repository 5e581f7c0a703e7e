package com.sysafen.ezteditor.feature.sheets;

import com.sysafen.ezteditor.core.engine.CellState;
import com.sysafen.ezteditor.core.engine.SheetDefinedName;
import com.sysafen.ezteditor.core.engine.SheetSearchChunk;

import kotlin.jvm.functions.Function1;

/**
 * A stateless mapper, so two instances with the same kind behave alike. Kinds 0 and 1 serve the
 * smart document context, 2 autocomplete ids, 3 and 4 catalog formatting, 5 to 10 workbook index
 * entries, 11 and 12 font names, and 13 to 16 cell style flags.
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
            case 5:
                return FormulaWorkbookIndexBuilder.chunkEntry((SheetSearchChunk) value);
            case 6:
                return FormulaWorkbookIndexBuilder.nameEntry((String) value);
            case 7:
                return FormulaWorkbookIndexBuilder.definedNameEntry((SheetDefinedName) value);
            case 8:
                return FormulaWorkbookIndexBuilder.definedNameKey((SheetDefinedName) value);
            case 9:
                return FormulaWorkbookIndexBuilder.definedNameValue((SheetDefinedName) value);
            case 10:
                return FormulaWorkbookIndexBuilder.namedRangeEntry((FormulaNamedRangeSource) value);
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

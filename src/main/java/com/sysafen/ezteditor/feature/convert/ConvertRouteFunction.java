/*
 * Packs many small one-argument functions into a single Function1, where an instance-level
 * selector picks which function runs on the argument. Code in the convert, editor, slides and
 * smart-actions features can build an instance with a selector and pass it wherever a Kotlin
 * mapping, filter or callback function is expected. invoke casts the untyped argument to the type
 * its branch needs and returns a mapped value, a Boolean predicate result, or Unit. Because of
 * that cast, the selector and the argument type must agree, or a ClassCastException is thrown.
 */
package com.sysafen.ezteditor.feature.convert;

import com.sysafen.ezteditor.core.engine.PdfTableCellPreview;
import com.sysafen.ezteditor.core.engine.SelectionState;
import com.sysafen.ezteditor.core.engine.SlideShapeInfo;
import com.sysafen.ezteditor.core.engine.WriterSearchChunk;
import com.sysafen.ezteditor.feature.editor.DocumentTilePolicy;
import com.sysafen.ezteditor.feature.editor.EditorFragment;
import com.sysafen.ezteditor.feature.editor.EditorViewModel;
import com.sysafen.ezteditor.feature.editor.ReadAloudParagraph;
import com.sysafen.ezteditor.feature.editor.TileCoverage;
import com.sysafen.ezteditor.feature.slides.FontEditOps;
import com.sysafen.ezteditor.feature.slides.SlidesFragment;
import com.sysafen.ezteditor.feature.slides.SlidesViewModel;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeApiClient;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeChatUpdate;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeDocumentChatGateway;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeSummaryGateway;
import com.sysafen.ezteditor.feature.smartactions.AiOfficeSummaryUpdate;
import com.sysafen.ezteditor.feature.smartactions.AiTextDocument;
import com.sysafen.ezteditor.feature.smartactions.AiTextPage;
import com.sysafen.ezteditor.feature.smartactions.DocumentChatContentStore;
import com.sysafen.ezteditor.feature.smartactions.SmartOutlineItem;

import kotlin.jvm.functions.Function1;

public final class ConvertRouteFunction implements Function1 {
    /**
     * Set once at construction and never changed by invoke, so each instance behaves as one fixed
     * function.
     */
    public final int selector;

    public ConvertRouteFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0:
                return ConvertFragment.cellText((PdfTableCellPreview) value);
            case 1:
                // Selectors 1 and 3 produce display names for sheet and slide choices; 2 and 4 are
                // predicates that return a Boolean.
                return OfficePdfState.sheetChoiceName((OfficeSheetChoice) value);
            case 2:
                return OfficePdfState.isSheetChoiceSelected((OfficeSheetChoice) value);
            case 3:
                return OfficePdfState.slideChoiceName((OfficeSlideChoice) value);
            case 4:
                return ((OfficeSlideChoice) value).getSelected(); // OfficePdfState: slides.filter/count { it.selected }
            case 5:
                // Turns a tile's raster scale into the key that DocumentTilePolicy computes for
                // it; the form of that key is defined there.
                return DocumentTilePolicy.INSTANCE.scaleKey(((TileCoverage) value).getRasterScale());
            case 6:
                // Builds a key from a tile coverage as a pair, with the column first and the row
                // second.
                return new kotlin.Pair<>(((TileCoverage) value).getCol(), ((TileCoverage) value).getRow());
            case 7:
                // Selectors 7 and 8 make the same call, as do 15 and 16, so either selector in a
                // pair gives the same result.
                return EditorFragment.lowercaseFontName((String) value);
            case 8:
                return EditorFragment.lowercaseFontName((String) value);
            case 9:
                return EditorViewModel.isStrikeActive((SelectionState) value);
            case 10:
                return EditorViewModel.isUnderlineActive((SelectionState) value);
            case 11:
                return EditorViewModel.isItalicActive((SelectionState) value);
            case 12:
                return EditorViewModel.isBoldActive((SelectionState) value);
            case 13:
                return EditorViewModel.isReadAloudChunk((ReadAloudParagraph) value);
            case 14:
                return EditorViewModel.toReadAloudParagraph((WriterSearchChunk) value);
            case 15:
                return SlidesFragment.lowercaseFontName((String) value);
            case 16:
                return SlidesFragment.lowercaseFontName((String) value);
            case 17:
                return FontEditOps.INSTANCE.setStrike((SlideShapeInfo) value);
            case 18:
                return SlidesViewModel.outlineItemLabel((SmartOutlineItem) value);
            case 19:
                return FontEditOps.INSTANCE.setUnderline((SlideShapeInfo) value);
            case 20:
                return FontEditOps.INSTANCE.setBold((SlideShapeInfo) value);
            case 21:
                return FontEditOps.INSTANCE.setItalic((SlideShapeInfo) value);
            case 22:
                return kotlin.Unit.INSTANCE; // the default onUpdate {}
            case 23:
                // Selectors 22 to 26 ignore their argument and return Unit, so they act as empty
                // callbacks.
                return kotlin.Unit.INSTANCE;
            case 24:
                return kotlin.Unit.INSTANCE;
            case 25:
                return kotlin.Unit.INSTANCE;
            case 26:
                return kotlin.Unit.INSTANCE;
            case 27:
                // True when the page text has at least one non-whitespace character, so an empty
                // page or one of only spaces is filtered out.
                return !kotlin.text.StringsKt.isBlank(((AiTextPage) value).getText());
            case 28:
                // For page 3 with the text "  Hello " this gives "[Page 3]", then a newline, then
                // "Hello": the header goes on its own line and only the page text is trimmed.
                return "[Page " + ((AiTextPage) value).getPageNumber() + "]\n" + kotlin.text.StringsKt.trim((CharSequence) ((AiTextPage) value).getText()).toString();
            // Handles selector 29 and any other value. For example, a tab, then "a", two spaces,
            // "b" and a space becomes "a b": runs of tabs and spaces collapse to one space and the
            // ends are trimmed. Newlines inside the string are kept because they are not in the
            // character class.
            default:
                return kotlin.text.StringsKt.trim((CharSequence) ((String) value).replaceAll("[\\t ]+", " ")).toString(); // DocumentChatContentStore.normalize, per line
        }
    }
}

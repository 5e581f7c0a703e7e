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

/**
 * Shared one-argument function. The selector picks a static helper from the convert, editor,
 * slides or smart-action code.
 */
public final class ConvertRouteFunction implements Function1 {
    public final int selector;

    public ConvertRouteFunction(int selector) {
        this.selector = selector;
    }

    /**
     * The argument is cast to the type the chosen helper expects. A selector paired with the wrong
     * argument type throws ClassCastException here rather than at construction.
     */
    @Override
    public final Object invoke(Object obj) {
        // Case numbers are positional bindings. Reordering or inserting cases changes the meaning
        // of every instance already created with those numbers.
        switch (this.selector) {
            case 0:
                return ConvertFragment.cellText((PdfTableCellPreview) obj);
            case 1:
                return OfficePdfState.sheetChoiceName((OfficeSheetChoice) obj);
            case 2:
                return OfficePdfState.isSheetChoiceSelected((OfficeSheetChoice) obj);
            case 3:
                return OfficePdfState.slideChoiceName((OfficeSlideChoice) obj);
            case 4:
                return ((OfficeSlideChoice) obj).getSelected(); // OfficePdfState: slides.filter/count { it.selected }
            case 5:
                return DocumentTilePolicy.INSTANCE.scaleKey(((TileCoverage) obj).getRasterScale());
            case 6:
                return new kotlin.Pair<>(((TileCoverage) obj).getCol(), ((TileCoverage) obj).getRow());
            case 7:
                return EditorFragment.lowercaseFontName((String) obj);
            case 8:
                return EditorFragment.lowercaseFontName((String) obj);
            case 9:
                return EditorViewModel.isStrikeActive((SelectionState) obj);
            case 10:
                return EditorViewModel.isUnderlineActive((SelectionState) obj);
            case 11:
                return EditorViewModel.isItalicActive((SelectionState) obj);
            case 12:
                return EditorViewModel.isBoldActive((SelectionState) obj);
            case 13:
                return EditorViewModel.isReadAloudChunk((ReadAloudParagraph) obj);
            case 14:
                return EditorViewModel.toReadAloudParagraph((WriterSearchChunk) obj);
            case 15:
                return SlidesFragment.lowercaseFontName((String) obj);
            case 16:
                return SlidesFragment.lowercaseFontName((String) obj);
            case 17:
                return FontEditOps.INSTANCE.setStrike((SlideShapeInfo) obj);
            case 18:
                return SlidesViewModel.outlineItemLabel((SmartOutlineItem) obj);
            case 19:
                return FontEditOps.INSTANCE.setUnderline((SlideShapeInfo) obj);
            case 20:
                return FontEditOps.INSTANCE.setBold((SlideShapeInfo) obj);
            case 21:
                return FontEditOps.INSTANCE.setItalic((SlideShapeInfo) obj);
            case 22:
                // Cases 22 to 26 differ only in which class's helper receives the update. The
                // argument must match the summary or chat update type of that case.
                return kotlin.Unit.INSTANCE; // the default onUpdate {}
            case 23:
                return kotlin.Unit.INSTANCE;
            case 24:
                return kotlin.Unit.INSTANCE;
            case 25:
                return kotlin.Unit.INSTANCE;
            case 26:
                return kotlin.Unit.INSTANCE;
            case 27:
                return !kotlin.text.StringsKt.isBlank(((AiTextPage) obj).getText());
            case 28:
                return "[Page " + ((AiTextPage) obj).getPageNumber() + "]\n" + kotlin.text.StringsKt.trim((CharSequence) ((AiTextPage) obj).getText()).toString();
            // Every selector above 28 reaches this case and treats the argument as a String.
            default:
                return kotlin.text.StringsKt.trim((CharSequence) ((String) obj).replaceAll("[\\t ]+", " ")).toString(); // DocumentChatContentStore.normalize, per line
        }
    }
}

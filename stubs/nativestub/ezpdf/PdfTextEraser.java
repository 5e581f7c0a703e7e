// Stand-in part of libezpdf (behind com.briteto.pdf.PdfCore and edit/EzPdfEditorPage): takes the
// glyphs that lie under given areas out of a page's content stream, by Apache PDFBox, for applied
// redactions and for the page editor's replaced and deleted text.
package nativestub.ezpdf;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.contentstream.operator.text.BeginText;
import org.apache.pdfbox.contentstream.operator.text.EndText;
import org.apache.pdfbox.contentstream.operator.text.MoveText;
import org.apache.pdfbox.contentstream.operator.text.MoveTextSetLeading;
import org.apache.pdfbox.contentstream.operator.text.NextLine;
import org.apache.pdfbox.contentstream.operator.text.SetCharSpacing;
import org.apache.pdfbox.contentstream.operator.text.SetFontAndSize;
import org.apache.pdfbox.contentstream.operator.text.SetTextHorizontalScaling;
import org.apache.pdfbox.contentstream.operator.text.SetTextLeading;
import org.apache.pdfbox.contentstream.operator.text.SetTextRise;
import org.apache.pdfbox.contentstream.operator.text.SetWordSpacing;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Erases text under areas of a page. Each shown glyph whose centre lies inside an area (PDF user
 * space) leaves its Tj/TJ string; a TJ adjustment of the glyph's advance takes its place, so the
 * text around it keeps its position. Text inside form XObjects and in ' and " operators is not
 * reached; images and paths under the areas stay (a redaction paints over them).
 */
final class PdfTextEraser {
    private PdfTextEraser() {
    }

    /** One glyph to take out: its bytes within the k-th string of its operator, and its advance. */
    private static final class Cut {
        final int string;
        final int start;
        final int end;
        final float adjust;

        Cut(int string, int start, int end, float adjust) {
            this.string = string;
            this.start = start;
            this.end = end;
            this.adjust = adjust;
        }
    }

    /** Removes the glyphs under areas from the page's content; the number of glyphs removed. */
    static int erase(PDDocument document, PDPage page, List<PDRectangle> areas) throws IOException {
        if (areas.isEmpty() || !page.hasContents()) return 0;
        final Map<Integer, List<Cut>> cuts = new HashMap<>();
        PDFStreamEngine engine = new PDFStreamEngine() {
            int operator = -1;
            int string = -1;
            int position;
            ByteArrayInputStream cursor;

            {
                addOperator(new Concatenate());
                addOperator(new SetMatrix());
                addOperator(new Save());
                addOperator(new Restore());
                addOperator(new SetGraphicsStateParameters());
                addOperator(new BeginText());
                addOperator(new EndText());
                addOperator(new MoveText());
                addOperator(new MoveTextSetLeading());
                addOperator(new NextLine());
                addOperator(new SetCharSpacing());
                addOperator(new SetFontAndSize());
                addOperator(new SetTextHorizontalScaling());
                addOperator(new SetTextLeading());
                addOperator(new SetTextRise());
                addOperator(new SetWordSpacing());
                addOperator(new ShowText());
                addOperator(new ShowTextAdjusted());
            }

            @Override
            protected void processOperator(Operator op, List<COSBase> operands) throws IOException {
                operator++;
                string = -1;
                super.processOperator(op, operands);
            }

            @Override
            protected void showText(byte[] text) throws IOException {
                string++;
                position = 0;
                cursor = new ByteArrayInputStream(text);
                super.showText(text);
            }

            @Override
            protected void showGlyph(Matrix trm, PDFont font, int code, String unicode, Vector displacement)
                    throws IOException {
                int before = cursor.available();
                font.readCode(cursor);
                int start = position;
                position += before - cursor.available();
                float width = displacement.getX() * trm.getScalingFactorX();
                float x = trm.getTranslateX() + width / 2f;
                float y = trm.getTranslateY() + trm.getScalingFactorY() * 0.35f;
                for (PDRectangle area : areas) {
                    if (!area.contains(x, y)) continue;
                    PDTextState state = getGraphicsState().getTextState();
                    float size = state.getFontSize() == 0 ? 1f : state.getFontSize();
                    float spacing = state.getCharacterSpacing()
                            + (position - start == 1 && code == 32 ? state.getWordSpacing() : 0f);
                    cuts.computeIfAbsent(operator, k -> new ArrayList<>()).add(new Cut(string, start, position,
                            -(displacement.getX() * 1000f + spacing * 1000f / size)));
                    break;
                }
            }
        };
        engine.processPage(page);
        if (cuts.isEmpty()) return 0;
        PDFStreamParser parser = new PDFStreamParser(page);
        parser.parse();
        List<Object> tokens = parser.getTokens();
        int removed = 0;
        int operator = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if (!(tokens.get(i) instanceof Operator)) continue;
            operator++;
            List<Cut> list = cuts.get(operator);
            String name = ((Operator) tokens.get(i)).getName();
            if (list == null || i == 0 || !("Tj".equals(name) || "TJ".equals(name))) continue;
            COSArray source;
            if (tokens.get(i - 1) instanceof COSArray) {
                source = (COSArray) tokens.get(i - 1);
            } else if (tokens.get(i - 1) instanceof COSString) {
                source = new COSArray();
                source.add((COSString) tokens.get(i - 1));
            } else {
                continue;
            }
            COSArray result = new COSArray();
            int stringIndex = -1;
            for (COSBase item : source) {
                if (!(item instanceof COSString)) {
                    if (item instanceof COSNumber) result.add(item);
                    continue;
                }
                stringIndex++;
                byte[] bytes = ((COSString) item).getBytes();
                ByteArrayOutputStream kept = new ByteArrayOutputStream();
                for (int b = 0; b < bytes.length; ) {
                    Cut cut = null;
                    for (Cut c : list) {
                        if (c.string == stringIndex && c.start == b) cut = c;
                    }
                    if (cut == null) {
                        kept.write(bytes[b++]);
                        continue;
                    }
                    if (kept.size() > 0) result.add(new COSString(kept.toByteArray()));
                    kept.reset();
                    result.add(new COSFloat(cut.adjust));
                    b = Math.max(cut.end, b + 1);
                    removed++;
                }
                if (kept.size() > 0) result.add(new COSString(kept.toByteArray()));
            }
            tokens.set(i - 1, result);
            tokens.set(i, Operator.getOperator("TJ"));
        }
        write(document, page, tokens);
        return removed;
    }

    /**
     * Removes the page's top-level image draws (Do of an image XObject) whose places among them
     * are listed in orders (0 the first image drawn).
     */
    static void removeImages(PDDocument document, PDPage page, List<Integer> orders) throws IOException {
        if (orders.isEmpty() || !page.hasContents()) return;
        PDFStreamParser parser = new PDFStreamParser(page);
        parser.parse();
        List<Object> tokens = parser.getTokens();
        List<Object> kept = new ArrayList<>();
        int image = -1;
        for (Object token : tokens) {
            if (token instanceof Operator && "Do".equals(((Operator) token).getName()) && !kept.isEmpty()
                    && kept.get(kept.size() - 1) instanceof COSName && page.getResources() != null
                    && page.getResources().isImageXObject((COSName) kept.get(kept.size() - 1))
                    && orders.contains(++image)) {
                kept.remove(kept.size() - 1);
                continue;
            }
            kept.add(token);
        }
        write(document, page, kept);
    }

    private static void write(PDDocument document, PDPage page, List<Object> tokens) throws IOException {
        PDStream contents = new PDStream(document);
        try (OutputStream out = contents.createOutputStream(COSName.FLATE_DECODE)) {
            new ContentStreamWriter(out).writeTokens(tokens);
        }
        page.setContents(contents);
    }
}

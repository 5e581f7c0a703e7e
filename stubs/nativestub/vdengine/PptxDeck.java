// Stand-in for the presentation documents of libvdengine (behind
// com.sysafen.ezteditor.core.engine.VdSlidesNative), which cannot be had: one open deck held by
// Apache POI (XSLF), with the engine's answers built from it. ShadowVdSlidesNative hands each call
// here by handle. Geometry crosses the boundary in slide px (96 dpi) or EMU; POI keeps points.
package nativestub.vdengine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFNotes;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.presentationml.x2006.main.CTConnector;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

/**
 * One presentation open in the stand-in engine: the POI deck, its undo and redo snapshots (the
 * saved deck before each applied batch) and whether it came from a format it can't keep whole.
 */
final class PptxDeck {
    /** EMU per point and slide px per point (96 dpi slides, 72 points an inch). */
    static final double EMU_PER_PT = 12700.0;
    static final double PX_PER_PT = 96.0 / 72.0;

    private static final Map<Long, PptxDeck> DECKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    XMLSlideShow ppt;
    final boolean lossy;
    private final Deque<byte[]> undo = new ArrayDeque<>();
    private final Deque<byte[]> redo = new ArrayDeque<>();
    /** When the last batch was applied, and whether the next one may join its undo step. */
    private long lastApply;
    private boolean grouping;

    /**
     * Batches applied this soon after the last one join its undo step: one user action applies
     * several (a new slide, then its placeholders), and the app breaks no group between them.
     */
    private static final long GROUP_NANOS = 300_000_000L;

    PptxDeck(XMLSlideShow ppt, boolean lossy) {
        this.ppt = ppt;
        this.lossy = lossy;
    }

    /** Registers [deck] and gives its handle (never 0). */
    static long register(PptxDeck deck) {
        long handle = NEXT.getAndIncrement();
        DECKS.put(handle, deck);
        return handle;
    }

    static PptxDeck of(long handle) {
        return DECKS.get(handle);
    }

    static void destroy(long handle) {
        PptxDeck deck = DECKS.remove(handle);
        if (deck != null) {
            try {
                deck.ppt.close();
            } catch (IOException ignored) {
                // Nothing is written on close.
            }
        }
    }

    /** A new deck of one blank 16:9 slide (1280 x 720 px), as a new presentation starts. */
    static PptxDeck createEmpty() {
        XMLSlideShow ppt = new XMLSlideShow();
        ppt.setPageSize(new Dimension(960, 540));
        ppt.createSlide();
        return new PptxDeck(ppt, false);
    }

    // ---------------------------------------------------------------- Reads

    List<XSLFSlide> slides() {
        return ppt.getSlides();
    }

    XSLFSlide slide(int index) {
        List<XSLFSlide> all = slides();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** The top-level shape of slide [slide] with id [id], or null. */
    XSLFShape shape(int slide, int id) {
        XSLFSlide s = slide(slide);
        if (s == null) return null;
        for (XSLFShape shape : s.getShapes()) if (shape.getShapeId() == id) return shape;
        return null;
    }

    /** SlidesMeta's keys: slide size in px, counts, undo state, lossy. */
    String meta() {
        Dimension page = ppt.getPageSize();
        int tables = 0;
        for (XSLFSlide s : slides()) for (XSLFShape shape : s.getShapes()) if (shape instanceof XSLFTable) tables++;
        return "{\"slideWpx\":" + page.width * PX_PER_PT + ",\"slideHpx\":" + page.height * PX_PER_PT
                + ",\"count\":" + slides().size() + ",\"tableCount\":" + tables
                + ",\"canUndo\":" + !undo.isEmpty() + ",\"canRedo\":" + !redo.isEmpty() + ",\"lossy\":" + lossy + "}";
    }

    /** SlideShapeInfo's kind: 0 text-bearing shape, 1 picture, 2 line, 3 anything else. */
    static int kindOf(XSLFShape shape) {
        if (shape instanceof XSLFPictureShape) return 1;
        if (shape instanceof XSLFConnectorShape) return 2;
        if (shape instanceof XSLFAutoShape && ((XSLFAutoShape) shape).getShapeType() == ShapeType.LINE) return 2;
        if (shape instanceof XSLFTextShape) return 0;
        return 3;
    }

    /** SlideShapeInfo.parse's keys for one shape, its text style read from its first run; "" for none. */
    String shapeInfo(int slide, int id) {
        XSLFShape shape = shape(slide, id);
        if (shape == null) return "";
        int kind = kindOf(shape);
        StringBuilder o = new StringBuilder("{\"kind\":").append(kind)
                .append(",\"ph\":").append(shape.isPlaceholder())
                .append(",\"editable\":").append(kind != 3);
        if (shape instanceof XSLFSimpleShape) {
            XSLFSimpleShape simple = (XSLFSimpleShape) shape;
            ShapeType type = simple.getShapeType();
            o.append(",\"prst\":\"").append(type == null ? "" : type.getOoxmlName()).append('"');
            o.append(",\"fillArgb\":").append(argb(simple.getFillColor()));
            o.append(",\"lineArgb\":").append(argb(simple.getLineColor()));
        }
        XSLFTextRun run = firstRun(shape);
        if (run != null) {
            o.append(",\"b\":").append(run.isBold()).append(",\"i\":").append(run.isItalic())
                    .append(",\"u\":").append(run.isUnderlined()).append(",\"strike\":").append(run.isStrikethrough());
            Double size = run.getFontSize();
            if (size != null) o.append(",\"sz\":").append(size);
            String font = run.getFontFamily();
            if (font != null) o.append(",\"font\":").append(org.json.JSONObject.quote(font));
            TextParagraph.TextAlign align = run.getParagraph().getTextAlign();
            o.append(",\"align\":").append(alignCode(align));
        }
        return o.append('}').toString();
    }

    private static long argb(Color c) {
        return c == null ? 0 : (c.getRGB() & 0xFFFFFFFFL);
    }

    private static int alignCode(TextParagraph.TextAlign align) {
        if (align == null) return 0;
        switch (align) {
            case CENTER: return 1;
            case RIGHT: return 2;
            case JUSTIFY: return 3;
            default: return 0;
        }
    }

    static XSLFTextRun firstRun(XSLFShape shape) {
        if (!(shape instanceof XSLFTextShape)) return null;
        for (XSLFTextParagraph p : ((XSLFTextShape) shape).getTextParagraphs()) {
            for (XSLFTextRun r : p.getTextRuns()) return r;
        }
        return null;
    }

    String shapeText(int slide, int id) {
        XSLFShape shape = shape(slide, id);
        return shape instanceof XSLFTextShape ? textOf((XSLFTextShape) shape) : "";
    }

    /** The shape's paragraphs joined by line breaks. */
    static String textOf(XSLFTextShape shape) {
        List<String> lines = new ArrayList<>();
        for (XSLFTextParagraph p : shape.getTextParagraphs()) lines.add(p.getText());
        return String.join("\n", lines);
    }

    /** The body text of slide [slide]'s notes page, "" when it has none. */
    String notes(int slide) {
        XSLFSlide s = slide(slide);
        XSLFTextShape body = s == null ? null : notesBody(s.getNotes());
        return body == null ? "" : textOf(body);
    }

    private static XSLFTextShape notesBody(XSLFNotes notes) {
        if (notes == null) return null;
        for (XSLFShape shape : notes.getShapes()) {
            if (shape instanceof XSLFTextShape && ((XSLFTextShape) shape).getPlaceholder() == Placeholder.BODY) {
                return (XSLFTextShape) shape;
            }
        }
        return null;
    }

    /** The topmost shape under (x, y) in points, or -1. */
    int hitShape(int slide, double xPt, double yPt) {
        XSLFSlide s = slide(slide);
        if (s == null) return -1;
        List<XSLFShape> shapes = s.getShapes();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Rectangle2D r = shapes.get(i).getAnchor();
            if (r != null && r.contains(xPt, yPt)) return shapes.get(i).getShapeId();
        }
        return -1;
    }

    /** x, y, width, height in slide px and the rotation in degrees; null for no such shape. */
    float[] shapeRect(int slide, int id) {
        XSLFShape shape = shape(slide, id);
        if (shape == null || shape.getAnchor() == null) return null;
        Rectangle2D r = shape.getAnchor();
        double rot = shape instanceof XSLFSimpleShape ? ((XSLFSimpleShape) shape).getRotation() : 0;
        return new float[] {(float) (r.getX() * PX_PER_PT), (float) (r.getY() * PX_PER_PT),
            (float) (r.getWidth() * PX_PER_PT), (float) (r.getHeight() * PX_PER_PT), (float) rot};
    }

    /** Every font family the deck's runs name, in first-seen order. */
    String[] fontNames() {
        Set<String> names = new LinkedHashSet<>();
        for (XSLFSlide s : slides()) {
            for (XSLFShape shape : s.getShapes()) {
                if (!(shape instanceof XSLFTextShape)) continue;
                for (XSLFTextParagraph p : ((XSLFTextShape) shape).getTextParagraphs()) {
                    for (XSLFTextRun r : p.getTextRuns()) if (r.getFontFamily() != null) names.add(r.getFontFamily());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /** Search records (SearchSnapshotCodec.decodeSlides): each text shape's text, then the notes (shape -1). */
    byte[] searchSnapshot() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<XSLFSlide> all = slides();
        for (int i = 0; i < all.size(); i++) {
            for (XSLFShape shape : all.get(i).getShapes()) {
                if (shape instanceof XSLFTextShape) {
                    String text = textOf((XSLFTextShape) shape);
                    if (!text.isEmpty()) record(out, i, shape.getShapeId(), text);
                }
            }
            String notes = notes(i);
            if (!notes.isEmpty()) record(out, i, -1, notes);
        }
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, int slide, int shape, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(slide).putInt(shape)
                .putInt(bytes.length).array(), 0, 12);
        out.write(bytes, 0, bytes.length);
    }

    byte[] save() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ppt.write(out);
        return out.toByteArray();
    }

    private void reload(byte[] bytes) throws IOException {
        XMLSlideShow old = ppt;
        ppt = new XMLSlideShow(new ByteArrayInputStream(bytes));
        old.close();
    }

    // ---------------------------------------------------------------- Edits

    /**
     * Applies an encoded SlideOpBatch as an undo step (or part of the last one, see GROUP_NANOS). The answer: changed, slide list changed,
     * the one slide touched (-1 for several), the id of a shape the batch made (-1 for none).
     * A batch that fails part way is rolled back.
     */
    int[] apply(byte[] ops) throws IOException {
        byte[] before = save();
        SlideOps batch = new SlideOps(this, ByteBuffer.wrap(ops).order(ByteOrder.LITTLE_ENDIAN));
        try {
            batch.run();
        } catch (RuntimeException | IOException e) {
            reload(before);
            throw e;
        }
        if (!batch.changed) return new int[] {0, 0, -1, -1};
        // Shapes added by their XML (copies, z-order moves) are read back by reopening the deck.
        if (batch.reopen) reload(save());
        if (!grouping || undo.isEmpty() || System.nanoTime() - lastApply > GROUP_NANOS) undo.push(before);
        lastApply = System.nanoTime();
        grouping = true;
        redo.clear();
        return new int[] {1, batch.structural ? 1 : 0, batch.oneSlide(), batch.newShape};
    }

    /** Steps back to the deck before the last batch; the whole deck counts as changed. */
    int[] undo() throws IOException {
        grouping = false;
        if (undo.isEmpty()) return new int[] {0, 0, -1, -1};
        redo.push(save());
        reload(undo.pop());
        return new int[] {1, 1, -1, -1};
    }

    int[] redo() throws IOException {
        grouping = false;
        if (redo.isEmpty()) return new int[] {0, 0, -1, -1};
        undo.push(save());
        reload(redo.pop());
        return new int[] {1, 1, -1, -1};
    }

    /** The next batch starts an undo step of its own. */
    void breakUndoGroup() {
        grouping = false;
    }

    /** Sets slide [slide]'s notes body to [text], making the notes page when it has none. */
    void setNotes(XSLFSlide slide, String text) {
        XSLFTextShape body = notesBody(ppt.getNotesSlide(slide));
        if (body != null) body.setText(text);
    }

    /** The picture type of an image file extension (png when unknown). */
    static PictureData.PictureType pictureType(String ext) {
        switch (ext.toLowerCase()) {
            case "jpg": case "jpeg": return PictureData.PictureType.JPEG;
            case "gif": return PictureData.PictureType.GIF;
            case "bmp": return PictureData.PictureType.BMP;
            case "webp": return PictureData.PictureType.WDP;
            default: return PictureData.PictureType.PNG;
        }
    }

    XSLFPictureData addPicture(byte[] bytes, String ext) {
        return ppt.addPicture(bytes, pictureType(ext));
    }

    /** The vertical anchor of an addShape anchor code (1 middle, 2 top, 3 bottom), or null to keep. */
    static VerticalAlignment anchorOf(int code) {
        switch (code) {
            case 1: return VerticalAlignment.MIDDLE;
            case 2: return VerticalAlignment.TOP;
            case 3: return VerticalAlignment.BOTTOM;
            default: return null;
        }
    }

    static TextParagraph.TextAlign alignOf(int code) {
        switch (code) {
            case 1: return TextParagraph.TextAlign.CENTER;
            case 2: return TextParagraph.TextAlign.RIGHT;
            case 3: return TextParagraph.TextAlign.JUSTIFY;
            default: return TextParagraph.TextAlign.LEFT;
        }
    }

    /** A free shape id on [slide]: one past the largest in use. */
    static int nextId(XSLFSlide slide) {
        int max = 1;
        for (XSLFShape s : slide.getShapes()) max = Math.max(max, s.getShapeId());
        return max + 1;
    }

    /** Copies shape [shape]'s XML to the end of its slide's tree as id [id]; false for a kind it can't copy. */
    static boolean copyXml(XSLFShape shape, int id) {
        XmlObject source = shape.getXmlObject();
        CTGroupShape tree = ((XSLFSlide) shape.getSheet()).getXmlObject().getCSld().getSpTree();
        XmlObject copy;
        if (source instanceof CTShape) copy = tree.addNewSp();
        else if (source instanceof CTPicture) copy = tree.addNewPic();
        else if (source instanceof CTConnector) copy = tree.addNewCxnSp();
        else if (source instanceof CTGroupShape) copy = tree.addNewGrpSp();
        else if (source instanceof CTGraphicalObjectFrame) copy = tree.addNewGraphicFrame();
        else return false;
        copy.set(source);
        XmlObject[] cnv = copy.selectPath(
                "declare namespace p='http://schemas.openxmlformats.org/presentationml/2006/main' ./*/p:cNvPr");
        if (cnv.length > 0) ((CTNonVisualDrawingProps) cnv[0]).setId(id);
        return true;
    }

    /** Moves [shape] in its slide's z-order: ±1 a step, ±2 to the front or back. */
    static boolean reorderXml(XSLFShape shape, int delta) {
        XmlObject tree = ((XSLFSlide) shape.getSheet()).getXmlObject().getCSld().getSpTree();
        List<XmlObject> shapes = new ArrayList<>();
        XmlObject self = shape.getXmlObject();
        try (XmlCursor c = tree.newCursor()) {
            for (boolean more = c.toFirstChild(); more; more = c.toNextSibling()) {
                String name = c.getName().getLocalPart();
                if (!name.equals("nvGrpSpPr") && !name.equals("grpSpPr") && !name.equals("extLst")) shapes.add(c.getObject());
            }
        }
        int from = -1;
        for (int i = 0; i < shapes.size(); i++) if (shapes.get(i) == self) from = i;
        if (from < 0) return false;
        int to = delta >= 2 ? shapes.size() - 1 : delta <= -2 ? 0 : Math.max(0, Math.min(shapes.size() - 1, from + delta));
        if (to == from) return false;
        try (XmlCursor moving = self.newCursor(); XmlCursor target = shapes.get(to).newCursor()) {
            if (to > from) {
                target.toEndToken();
                target.toNextToken();
            }
            moving.moveXml(target);
        }
        return true;
    }

    /** The deck read from PPTX bytes, or null with the reason in [error]. */
    static PptxDeck open(byte[] data, String[] error) {
        try {
            return new PptxDeck(new XMLSlideShow(new ByteArrayInputStream(data)), false);
        } catch (Exception | NoClassDefFoundError e) {
            error[0] = "Not a readable PowerPoint (.pptx) file: " + e.getMessage();
            return null;
        }
    }

    /** [argb] as a colour with its alpha. */
    static Color color(int argb) {
        return new Color(argb, true);
    }
}

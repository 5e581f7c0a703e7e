// Stand-in for libvdengine's presentation edit decoder (behind VdSlidesNative.applyOps), which
// cannot be had: reads one encoded com.sysafen.ezteditor.core.engine.SlideOpBatch (an int32 op
// count, then per op an opcode byte and its little-endian arguments) and applies it to a PptxDeck
// through Apache POI (XSLF).
package nativestub.vdengine;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFNotes;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/** One batch being applied: what it changed, for the engine's int[4] answer. */
final class SlideOps {
    private final PptxDeck deck;
    private final ByteBuffer in;

    /** Something in the deck changed. */
    boolean changed;
    /** Slides were added, removed or moved. */
    boolean structural;
    /** Shapes were added or moved by their XML, so the deck must be reopened to read them. */
    boolean reopen;
    /** The id of the shape the batch made, -1 for none. */
    int newShape = -1;
    private final Set<Integer> touched = new HashSet<>();

    SlideOps(PptxDeck deck, ByteBuffer in) {
        this.deck = deck;
        this.in = in;
    }

    /** The one slide the batch touched, or -1 for none or several. */
    int oneSlide() {
        return touched.size() == 1 ? touched.iterator().next() : -1;
    }

    void run() throws IOException {
        int count = in.getInt();
        for (int i = 0; i < count; i++) op(in.get());
    }

    private void op(int code) throws IOException {
        switch (code) {
            case 1: addSlide(in.getInt(), in.getInt()); break;
            case 2: {
                int slide = in.getInt();
                if (deck.slide(slide) != null && deck.slides().size() > 1) {
                    deck.ppt.removeSlide(slide);
                    structure();
                }
                break;
            }
            case 3: {
                int from = in.getInt(), to = in.getInt();
                XSLFSlide slide = deck.slide(from);
                if (slide != null && deck.slide(to) != null && from != to) {
                    deck.ppt.setSlideOrder(slide, to);
                    structure();
                }
                break;
            }
            case 4: in.getInt(); break;
            case 5: {
                int slide = in.getInt();
                String text = str();
                XSLFSlide s = deck.slide(slide);
                if (s != null && !text.equals(deck.notes(slide))) {
                    deck.setNotes(s, text);
                    touch(slide);
                }
                break;
            }
            case 6: background(in.getInt(), in.getInt(), in.getInt()); break;
            case 20: addShape(); break;
            case 21: dupShape(in.getInt(), in.getInt()); break;
            case 22: {
                int slide = in.getInt();
                XSLFShape shape = deck.shape(slide, in.getInt());
                if (shape != null) {
                    deck.slide(slide).removeShape(shape);
                    touch(slide);
                }
                break;
            }
            case 23: {
                int slide = in.getInt();
                XSLFShape shape = deck.shape(slide, in.getInt());
                int delta = in.getInt();
                if (shape != null && PptxDeck.reorderXml(shape, delta)) {
                    reopen = true;
                    touch(slide);
                }
                break;
            }
            case 24: {
                int slide = in.getInt();
                XSLFShape shape = deck.shape(slide, in.getInt());
                double[] x = xfrm();
                if (shape instanceof XSLFSimpleShape) {
                    place((XSLFSimpleShape) shape, x);
                    touch(slide);
                }
                break;
            }
            case 25: {
                int slide = in.getInt();
                XSLFShape shape = deck.shape(slide, in.getInt());
                String text = str();
                if (shape instanceof XSLFTextShape) {
                    ((XSLFTextShape) shape).setText(text);
                    touch(slide);
                }
                break;
            }
            case 26: fill(in.getInt(), in.getInt(), in.getInt(), in.getInt()); break;
            case 27: line(in.getInt(), in.getInt(), in.get() != 0, in.getInt(), in.getFloat(), in.getInt()); break;
            case 28: textStyle(); break;
            default: throw new IllegalArgumentException("Unknown slide op " + code);
        }
    }

    private void structure() {
        changed = true;
        structural = true;
    }

    private void touch(int slide) {
        changed = true;
        touched.add(slide);
    }

    private String str() {
        byte[] bytes = blob();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private byte[] blob() {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }

    /** x, y, width, height in points, rotation, flip h and v (1 or 0). */
    private double[] xfrm() {
        double x = in.getLong() / PptxDeck.EMU_PER_PT, y = in.getLong() / PptxDeck.EMU_PER_PT;
        double w = in.getLong() / PptxDeck.EMU_PER_PT, h = in.getLong() / PptxDeck.EMU_PER_PT;
        double rot = in.getFloat();
        return new double[] {x, y, w, h, rot, in.get(), in.get()};
    }

    private static void place(XSLFSimpleShape shape, double[] x) {
        shape.setAnchor(new Rectangle2D.Double(x[0], x[1], x[2], x[3]));
        shape.setRotation(x[4]);
        shape.setFlipHorizontal(x[5] != 0);
        shape.setFlipVertical(x[6] != 0);
    }

    /** A slide at [at]: a copy of slide [copyOf] with its notes, or a blank one. */
    private void addSlide(int at, int copyOf) {
        XSLFSlide source = deck.slide(copyOf);
        XSLFSlide slide;
        if (source != null) {
            slide = deck.ppt.createSlide(source.getSlideLayout());
            slide.importContent(source);
            XSLFNotes notes = source.getNotes();
            if (notes != null) deck.setNotes(slide, deck.notes(copyOf));
        } else {
            slide = deck.ppt.createSlide();
        }
        int last = deck.slides().size() - 1;
        deck.ppt.setSlideOrder(slide, Math.max(0, Math.min(at, last)));
        structure();
    }

    private void background(int slide, int kind, int argb) {
        XSLFSlide s = deck.slide(slide);
        if (s == null) return;
        if (kind == 0) {
            if (s.getXmlObject().getCSld().isSetBg()) s.getXmlObject().getCSld().unsetBg();
        } else {
            s.getBackground().setFillColor(kind == 2 ? PptxDeck.color(argb) : null);
        }
        touch(slide);
    }

    /** ADD_SHAPE: a text box or preset shape (0), a picture (1) or a line (2). */
    private void addShape() {
        int slide = in.getInt(), preset = in.getInt();
        String prst = str();
        double[] x = xfrm();
        byte[] image = blob();
        String ext = str(), text = str();
        float size = in.getFloat();
        int align = in.getInt(), anchor = in.getInt();
        XSLFSlide s = deck.slide(slide);
        if (s == null) return;
        XSLFSimpleShape shape;
        if (preset == 1) {
            shape = s.createPicture(deck.addPicture(image, ext));
        } else if (preset == 2) {
            XSLFConnectorShape line = s.createConnector();
            line.setLineColor(Color.BLACK);
            shape = line;
        } else if (prst.isEmpty()) {
            XSLFTextBox box = s.createTextBox();
            box.setText(text);
            text(box, size, align, anchor);
            shape = box;
        } else {
            XSLFAutoShape auto = s.createAutoShape();
            for (ShapeType t : ShapeType.values()) {
                if (prst.equals(t.getOoxmlName())) {
                    auto.setShapeType(t);
                    break;
                }
            }
            auto.setLineColor(Color.BLACK);
            if (!text.isEmpty()) auto.setText(text);
            text(auto, size, align, anchor);
            shape = auto;
        }
        place(shape, x);
        newShape = shape.getShapeId();
        touch(slide);
    }

    private static void text(XSLFTextShape shape, float size, int align, int anchor) {
        for (XSLFTextParagraph p : shape.getTextParagraphs()) {
            if (align != 0) p.setTextAlign(PptxDeck.alignOf(align));
            if (size > 0) for (XSLFTextRun r : p.getTextRuns()) r.setFontSize((double) size);
        }
        VerticalAlignment v = PptxDeck.anchorOf(anchor);
        if (v != null) shape.setVerticalAlignment(v);
    }

    /** A copy of the shape a little below and right of it, on top of the slide. */
    private void dupShape(int slide, int id) {
        XSLFShape shape = deck.shape(slide, id);
        if (shape == null) return;
        int copy = PptxDeck.nextId(deck.slide(slide));
        Rectangle2D at = shape.getAnchor();
        boolean move = shape instanceof XSLFSimpleShape && at != null;
        // The copy is taken while the original sits at the copy's place, then the original goes back.
        if (move) ((XSLFSimpleShape) shape).setAnchor(new Rectangle2D.Double(at.getX() + 12, at.getY() + 12, at.getWidth(), at.getHeight()));
        boolean copied = PptxDeck.copyXml(shape, copy);
        if (move) ((XSLFSimpleShape) shape).setAnchor(at);
        if (!copied) return;
        newShape = copy;
        reopen = true;
        touch(slide);
    }

    /** Fill: 0 none, 1 the theme's (no own fill), 2 solid [argb]. */
    private void fill(int slide, int id, int kind, int argb) {
        XSLFShape shape = deck.shape(slide, id);
        if (!(shape instanceof XSLFSimpleShape)) return;
        XSLFSimpleShape simple = (XSLFSimpleShape) shape;
        if (kind == 2) {
            simple.setFillColor(PptxDeck.color(argb));
        } else if (kind == 0) {
            simple.setFillColor(null);
        } else if (simple.getXmlObject() instanceof org.openxmlformats.schemas.presentationml.x2006.main.CTShape) {
            org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties pr =
                    ((org.openxmlformats.schemas.presentationml.x2006.main.CTShape) simple.getXmlObject()).getSpPr();
            if (pr.isSetSolidFill()) pr.unsetSolidFill();
            if (pr.isSetNoFill()) pr.unsetNoFill();
        }
        touch(slide);
    }

    private void line(int slide, int id, boolean on, int argb, float widthPt, int dash) {
        XSLFShape shape = deck.shape(slide, id);
        if (!(shape instanceof XSLFSimpleShape)) return;
        XSLFSimpleShape simple = (XSLFSimpleShape) shape;
        simple.setLineColor(on ? PptxDeck.color(argb) : null);
        if (on && widthPt > 0) simple.setLineWidth(widthPt);
        touch(slide);
    }

    /**
     * TEXT_STYLE: the fields named in the mask (1 bold, 2 italic, 4 underline, 8 colour, 16 size,
     * 32 font, 64 alignment, 128 bullets, 256 strike) set on every run and paragraph of the shape;
     * the style flags are 1 bold, 2 italic, 4 underline, 8 strike.
     */
    private void textStyle() {
        int slide = in.getInt();
        XSLFShape shape = deck.shape(slide, in.getInt());
        int mask = in.getInt(), flags = in.getInt(), argb = in.getInt();
        float size = in.getFloat();
        String font = str();
        int align = in.getInt(), bullet = in.getInt();
        if (!(shape instanceof XSLFTextShape)) return;
        List<XSLFTextParagraph> paragraphs = ((XSLFTextShape) shape).getTextParagraphs();
        for (XSLFTextParagraph p : paragraphs) {
            if ((mask & 64) != 0) p.setTextAlign(PptxDeck.alignOf(align));
            if ((mask & 128) != 0) p.setBullet(bullet == 2);
            for (XSLFTextRun r : p.getTextRuns()) {
                if ((mask & 1) != 0) r.setBold((flags & 1) != 0);
                if ((mask & 2) != 0) r.setItalic((flags & 2) != 0);
                if ((mask & 4) != 0) r.setUnderlined((flags & 4) != 0);
                if ((mask & 256) != 0) r.setStrikethrough((flags & 8) != 0);
                if ((mask & 8) != 0) r.setFontColor(argb == 0 ? Color.BLACK : PptxDeck.color(argb));
                if ((mask & 16) != 0 && size > 0) r.setFontSize((double) size);
                if ((mask & 32) != 0) r.setFontFamily(font.isEmpty() ? null : font);
            }
        }
        touch(slide);
    }
}

// Stand-in for the annotation and redaction work of the native libraries libpdfium and libezpdf
// behind com.briteto.pdf.PdfCore (see ShadowPdfCore), done by Apache PDFBox on the document
// EzPdfNative holds for the handle: add ink, text markup, shapes, lines, free text, sticky notes
// and replies, stamps and visual stamps, the editor's text and image boxes; list them (names, meta,
// the editor records), hit test, set contents and rect, delete; redaction marks and applying them.
package nativestub.ezpdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Annotation natives. Points and rects are page points with the origin at the page's top left
 * as shown (the page turned by its rotation); annotations are found by their name (/NM). Type codes are the
 * engine's raw ones (1 text note, 3 free text, 4 line, 5 square, 6 circle, 9 highlight,
 * 10 underline, 11 squiggly, 12 strike-out, 13 stamp, 15 ink, 20 widget, 28 redact).
 */
public final class EzPdfAnnots {
    private static final List<String> SUBTYPES = Arrays.asList("", "Text", "Link", "FreeText", "Line", "Square",
            "Circle", "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret",
            "Ink", "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet",
            "Watermark", "3D", "RichMedia", "XFAWidget", "Redact");
    /** The intent that marks the page editor's text boxes and image boxes. */
    private static final COSName TYPEWRITER = COSName.getPDFName("FreeTextTypeWriter");
    private static final COSName STAMP_IMAGE = COSName.getPDFName("StampImage");

    private EzPdfAnnots() {
    }

    // ---- geometry and colour -------------------------------------------------------------------

    private static PDPage page(long handle, int pageIndex) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) return null;
        return document.getPage(pageIndex);
    }

    /**
     * A shown top-left point (the page turned by its rotation, as drawn) as a PDF user-space
     * point.
     */
    private static float[] toUser(PDPage page, float x, float y) {
        PDRectangle box = page.getCropBox();
        float[] u = EzPdfNative.unrotated(page, x, y);
        return new float[] {box.getLowerLeftX() + u[0], box.getUpperRightY() - u[1]};
    }

    /** A PDF user-space point as the shown top-left point. */
    private static float[] toShown(PDPage page, float px, float py) {
        PDRectangle box = page.getCropBox();
        return EzPdfNative.shown(page, px - box.getLowerLeftX(), box.getUpperRightY() - py);
    }

    /** A shown top-left rect (either corner order) as a PDF rectangle on the page. */
    static PDRectangle toPdf(PDPage page, float left, float top, float right, float bottom) {
        return bounds(toPdfPoints(page, new float[] {left, top, right, bottom}), 0f);
    }

    /** A PDF rectangle as the shown top-left left, top, right, bottom. */
    static float[] toScreen(PDPage page, PDRectangle rect) {
        float[] a = toShown(page, rect.getLowerLeftX(), rect.getLowerLeftY());
        float[] b = toShown(page, rect.getUpperRightX(), rect.getUpperRightY());
        return new float[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    /** Shown top-left x,y pairs as PDF x,y pairs. */
    private static float[] toPdfPoints(PDPage page, float[] points) {
        float[] out = new float[points.length & ~1];
        for (int i = 0; i + 1 < points.length; i += 2) {
            float[] p = toUser(page, points[i], points[i + 1]);
            out[i] = p[0];
            out[i + 1] = p[1];
        }
        return out;
    }

    private static PDRectangle bounds(float[] pdfPoints, float pad) {
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < pdfPoints.length; i += 2) {
            l = Math.min(l, pdfPoints[i]);
            r = Math.max(r, pdfPoints[i]);
            b = Math.min(b, pdfPoints[i + 1]);
            t = Math.max(t, pdfPoints[i + 1]);
        }
        return new PDRectangle(l - pad, b - pad, r - l + 2 * pad, t - b + 2 * pad);
    }

    private static PDColor rgb(int argb) {
        return new PDColor(new float[] {((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f}, PDDeviceRGB.INSTANCE);
    }

    private static int argb(PDColor color, float opacity) {
        float[] c = color == null ? new float[0] : color.getComponents();
        if (c.length < 3) return c.length == 1 ? 0xFF000000 | gray(c[0]) : 0;
        return (Math.round(opacity * 255) << 24) | (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8)
                | Math.round(c[2] * 255);
    }

    private static int gray(float g) {
        int v = Math.round(g * 255);
        return (v << 16) | (v << 8) | v;
    }

    private static PDBorderStyleDictionary border(float width) {
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(width);
        return border;
    }

    /** Names it, gives it its colour, author (the viewer's domain), page; adds it and draws it. */
    private static boolean add(long handle, int pageIndex, PDAnnotation annot, String name, int color, String author) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        try {
            annot.setAnnotationName(name);
            annot.setColor(rgb(color));
            annot.setPage(page);
            annot.setPrinted(true);
            if (annot instanceof PDAnnotationMarkup) {
                ((PDAnnotationMarkup) annot).setTitlePopup(author);
                float alpha = ((color >>> 24) & 0xFF) / 255f;
                if (alpha > 0) ((PDAnnotationMarkup) annot).setConstantOpacity(alpha);
            }
            if (annot.getAppearance() == null) annot.constructAppearances(EzPdfNative.document(handle));
            page.getAnnotations().add(annot);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // ---- adding --------------------------------------------------------------------------------

    /** Strokes are top-left x,y pairs, one array per stroke. */
    public static boolean addInk(long handle, int pageIndex, float[][] strokes, int color, float width, String name) {
        PDPage page = page(handle, pageIndex);
        if (page == null || strokes == null || strokes.length == 0) return false;
        float[][] ink = new float[strokes.length][];
        List<Float> all = new ArrayList<>();
        for (int i = 0; i < strokes.length; i++) {
            ink[i] = toPdfPoints(page, strokes[i] == null ? new float[0] : strokes[i]);
            for (float v : ink[i]) all.add(v);
        }
        if (all.isEmpty()) return false;
        float[] flat = new float[all.size()];
        for (int i = 0; i < flat.length; i++) flat[i] = all.get(i);
        PDAnnotationMarkup annot = new PDAnnotationMarkup();
        annot.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_INK);
        annot.setInkList(ink);
        annot.setRectangle(bounds(flat, Math.max(width, 1f)));
        annot.setBorderStyle(border(width));
        return add(handle, pageIndex, annot, name, color, "Drawing");
    }

    /**
     * Text markup over quads (eight top-left floats each: left-top, right-top, left-bottom,
     * right-bottom): type 8 highlight, 9 underline, 10 squiggly, 11 strike-out.
     */
    public static boolean addMarkup(long handle, int pageIndex, int type, float[] quads, int color, String name) {
        PDPage page = page(handle, pageIndex);
        String subtype = type == 8 ? PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT
                : type == 9 ? PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE
                : type == 10 ? PDAnnotationTextMarkup.SUB_TYPE_SQUIGGLY
                : type == 11 ? PDAnnotationTextMarkup.SUB_TYPE_STRIKEOUT : null;
        if (page == null || subtype == null || quads == null || quads.length < 8) return false;
        float[] points = toPdfPoints(page, quads);
        PDAnnotationTextMarkup annot = new PDAnnotationTextMarkup(subtype);
        annot.setQuadPoints(points);
        annot.setRectangle(bounds(points, 0f));
        return add(handle, pageIndex, annot, name, color, "Markup");
    }

    /** Shape 4 a rectangle, 5 an oval, in rect; filled with fillColor when hasFill. */
    public static boolean addShape(long handle, int pageIndex, int shape, float left, float top, float right,
            float bottom, int strokeColor, boolean hasFill, int fillColor, float strokeWidth, String name) {
        PDPage page = page(handle, pageIndex);
        if (page == null || (shape != 4 && shape != 5)) return false;
        PDAnnotationSquareCircle annot = new PDAnnotationSquareCircle(
                shape == 4 ? PDAnnotationSquareCircle.SUB_TYPE_SQUARE : PDAnnotationSquareCircle.SUB_TYPE_CIRCLE);
        annot.setRectangle(toPdf(page, left, top, right, bottom));
        annot.setBorderStyle(border(strokeWidth));
        if (hasFill) annot.setInteriorColor(rgb(fillColor));
        return add(handle, pageIndex, annot, name, strokeColor, "Drawing");
    }

    public static boolean addLine(long handle, int pageIndex, float x0, float y0, float x1, float y1, int color,
            float width, String name) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        float[] line = toPdfPoints(page, new float[] {x0, y0, x1, y1});
        PDAnnotationLine annot = new PDAnnotationLine();
        annot.setLine(line);
        annot.setRectangle(bounds(line, Math.max(width, 1f)));
        annot.setBorderStyle(border(width));
        return add(handle, pageIndex, annot, name, color, "Drawing");
    }

    /** A free-text box in Helvetica of fontSize, in colour (a comment, or an editor text box). */
    public static boolean addFreeText(long handle, int pageIndex, float left, float top, float right, float bottom,
            String text, float fontSize, int color, String name, boolean editorText) {
        PDPage page = page(handle, pageIndex);
        if (page == null || text == null || text.isEmpty()) return false;
        PDAnnotationMarkup annot = new PDAnnotationMarkup();
        annot.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
        annot.setRectangle(toPdf(page, left, top, right, bottom));
        if (editorText) annot.getCOSObject().setItem(COSName.IT, TYPEWRITER);
        setFreeText(annot, text, fontSize, color);
        annot.setBorderStyle(border(0f));
        return add(handle, pageIndex, annot, name, color, editorText ? "" : "Comment");
    }

    private static void setFreeText(PDAnnotationMarkup annot, String text, float fontSize, int color) {
        float size = fontSize > 0 ? fontSize : 12f;
        annot.setContents(text);
        annot.setDefaultAppearance(String.format(java.util.Locale.ROOT, "/Helv %.2f Tf %.3f %.3f %.3f rg", size,
                ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f));
        annot.getCOSObject().removeItem(COSName.AP);
    }

    /** The font size a default appearance string sets ("/Helv 12 Tf 0 g" gives 12), else 0. */
    private static float fontSize(String da) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9.]+)\\s+Tf").matcher(da == null ? "" : da);
        return m.find() ? Float.parseFloat(m.group(1)) : 0f;
    }

    /** A note icon (24 points square) with its top-left at x,y, holding text. */
    public static boolean addStickyNote(long handle, int pageIndex, float x, float y, String text, String name) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        PDAnnotationText annot = new PDAnnotationText();
        annot.setRectangle(toPdf(page, x, y, x + 24, y + 24));
        annot.setContents(text == null ? "" : text);
        annot.setName(PDAnnotationText.NAME_COMMENT);
        return add(handle, pageIndex, annot, name, 0xFFFFD400, "Comment");
    }

    /** A reply (In-Reply-To the parent, reply type R) on the parent's spot. */
    public static boolean addCommentReply(long handle, int pageIndex, String parentName, String text, String name) {
        PDAnnotation parent = find(handle, pageIndex, parentName);
        if (parent == null) return false;
        PDAnnotationText reply = new PDAnnotationText();
        reply.setRectangle(parent.getRectangle());
        reply.setContents(text == null ? "" : text);
        reply.setInReplyTo(parent);
        reply.setReplyType(PDAnnotationMarkup.RT_REPLY);
        return add(handle, pageIndex, reply, name, 0xFFFFD400, "Comment");
    }

    /** Makes the annotation name a reply to parentName. */
    public static boolean setIrtReply(long handle, int pageIndex, String name, String parentName) {
        PDAnnotation annot = find(handle, pageIndex, name);
        PDAnnotation parent = find(handle, pageIndex, parentName);
        if (!(annot instanceof PDAnnotationMarkup) || parent == null || annot == parent) return false;
        ((PDAnnotationMarkup) annot).setInReplyTo(parent);
        ((PDAnnotationMarkup) annot).setReplyType(PDAnnotationMarkup.RT_REPLY);
        return true;
    }

    /**
     * A rubber stamp showing bitmap in rect: a plain stamp, a visual stamp (label as its subject,
     * author Signature) or an editor image box (intent StampImage).
     */
    public static boolean addStamp(long handle, int pageIndex, float left, float top, float right, float bottom,
            Bitmap bitmap, String label, String name, boolean editorImage) {
        PDPage page = page(handle, pageIndex);
        if (page == null || bitmap == null) return false;
        PDAnnotationRubberStamp annot = new PDAnnotationRubberStamp();
        annot.setRectangle(toPdf(page, left, top, right, bottom));
        if (label != null) annot.setSubject(label);
        if (editorImage) annot.getCOSObject().setItem(COSName.IT, STAMP_IMAGE);
        try {
            drawImage(EzPdfNative.document(handle), annot, bitmap, null);
        } catch (IOException e) {
            return false;
        }
        return add(handle, pageIndex, annot, name, 0xFF000000, label != null ? "Signature" : "");
    }

    /** Redraws a stamp's picture, each pixel's colour replaced by tint (alpha kept) when given. */
    public static boolean replaceStampBitmap(long handle, int pageIndex, String name, Bitmap bitmap, boolean hasTint,
            int tint) {
        PDAnnotation annot = find(handle, pageIndex, name);
        if (!(annot instanceof PDAnnotationRubberStamp) || bitmap == null) return false;
        try {
            drawImage(EzPdfNative.document(handle), annot, bitmap, hasTint ? tint : null);
            if (hasTint) annot.setColor(rgb(tint));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static void drawImage(PDDocument document, PDAnnotation annot, Bitmap bitmap, Integer tint)
            throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            if (tint != null) pixels[i] = (pixels[i] & 0xFF000000) | (tint & 0x00FFFFFF);
        }
        image.setRGB(0, 0, w, h, pixels, 0, w);
        PDImageXObject picture = LosslessFactory.createFromImage(document, image);
        PDRectangle rect = annot.getRectangle();
        PDAppearanceStream stream = new PDAppearanceStream(document);
        stream.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
        stream.setResources(new org.apache.pdfbox.pdmodel.PDResources());
        try (PDPageContentStream out = new PDPageContentStream(document, stream)) {
            out.drawImage(picture, 0, 0, rect.getWidth(), rect.getHeight());
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        annot.setAppearance(appearance);
    }

    /** Rewrites an editor text box: rect (all zeros keeps it), text, size, colour. */
    public static boolean updateEditText(long handle, int pageIndex, String name, float left, float top, float right,
            float bottom, String text, float fontSize, int color) {
        PDAnnotation annot = find(handle, pageIndex, name);
        PDPage page = page(handle, pageIndex);
        if (!(annot instanceof PDAnnotationMarkup) || !"FreeText".equals(annot.getSubtype()) || text == null) {
            return false;
        }
        if (left != 0 || top != 0 || right != 0 || bottom != 0) annot.setRectangle(toPdf(page, left, top, right, bottom));
        setFreeText((PDAnnotationMarkup) annot, text, fontSize, color);
        annot.setColor(rgb(color));
        annot.constructAppearances(EzPdfNative.document(handle));
        return true;
    }

    // ---- finding, listing, changing ------------------------------------------------------------

    private static List<PDAnnotation> annots(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        try {
            return page == null ? new ArrayList<>() : page.getAnnotations();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    static PDAnnotation find(long handle, int pageIndex, String name) {
        if (name == null || name.isEmpty()) return null;
        for (PDAnnotation annot : annots(handle, pageIndex)) {
            if (name.equals(annot.getAnnotationName())) return annot;
        }
        return null;
    }

    private static int typeCode(PDAnnotation annot) {
        int code = SUBTYPES.indexOf(annot.getSubtype() == null ? "" : annot.getSubtype());
        return Math.max(code, 0);
    }

    /**
     * The viewer's role: 0 not editable (links, widgets, popups), 1 a stamp, 2 an editor text box,
     * 3 an editor image box, 4 any other annotation.
     */
    private static int role(PDAnnotation annot) {
        String subtype = annot.getSubtype();
        COSName intent = annot.getCOSObject().getCOSName(COSName.IT);
        if ("Link".equals(subtype) || "Widget".equals(subtype) || "Popup".equals(subtype)) return 0;
        if ("FreeText".equals(subtype) && TYPEWRITER.equals(intent)) return 2;
        if ("Stamp".equals(subtype)) return STAMP_IMAGE.equals(intent) ? 3 : 1;
        return 4;
    }

    /** Five floats per annotation: left, top, right, bottom, type code. */
    public static float[] listMeta(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        List<PDAnnotation> list = annots(handle, pageIndex);
        float[] out = new float[list.size() * 5];
        for (int i = 0; i < list.size(); i++) {
            System.arraycopy(toScreen(page, list.get(i).getRectangle()), 0, out, i * 5, 4);
            out[i * 5 + 4] = typeCode(list.get(i));
        }
        return out;
    }

    /** The names (/NM), "" where one has none, in listMeta's order. */
    public static String[] listNames(long handle, int pageIndex) {
        List<PDAnnotation> list = annots(handle, pageIndex);
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            String name = list.get(i).getAnnotationName();
            out[i] = name == null ? "" : name;
        }
        return out;
    }

    /** The name of the topmost named annotation under x,y, or null. */
    public static String hit(long handle, int pageIndex, float x, float y) {
        PDPage page = page(handle, pageIndex);
        List<PDAnnotation> list = annots(handle, pageIndex);
        for (int i = list.size() - 1; i >= 0; i--) {
            float[] r = toScreen(page, list.get(i).getRectangle());
            String name = list.get(i).getAnnotationName();
            if (name != null && !name.isEmpty() && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return name;
        }
        return null;
    }

    /**
     * The editor records PdfCore.listEditors reads, one per annotation except popups: meta is
     * the count, then per record type, role, colour (ARGB), flags (1 hidden, 4 locked, 0x40
     * printed, 0x10 dashed), index on the page, border width, dash length, text colour, geometry
     * offset; bounds rect, opacity (an editor text box's font size), opacity, 0; strings name,
     * contents, subject, author, icon name. Geometry per record: quad count, path count, point
     * count, the markup quads (top-left), then the stroke colour as one two-point path (r, g, b, a)
     * and the interior colour as two points (r, g, b, a), the colours PdfAnnotationManager reads.
     */
    public static Object[] listEditors(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        List<PDAnnotation> list = annots(handle, pageIndex);
        List<int[]> metas = new ArrayList<>();
        List<float[]> bounds = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        List<Float> geometry = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PDAnnotation annot = list.get(i);
            if ("Popup".equals(annot.getSubtype())) continue;
            COSDictionary dict = annot.getCOSObject();
            float opacity = dict.getFloat(COSName.CA, 1f);
            int color = argb(annot.getColor(), opacity);
            PDBorderStyleDictionary bs = annot instanceof PDAnnotationMarkup
                    ? ((PDAnnotationMarkup) annot).getBorderStyle() : null;
            float width = bs != null ? bs.getWidth() : 1f;
            int flags = (annot.isHidden() ? 1 : 0) | (annot.isLocked() ? 4 : 0) | (annot.isPrinted() ? 0x40 : 0)
                    | (bs != null && PDBorderStyleDictionary.STYLE_DASHED.equals(bs.getStyle()) ? 0x10 : 0);
            int role = role(annot);
            float size = fontSize(dict.getString(COSName.DA));
            metas.add(new int[] {typeCode(annot), role, color, flags, i, Math.round(width), 0, color,
                    geometry.size()});
            float[] r = toScreen(page, annot.getRectangle());
            bounds.add(new float[] {r[0], r[1], r[2], r[3], role == 2 ? size : opacity, opacity, 0f});
            String subject = annot instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) annot).getSubject() : null;
            String author = annot instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) annot).getTitlePopup() : null;
            COSName icon = dict.getCOSName(COSName.NAME);
            strings.addAll(Arrays.asList(annot.getAnnotationName(), annot.getContents(), subject, author,
                    icon == null ? "" : icon.getName()));
            float[] quads = annot instanceof PDAnnotationTextMarkup ? ((PDAnnotationTextMarkup) annot).getQuadPoints()
                    : null;
            float[] interior = dict.getCOSArray(COSName.IC) == null ? null : dict.getCOSArray(COSName.IC).toFloatArray();
            boolean hasStroke = annot.getColor() != null && annot.getColor().getComponents().length >= 3;
            boolean hasInterior = interior != null && interior.length >= 3;
            geometry.add(quads == null ? 0f : quads.length / 8);
            geometry.add(hasStroke ? 1f : 0f);
            geometry.add(hasInterior ? 2f : 0f);
            if (quads != null) {
                for (int q = 0; q + 1 < quads.length - quads.length % 8; q += 2) {
                    float[] p = toShown(page, quads[q], quads[q + 1]);
                    geometry.add(p[0]);
                    geometry.add(p[1]);
                }
            }
            if (hasStroke) {
                float[] c = annot.getColor().getComponents();
                geometry.addAll(Arrays.asList(2f, c[0], c[1], c[2], opacity));
            }
            if (hasInterior) geometry.addAll(Arrays.asList(interior[0], interior[1], interior[2], opacity));
        }
        int[] meta = new int[1 + metas.size() * 9];
        float[] flatBounds = new float[bounds.size() * 7];
        meta[0] = metas.size();
        for (int i = 0; i < metas.size(); i++) {
            System.arraycopy(metas.get(i), 0, meta, 1 + i * 9, 9);
            System.arraycopy(bounds.get(i), 0, flatBounds, i * 7, 7);
        }
        float[] flatGeometry = new float[geometry.size()];
        for (int i = 0; i < flatGeometry.length; i++) flatGeometry[i] = geometry.get(i);
        return new Object[] {meta, flatBounds, strings.toArray(new String[0]), flatGeometry};
    }

    public static boolean setContents(long handle, int pageIndex, String name, String contents) {
        PDAnnotation annot = find(handle, pageIndex, name);
        if (annot == null) return false;
        annot.setContents(contents);
        if ("FreeText".equals(annot.getSubtype())) {
            annot.getCOSObject().removeItem(COSName.AP);
            annot.constructAppearances(EzPdfNative.document(handle));
        }
        return true;
    }

    /** Moves and resizes; the appearance is stretched to the new rect. */
    public static boolean setRect(PDAnnotation annot, long handle, int pageIndex, float left, float top, float right,
            float bottom) {
        PDPage page = page(handle, pageIndex);
        if (annot == null || page == null) return false;
        annot.setRectangle(toPdf(page, left, top, right, bottom));
        if ("FreeText".equals(annot.getSubtype())) {
            annot.getCOSObject().removeItem(COSName.AP);
            annot.constructAppearances(EzPdfNative.document(handle));
        }
        return true;
    }

    public static boolean setRectByName(long handle, int pageIndex, String name, float left, float top, float right,
            float bottom) {
        return setRect(find(handle, pageIndex, name), handle, pageIndex, left, top, right, bottom);
    }

    public static boolean setRectAt(long handle, int pageIndex, int index, float left, float top, float right,
            float bottom) {
        List<PDAnnotation> list = annots(handle, pageIndex);
        return index >= 0 && index < list.size()
                && setRect(list.get(index), handle, pageIndex, left, top, right, bottom);
    }

    /** Deletes the annotation, its popup and the replies to it. */
    public static boolean delete(long handle, int pageIndex, String name) {
        PDAnnotation annot = find(handle, pageIndex, name);
        return annot != null && remove(handle, pageIndex, annot);
    }

    public static boolean deleteAt(long handle, int pageIndex, int index) {
        List<PDAnnotation> list = annots(handle, pageIndex);
        return index >= 0 && index < list.size() && remove(handle, pageIndex, list.get(index));
    }

    private static boolean remove(long handle, int pageIndex, PDAnnotation annot) {
        PDPage page = page(handle, pageIndex);
        List<PDAnnotation> kept = new ArrayList<>();
        for (PDAnnotation other : annots(handle, pageIndex)) {
            COSDictionary dict = other.getCOSObject();
            if (dict == annot.getCOSObject() || dict.getDictionaryObject(COSName.getPDFName("IRT")) == annot.getCOSObject()
                    || dict.getDictionaryObject(COSName.PARENT) == annot.getCOSObject()) continue;
            kept.add(other);
        }
        page.setAnnotations(kept);
        return true;
    }

    // ---- redaction -----------------------------------------------------------------------------

    /** A Redact annotation over the quads (eight top-left floats each), painted black when applied. */
    public static boolean addRedact(long handle, int pageIndex, float[] quads, String name) {
        PDPage page = page(handle, pageIndex);
        if (page == null || quads == null || quads.length < 8) return false;
        float[] points = toPdfPoints(page, quads);
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.TYPE, COSName.ANNOT);
        dict.setName(COSName.SUBTYPE, "Redact");
        COSArray quadPoints = new COSArray();
        for (float v : points) quadPoints.add(new COSFloat(v));
        dict.setItem(COSName.QUADPOINTS, quadPoints);
        COSArray black = new COSArray();
        black.setFloatArray(new float[] {0f, 0f, 0f});
        dict.setItem(COSName.IC, black);
        try {
            PDAnnotation annot = PDAnnotation.createAnnotation(dict);
            annot.setRectangle(bounds(points, 0f));
            annot.setAnnotationName(name);
            annot.setPage(page);
            page.getAnnotations().add(annot);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * On every page: takes the text under each Redact annotation out of the content, paints its
     * area in its interior colour (black by default) and removes the mark. False when there was
     * none or a page could not be rewritten.
     */
    public static boolean applyAllRedactions(long handle) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null) return false;
        boolean any = false;
        try {
            for (PDPage page : document.getPages()) {
                List<PDRectangle> areas = new ArrayList<>();
                List<float[]> colors = new ArrayList<>();
                List<PDAnnotation> kept = new ArrayList<>();
                for (PDAnnotation annot : page.getAnnotations()) {
                    if (!"Redact".equals(annot.getSubtype())) {
                        kept.add(annot);
                        continue;
                    }
                    COSArray q = annot.getCOSObject().getCOSArray(COSName.QUADPOINTS);
                    float[] points = q == null ? new float[0] : q.toFloatArray();
                    COSArray ic = annot.getCOSObject().getCOSArray(COSName.IC);
                    float[] color = ic == null || ic.size() < 3 ? new float[] {0f, 0f, 0f} : ic.toFloatArray();
                    if (points.length < 8) {
                        areas.add(annot.getRectangle());
                        colors.add(color);
                    }
                    for (int i = 0; i + 7 < points.length; i += 8) {
                        areas.add(bounds(Arrays.copyOfRange(points, i, i + 8), 0f));
                        colors.add(color);
                    }
                }
                if (areas.isEmpty()) continue;
                any = true;
                PdfTextEraser.erase(document, page, areas);
                try (PDPageContentStream out = new PDPageContentStream(document, page,
                        PDPageContentStream.AppendMode.APPEND, true, true)) {
                    for (int i = 0; i < areas.size(); i++) {
                        PDRectangle a = areas.get(i);
                        out.setNonStrokingColor(colors.get(i)[0], colors.get(i)[1], colors.get(i)[2]);
                        out.addRect(a.getLowerLeftX(), a.getLowerLeftY(), a.getWidth(), a.getHeight());
                        out.fill();
                    }
                }
                page.setAnnotations(kept);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return any;
    }
}

// Stand-in for libvdengine's OpenDocument presentation reader and writer (VdSlidesNative.openOdp,
// exportOdp), which cannot be had: odfdom reads an .odp's slide size, slides, their text boxes
// (draw:frame holding a draw:text-box: place, size, paragraphs) and notes into an Apache POI deck
// (XSLF), marked lossy when a slide held anything else (pictures, shapes), and writes a deck's
// slides with their text-bearing shapes as text boxes, and their notes, as an .odp.
package nativestub.vdengine;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.odftoolkit.odfdom.doc.OdfPresentationDocument;
import org.odftoolkit.odfdom.dom.element.draw.DrawFrameElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawPageElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawTextBoxElement;
import org.odftoolkit.odfdom.dom.element.office.OfficePresentationElement;
import org.odftoolkit.odfdom.incubator.doc.text.OdfWhitespaceProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** ODP to and from the POI decks PptxDeck holds. */
final class OdpConvert {
    private static final String DRAW = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";
    private static final String SVG = "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
    private static final String TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    private static final String STYLE = "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
    private static final String FO = "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";
    private static final String PRESENTATION = "urn:oasis:names:tc:opendocument:xmlns:presentation:1.0";
    private static final Pattern LENGTH = Pattern.compile("(-?[\\d.]+)\\s*(cm|mm|in|pt|pc|px)?");

    private OdpConvert() {
    }

    /** A deck of the .odp's slides and their text boxes and notes; a file that is no presentation throws. */
    static PptxDeck read(byte[] data) throws Exception {
        OdfPresentationDocument odp = OdfPresentationDocument.loadDocument(new ByteArrayInputStream(data));
        XMLSlideShow ppt = new XMLSlideShow();
        Element size = pageLayout(odp);
        if (size != null) {
            ppt.setPageSize(new Dimension((int) Math.round(points(size.getAttributeNS(FO, "page-width"))),
                    (int) Math.round(points(size.getAttributeNS(FO, "page-height")))));
        }
        List<Element> pages = children(odp.getContentRoot(), DRAW, "page");
        if (pages.isEmpty()) throw new IllegalArgumentException("The file holds no slide");
        List<String> notes = new ArrayList<>();
        boolean lossy = false;
        for (Element page : pages) {
            XSLFSlide slide = ppt.createSlide();
            String said = "";
            for (Node n = page.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                Element box = textBox(e);
                if (box != null) {
                    XSLFTextBox shape = slide.createTextBox();
                    shape.setAnchor(new Rectangle2D.Double(points(e.getAttributeNS(SVG, "x")), points(e.getAttributeNS(SVG, "y")),
                            points(e.getAttributeNS(SVG, "width")), points(e.getAttributeNS(SVG, "height"))));
                    shape.setText(text(box));
                } else if (PRESENTATION.equals(e.getNamespaceURI()) && "notes".equals(e.getLocalName())) {
                    for (Element frame : children(e, DRAW, "frame")) if (textBox(frame) != null) said = text(textBox(frame));
                } else if (DRAW.equals(e.getNamespaceURI())) {
                    lossy = true;
                }
            }
            notes.add(said);
        }
        PptxDeck deck = new PptxDeck(ppt, lossy);
        for (int i = 0; i < notes.size(); i++) if (!notes.get(i).isEmpty()) deck.setNotes(ppt.getSlides().get(i), notes.get(i));
        return deck;
    }

    /** The draw:text-box of a draw:frame, or null. */
    private static Element textBox(Element e) {
        if (!DRAW.equals(e.getNamespaceURI()) || !"frame".equals(e.getLocalName())) return null;
        List<Element> boxes = children(e, DRAW, "text-box");
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** The box's paragraphs (headings and list items among them), one a line. */
    private static String text(Element box) {
        List<String> lines = new ArrayList<>();
        paragraphs(box, lines);
        return String.join("\n", lines);
    }

    private static void paragraphs(Element parent, List<String> out) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !TEXT.equals(n.getNamespaceURI())) continue;
            if (n.getLocalName().equals("p") || n.getLocalName().equals("h")) out.add(new OdfWhitespaceProcessor().getText(n));
            else paragraphs((Element) n, out);
        }
    }

    private static List<Element> children(Node parent, String ns, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) out.add((Element) n);
        }
        return out;
    }

    /** An ODF length ("2.5cm", "1in", "12pt") in points; 0 when missing. */
    private static double points(String length) {
        Matcher m = LENGTH.matcher(length.trim());
        if (!m.matches()) return 0;
        double v = Double.parseDouble(m.group(1));
        String unit = m.group(2) == null ? "pt" : m.group(2);
        switch (unit) {
            case "cm": return v * 72 / 2.54;
            case "mm": return v * 72 / 25.4;
            case "in": return v * 72;
            case "pc": return v * 12;
            case "px": return v * 72 / 96;
            default: return v;
        }
    }

    private static String cm(double points) {
        return String.format(Locale.ROOT, "%.3fcm", points * 2.54 / 72);
    }

    /** The page-layout properties of the first master page (the slides' size), or null. */
    private static Element pageLayout(OdfPresentationDocument odp) throws Exception {
        Document styles = odp.getStylesDom();
        Element master = (Element) styles.getElementsByTagNameNS(STYLE, "master-page").item(0);
        if (master == null) return null;
        String name = master.getAttributeNS(STYLE, "page-layout-name");
        org.w3c.dom.NodeList layouts = styles.getElementsByTagNameNS(STYLE, "page-layout");
        for (int i = 0; i < layouts.getLength(); i++) {
            Element layout = (Element) layouts.item(i);
            if (!name.equals(layout.getAttributeNS(STYLE, "name"))) continue;
            List<Element> props = children(layout, STYLE, "page-layout-properties");
            return props.isEmpty() ? null : props.get(0);
        }
        return null;
    }

    /** The deck as an .odp: its slide size, each slide's text-bearing shapes as text boxes, its notes. */
    static byte[] write(PptxDeck deck) throws Exception {
        OdfPresentationDocument odp = OdfPresentationDocument.newPresentationDocument();
        Element size = pageLayout(odp);
        size.setAttributeNS(FO, "fo:page-width", cm(deck.ppt.getPageSize().getWidth()));
        size.setAttributeNS(FO, "fo:page-height", cm(deck.ppt.getPageSize().getHeight()));
        OfficePresentationElement root = odp.getContentRoot();
        String master = "Default";
        for (Element old : children(root, DRAW, "page")) {
            master = old.getAttributeNS(DRAW, "master-page-name");
            root.removeChild(old);
        }
        // Slides come before what follows them (the presentation settings).
        Node settings = root.getFirstChild();
        List<XSLFSlide> slides = deck.slides();
        for (int i = 0; i < slides.size(); i++) {
            DrawPageElement page = root.newDrawPageElement(master);
            root.insertBefore(page, settings);
            page.setDrawNameAttribute("page" + (i + 1));
            for (XSLFShape shape : slides.get(i).getShapes()) {
                if (!(shape instanceof XSLFTextShape) || shape.getAnchor() == null) continue;
                XSLFTextShape textShape = (XSLFTextShape) shape;
                if (PptxDeck.textOf(textShape).isEmpty()) continue;
                Rectangle2D r = shape.getAnchor();
                DrawFrameElement frame = page.newDrawFrameElement();
                frame.setSvgXAttribute(cm(r.getX()));
                frame.setSvgYAttribute(cm(r.getY()));
                frame.setSvgWidthAttribute(cm(r.getWidth()));
                frame.setSvgHeightAttribute(cm(r.getHeight()));
                DrawTextBoxElement box = frame.newDrawTextBoxElement();
                for (XSLFTextParagraph p : textShape.getTextParagraphs()) OdfWhitespaceProcessor.appendText(box.newTextPElement(), p.getText());
            }
            String notes = deck.notes(i);
            if (!notes.isEmpty()) {
                DrawFrameElement frame = page.newPresentationNotesElement().newDrawFrameElement();
                frame.setPresentationClassAttribute("notes");
                DrawTextBoxElement box = frame.newDrawTextBoxElement();
                for (String line : notes.split("\n", -1)) OdfWhitespaceProcessor.appendText(box.newTextPElement(), line);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        odp.save(out);
        return out.toByteArray();
    }
}

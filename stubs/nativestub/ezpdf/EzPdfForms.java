// Stand-in for the form work of the native libraries libpdfium and libezpdf behind
// com.briteto.pdf.PdfCore (see ShadowPdfCore), done by Apache PDFBox's AcroForm classes on the
// document EzPdfNative holds for the handle: list a page's widgets (bounds, meta, strings), set
// text, choice and checkbox values, add text, checkbox, radio and choice fields, update field
// properties, move, remove, clear a signature field.
package nativestub.ezpdf;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form natives. A widget is addressed by its index among the page's widget annotations (in the
 * page's order); rects are top-left page points as in EzPdfAnnots. Field types are the engine's
 * codes: 1 push button, 2 checkbox, 3 radio button, 4 combo box, 5 list box, 6 text, 7 signature.
 */
public final class EzPdfForms {
    private EzPdfForms() {
    }

    /** One widget of a page with the terminal field it belongs to. */
    private static final class Widget {
        final PDAnnotationWidget widget;
        final PDTerminalField field;

        Widget(PDAnnotationWidget widget, PDTerminalField field) {
            this.widget = widget;
            this.field = field;
        }
    }

    private static PDPage page(long handle, int pageIndex) {
        PDDocument document = EzPdfNative.document(handle);
        if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages()) return null;
        return document.getPage(pageIndex);
    }

    /** The document's form, made (Helvetica as /Helv in its resources) when asked and missing. */
    private static PDAcroForm form(PDDocument document, boolean make) {
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        if (form == null && make) {
            form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);
        }
        if (form != null && make && form.getDefaultResources() == null) {
            PDResources resources = new PDResources();
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
        }
        return form;
    }

    /** The page's widgets in annotation order, each with its field (widgets of no field left out). */
    private static List<Widget> widgets(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        List<Widget> out = new ArrayList<>();
        if (page == null) return out;
        PDAcroForm form = form(EzPdfNative.document(handle), false);
        Map<COSDictionary, PDTerminalField> owners = new HashMap<>();
        if (form != null) {
            for (PDField field : form.getFieldTree()) {
                if (!(field instanceof PDTerminalField)) continue;
                for (PDAnnotationWidget w : ((PDTerminalField) field).getWidgets()) {
                    owners.put(w.getCOSObject(), (PDTerminalField) field);
                }
            }
        }
        try {
            for (PDAnnotation annot : page.getAnnotations()) {
                PDTerminalField field = owners.get(annot.getCOSObject());
                if (annot instanceof PDAnnotationWidget && field != null) {
                    out.add(new Widget((PDAnnotationWidget) annot, field));
                }
            }
        } catch (IOException e) {
            return out;
        }
        return out;
    }

    private static Widget widget(long handle, int pageIndex, int index) {
        List<Widget> list = widgets(handle, pageIndex);
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static int type(PDTerminalField field) {
        if (field instanceof PDPushButton) return 1;
        if (field instanceof PDCheckBox) return 2;
        if (field instanceof PDRadioButton) return 3;
        if (field instanceof PDComboBox) return 4;
        if (field instanceof PDListBox) return 5;
        if (field instanceof PDTextField) return 6;
        if (field instanceof PDSignatureField) return 7;
        return 0;
    }

    /** The widget's "on" appearance name, or "" when it has none. */
    private static String onValue(PDAnnotationWidget widget) {
        PDAppearanceDictionary appearance = widget.getAppearance();
        PDAppearanceEntry normal = appearance == null ? null : appearance.getNormalAppearance();
        if (normal == null || !normal.isSubDictionary()) return "";
        for (COSName name : normal.getSubDictionary().keySet()) {
            if (!COSName.Off.equals(name)) return name.getName();
        }
        return "";
    }

    private static boolean checked(PDAnnotationWidget widget) {
        COSName state = widget.getAppearanceState();
        return state != null && !COSName.Off.equals(state);
    }

    /**
     * The three parallel arrays PdfCore.listFormWidgets reads: meta (count, then index, type,
     * field flags, read-only, checked, option count per widget), bounds (left, top, right,
     * bottom) and strings (full name, value, tooltip, the widget's own name, then its options).
     */
    public static Object[] list(long handle, int pageIndex) {
        PDPage page = page(handle, pageIndex);
        List<Widget> list = widgets(handle, pageIndex);
        int[] meta = new int[1 + list.size() * 6];
        float[] bounds = new float[list.size() * 4];
        List<String> strings = new ArrayList<>();
        meta[0] = list.size();
        for (int i = 0; i < list.size(); i++) {
            Widget w = list.get(i);
            List<String> options = w.field instanceof PDChoice ? ((PDChoice) w.field).getOptionsDisplayValues()
                    : Collections.emptyList();
            int[] record = {i, type(w.field), w.field.getFieldFlags(), w.field.isReadOnly() ? 1 : 0,
                    checked(w.widget) ? 1 : 0, options.size()};
            System.arraycopy(record, 0, meta, 1 + i * 6, 6);
            System.arraycopy(EzPdfAnnots.toScreen(page, w.widget.getRectangle()), 0, bounds, i * 4, 4);
            String value = w.field instanceof PDButton ? onValue(w.widget) : w.field instanceof PDChoice
                    ? String.join(",", ((PDChoice) w.field).getValue()) : w.field.getValueAsString();
            String own = w.widget.getAnnotationName();
            strings.addAll(Arrays.asList(w.field.getFullyQualifiedName(), value, w.field.getAlternateFieldName(),
                    own == null ? "" : own));
            strings.addAll(options);
        }
        return new Object[] {meta, bounds, strings.toArray(new String[0])};
    }

    /** Fills a text field (or an editable combo box) and redraws it. */
    public static boolean setText(long handle, int pageIndex, int index, String text) {
        Widget w = widget(handle, pageIndex, index);
        if (w == null || w.field.isReadOnly()) return false;
        try {
            if (w.field instanceof PDTextField) {
                ((PDTextField) w.field).setValue(text == null ? "" : text);
            } else if (w.field instanceof PDComboBox) {
                ((PDComboBox) w.field).setValue(text == null ? "" : text);
            } else {
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Selects option number choice of a combo or list box. */
    public static boolean setChoice(long handle, int pageIndex, int index, int choice) {
        Widget w = widget(handle, pageIndex, index);
        if (w == null || !(w.field instanceof PDChoice) || w.field.isReadOnly()) return false;
        List<String> options = ((PDChoice) w.field).getOptionsExportValues();
        if (choice < 0 || choice >= options.size()) return false;
        try {
            ((PDChoice) w.field).setValue(options.get(choice));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Flips a checkbox (a radio button is turned on); the new state 1 or 0, or -1. */
    public static int toggle(long handle, int pageIndex, int index) {
        Widget w = widget(handle, pageIndex, index);
        if (w == null || !(w.field instanceof PDCheckBox || w.field instanceof PDRadioButton)
                || w.field.isReadOnly()) {
            return -1;
        }
        try {
            if (w.field instanceof PDRadioButton) {
                ((PDRadioButton) w.field).setValue(onValue(w.widget));
            } else if (checked(w.widget)) {
                ((PDCheckBox) w.field).unCheck();
            } else {
                ((PDCheckBox) w.field).setValue(onValue(w.widget));
            }
            return checked(w.widget) ? 1 : 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    // ---- adding fields -------------------------------------------------------------------------

    /** Gives the new field a widget in rect on the page, and adds it to the form and the page. */
    private static boolean place(long handle, int pageIndex, PDTerminalField field, float left, float top,
            float right, float bottom) {
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        PDAcroForm form = field.getAcroForm();
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(EzPdfAnnots.toPdf(page, left, top, right, bottom));
        widget.setPage(page);
        widget.setPrinted(true);
        try {
            page.getAnnotations().add(widget);
        } catch (IOException e) {
            return false;
        }
        form.getFields().add(field);
        return true;
    }

    private static boolean nameTaken(PDAcroForm form, String name) {
        return form.getField(name) != null;
    }

    public static boolean addTextField(long handle, int pageIndex, float left, float top, float right, float bottom,
            String name) {
        PDDocument document = EzPdfNative.document(handle);
        if (page(handle, pageIndex) == null || nameTaken(form(document, true), name)) return false;
        PDTextField field = new PDTextField(form(document, true));
        field.setPartialName(name);
        field.setDefaultAppearance("/Helv 0 Tf 0 g");
        if (!place(handle, pageIndex, field, left, top, right, bottom)) return false;
        try {
            field.setValue("");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A checkbox (on state exportValue, default "Yes") drawn as a cross, checked or not. */
    public static boolean addCheckBox(long handle, int pageIndex, float left, float top, float right, float bottom,
            String name, String exportValue, boolean checked) {
        PDDocument document = EzPdfNative.document(handle);
        if (page(handle, pageIndex) == null || nameTaken(form(document, true), name)) return false;
        PDCheckBox field = new PDCheckBox(form(document, true));
        field.setPartialName(name);
        String on = exportValue == null || exportValue.isEmpty() ? "Yes" : exportValue;
        if (!place(handle, pageIndex, field, left, top, right, bottom)) return false;
        try {
            toggleLook(document, field.getWidgets().get(0), on, checked);
            field.getCOSObject().setName(COSName.V, checked ? on : COSName.Off.getName());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A radio button with on state exportValue: a new widget of the radio field named name when
     * there is one, else a new radio field.
     */
    public static boolean addRadioButton(long handle, int pageIndex, float left, float top, float right, float bottom,
            String name, String exportValue, boolean selected) {
        PDDocument document = EzPdfNative.document(handle);
        PDPage page = page(handle, pageIndex);
        if (page == null) return false;
        PDAcroForm form = form(document, true);
        String on = exportValue == null || exportValue.isEmpty() ? "Choice1" : exportValue;
        PDField existing = form.getField(name);
        if (existing != null && !(existing instanceof PDRadioButton)) return false;
        try {
            // A radio field keeps its buttons as kid widgets, so later buttons join the same field.
            PDRadioButton field = (PDRadioButton) existing;
            List<PDAnnotationWidget> kids = new ArrayList<>();
            if (field == null) {
                field = new PDRadioButton(form);
                field.setPartialName(name);
                form.getFields().add(field);
            } else {
                kids.addAll(field.getWidgets());
            }
            PDAnnotationWidget widget = new PDAnnotationWidget();
            widget.setRectangle(EzPdfAnnots.toPdf(page, left, top, right, bottom));
            widget.setPage(page);
            widget.setPrinted(true);
            widget.getCOSObject().setItem(COSName.PARENT, field.getCOSObject());
            kids.add(widget);
            field.setWidgets(kids);
            page.getAnnotations().add(widget);
            toggleLook(document, widget, on, false);
            if (selected) field.setValue(on);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Draws the on (a cross) and off (empty) looks of a toggle widget and sets its state. */
    private static void toggleLook(PDDocument document, PDAnnotationWidget widget, String on, boolean checked)
            throws IOException {
        PDRectangle rect = widget.getRectangle();
        PDRectangle box = new PDRectangle(rect.getWidth(), rect.getHeight());
        PDAppearanceStream onLook = new PDAppearanceStream(document);
        onLook.setBBox(box);
        try (PDPageContentStream out = new PDPageContentStream(document, onLook)) {
            out.setLineWidth(1.5f);
            out.moveTo(2, 2);
            out.lineTo(box.getWidth() - 2, box.getHeight() - 2);
            out.moveTo(2, box.getHeight() - 2);
            out.lineTo(box.getWidth() - 2, 2);
            out.stroke();
        }
        PDAppearanceStream offLook = new PDAppearanceStream(document);
        offLook.setBBox(box);
        COSDictionary normal = new COSDictionary();
        normal.setItem(COSName.getPDFName(on), onLook);
        normal.setItem(COSName.Off, offLook);
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.getCOSObject().setItem(COSName.N, normal);
        widget.setAppearance(appearance);
        widget.setAppearanceState(checked ? on : COSName.Off.getName());
    }

    /** A combo (combo true) or list box with options, option selected chosen (-1 none). */
    public static boolean addChoice(long handle, int pageIndex, float left, float top, float right, float bottom,
            String name, String[] options, int selected, boolean combo) {
        PDDocument document = EzPdfNative.document(handle);
        if (page(handle, pageIndex) == null || nameTaken(form(document, true), name)) return false;
        PDChoice field = combo ? new PDComboBox(form(document, true)) : new PDListBox(form(document, true));
        field.setPartialName(name);
        field.setDefaultAppearance("/Helv 0 Tf 0 g");
        field.setOptions(Arrays.asList(options == null ? new String[0] : options));
        if (!place(handle, pageIndex, field, left, top, right, bottom)) return false;
        try {
            if (selected >= 0 && options != null && selected < options.length) field.setValue(options[selected]);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    // ---- changing and removing -----------------------------------------------------------------

    /**
     * Applies the packed updates of PdfCore.updateFieldProperties: per field five ints (page,
     * change mask, flags, -1, option count) and four strings (full name, widget name, new name,
     * tooltip) then its options; mask bits 1 rename, 2 tooltip, 4 flags, 8 options.
     */
    public static boolean updateProperties(long handle, int[] ints, String[] strings) {
        if (ints == null || strings == null) return false;
        int sp = 0;
        for (int ip = 0; ip + 4 < ints.length; ip += 5) {
            int count = ints[ip + 4];
            if (sp + 4 + count > strings.length) return false;
            PDTerminalField field = null;
            for (Widget w : widgets(handle, ints[ip])) {
                String own = w.widget.getAnnotationName();
                if (w.field.getFullyQualifiedName().equals(strings[sp])
                        || (!strings[sp + 1].isEmpty() && strings[sp + 1].equals(own))) {
                    field = w.field;
                    break;
                }
            }
            if (field == null) return false;
            int mask = ints[ip + 1];
            if ((mask & 1) != 0) field.setPartialName(strings[sp + 2]);
            if ((mask & 2) != 0) field.setAlternateFieldName(strings[sp + 3]);
            if ((mask & 4) != 0) field.setFieldFlags(ints[ip + 2]);
            if ((mask & 8) != 0 && field instanceof PDChoice) {
                ((PDChoice) field).setOptions(Arrays.asList(Arrays.copyOfRange(strings, sp + 4, sp + 4 + count)));
            }
            sp += 4 + count;
        }
        return true;
    }

    public static boolean setWidgetRect(long handle, int pageIndex, int index, float left, float top, float right,
            float bottom) {
        Widget w = widget(handle, pageIndex, index);
        if (w == null) return false;
        w.widget.setRectangle(EzPdfAnnots.toPdf(page(handle, pageIndex), left, top, right, bottom));
        try {
            if (!(w.field instanceof PDButton)) w.field.setValue(w.field.getValueAsString());
        } catch (IOException | RuntimeException e) {
            // The old look stretched to the new rect stays.
        }
        return true;
    }

    public static boolean deleteWidgetAt(long handle, int pageIndex, int index) {
        Widget w = widget(handle, pageIndex, index);
        return w != null && remove(handle, pageIndex, w);
    }

    /** Removes the widget (and its field when it was the last) from the page and the form. */
    private static boolean remove(long handle, int pageIndex, Widget w) {
        try {
            // Fresh lists: removing through PDFBox's COS-backed lists would not reach the arrays.
            List<PDAnnotation> annots = new ArrayList<>(page(handle, pageIndex).getAnnotations());
            annots.removeIf(a -> a.getCOSObject() == w.widget.getCOSObject());
            page(handle, pageIndex).setAnnotations(annots);
            List<PDAnnotationWidget> kids = new ArrayList<>(w.field.getWidgets());
            kids.removeIf(k -> k.getCOSObject() == w.widget.getCOSObject());
            if (!kids.isEmpty()) {
                w.field.setWidgets(kids);
                return true;
            }
            PDNonTerminalField parent = w.field.getParent();
            List<PDField> siblings = new ArrayList<>(parent != null ? parent.getChildren()
                    : w.field.getAcroForm().getFields());
            siblings.removeIf(f -> f.getCOSObject() == w.field.getCOSObject());
            if (parent != null) parent.setChildren(siblings);
            else w.field.getAcroForm().setFields(siblings);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The page's widget of the field with that partial name (and that on value, when given). */
    private static Widget named(long handle, int pageIndex, String partialName, String exportValue) {
        for (Widget w : widgets(handle, pageIndex)) {
            boolean nameOk = partialName.isEmpty() || partialName.equals(w.field.getPartialName())
                    || partialName.equals(w.field.getFullyQualifiedName());
            boolean valueOk = exportValue == null || exportValue.isEmpty() || exportValue.equals(onValue(w.widget))
                    || exportValue.equals(w.widget.getAnnotationName());
            if (nameOk && valueOk) return w;
        }
        return null;
    }

    public static boolean removeWidgetField(long handle, int pageIndex, String partialName, String exportValue) {
        Widget w = named(handle, pageIndex, partialName == null ? "" : partialName, exportValue);
        return w != null && remove(handle, pageIndex, w);
    }

    /** Takes the signature out of a signature field (value and look), keeping the empty field. */
    public static boolean clearSignatureField(long handle, int pageIndex, String partialName, String exportValue) {
        Widget w = named(handle, pageIndex, partialName == null ? "" : partialName, exportValue);
        if (w == null || !(w.field instanceof PDSignatureField)) return false;
        w.field.getCOSObject().removeItem(COSName.V);
        w.widget.getCOSObject().removeItem(COSName.AP);
        return true;
    }
}

/*
 * Builds a one-page letter PDF with a text field, a check box and a signature field, opens it in
 * the viewer and drives the Forms mode with simulated taps given in page points. Each test fills,
 * places, deletes or signs fields, then leaves the mode with back, answers the save prompt and
 * reloads the file with PDFBox to check what was written. tapPage turns page points into view
 * pixels from the shown page's width, so taps land on the same fields at any screen density. The
 * signing test makes a self-signed RSA key in a PKCS#12 file and verifies the saved signature
 * against it.
 */
package com.briteto.pdf.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.form.ui.ValueSheet;
import app.formtools.FormToolKind;
import chrome.MessageDialog;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.briteto.pdf.viewer.EditModesTest.back;
import static com.briteto.pdf.viewer.EditModesTest.drag;
import static com.briteto.pdf.viewer.EditModesTest.idle;
import static com.briteto.pdf.viewer.EditModesTest.open;
import static com.briteto.pdf.viewer.EditModesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forms as the dock runs them on a PDF with a text field, a check box and a signature field: a
 * field is tapped to select it and tapped again to fill it (the text sheet, the check box's
 * toggle), the prepare tool's tap places a new field, and the signature field's certificate
 * dialog signs the document with a PKCS#12 file. The saved file holds the values, the new field
 * and the signature.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTapTest {

    /** A letter page with text field "name" at (72, 130), check box "agree" at (72, 180) and signature field "sig" at (300, 340) (top left, points). */
    private static File formPdf(String name) throws Exception {
        // The file sits in the test application's files directory, and each test passes its own
        // name so no test overwrites another's PDF.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            // The default appearance below names its font by this key, so the key must match
            // "Helv" in that string.
            resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            PDTextField text = new PDTextField(form);
            text.setPartialName("name");
            // PDF rectangles start at the bottom left, so a field whose top is 130 pt down on the
            // 792 pt page has its lower edge at 792 - 154 = 638 for a 24 pt height.
            place(page, form, text, new PDRectangle(72, 792 - 154, 200, 24));
            PDCheckBox box = new PDCheckBox(form);
            box.setPartialName("agree");
            PDAnnotationWidget tick = place(page, form, box, new PDRectangle(72, 792 - 198, 18, 18));
            // The two normal appearances make "Yes" the box's on-state name, which PDFBox reads
            // when isChecked is asked of the saved field.
            COSDictionary looks = new COSDictionary();
            looks.setItem(COSName.getPDFName("Yes"), new PDAppearanceStream(doc));
            looks.setItem(COSName.Off, new PDAppearanceStream(doc));
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(new PDAppearanceEntry(looks));
            tick.setAppearance(appearance);
            // Starting in "Off" makes the box unticked, so the test's later tick shows up as a
            // change in the saved file.
            tick.setAppearanceState("Off");
            PDSignatureField signature = new PDSignatureField(form);
            signature.setPartialName("sig");
            // The signature widget covers 300 to 500 across and 340 to 390 down from the top,
            // which holds the tap point (400, 365).
            place(page, form, signature, new PDRectangle(300, 792 - 390, 200, 50));
            doc.save(pdf);
        }
        return pdf;
    }

    private static PDAnnotationWidget place(PDPage page, PDAcroForm form, PDTerminalField field, PDRectangle rect)
            throws Exception {
        // Uses the field's first widget as its single kid annotation, then links it both ways: to
        // the page's annotation list for display and to the form's field list so getField finds it
        // by name.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(rect);
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
        return widget;
    }

    /** A finger tap on the document view at page point (x, y) of the shown page. */
    private static void tapPage(DocumentActivity activity, float x, float y) throws Exception {
        View page = activity.docView.getDisplayedView();
        // The page is 612 pt wide, so scale is view pixels per point; a view 1224 px wide gives 2,
        // and the point (150, 142) lands 300 px right and 284 px down from the page's top left.
        float scale = page.getWidth() / 612f;
        // A drag that starts and ends at the same point acts as a tap.
        drag(activity.docView, page.getLeft() + x * scale, page.getTop() + y * scale,
                page.getLeft() + x * scale, page.getTop() + y * scale);
    }

    /** The first view of {@code type} under {@code root}, or null. */
    private static <T> T find(View root, Class<T> type) {
        // Walks the views depth first and returns the first match in child order, the root itself
        // included.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void awaitSaved(PdfController chrome) throws Exception {
        // Polls for up to 250 rounds of 20 ms, about five seconds, until the save prompt shows,
        // running the main looper each round so the prompt can be posted.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        ((MessageDialog) ShadowDialog.getLatestDialog()).primaryButton.performClick();
        for (int i = 0; i < 250 && chrome.modes.primary != ReaderAction.VIEW; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void tappedFieldsAreFilledAndThePrepareToolPlacesAField() throws Exception {
        File pdf = formPdf("form.pdf");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        // Forms mode has to be on before taps reach the fields.
        tap(chrome.dockBar, ReaderAction.FORMS);
        View root = activity.getWindow().getDecorView();

        // A tap beside the fields selects nothing.
        tapPage(activity, 400, 600);
        assertNull(((app.pdf.render.PdfPageView) activity.docView.getDisplayedView()).formController.state.field);

        // The text field: a tap selects it, a second tap opens its sheet.
        tapPage(activity, 150, 142);
        // The first tap only selects the field; the second, on the same field, opens the value
        // sheet.
        tapPage(activity, 150, 142);
        ValueSheet sheet = find(root, ValueSheet.class);
        assertNotNull(sheet);
        sheet.input.setText("Ada");
        sheet.applyButton.performClick();
        drag(activity.docView, -10, -10, -10, -10);

        // The check box: selected, then ticked.
        tapPage(activity, 81, 189);
        // As with the text field, the first tap selects the box and the second toggles it.
        tapPage(activity, 81, 189);

        // Prepare: the text tool's tap on blank page places a new text field there.
        tap(chrome.toolContainer, FormToolKind.TEXT);
        // (200, 500) lies below every field, so the tap falls on blank page and the text tool
        // places a field there.
        tapPage(activity, 200, 500);

        back(chrome);
        awaitSaved(chrome);
        try (PDDocument saved = PDDocument.load(pdf)) {
            PDAcroForm form = saved.getDocumentCatalog().getAcroForm();
            assertEquals("Ada", form.getField("name").getValueAsString());
            assertTrue(((PDCheckBox) form.getField("agree")).isChecked());
            List<PDField> added = new ArrayList<>();
            for (PDField field : form.getFields()) {
                // Every field not named in formPdf was made by the prepare tool, so exactly one
                // should remain here.
                if (!List.of("name", "agree", "sig").contains(field.getFullyQualifiedName())) added.add(field);
            }
            assertEquals(1, added.size());
            assertEquals("Tx", added.get(0).getFieldType());
            PDRectangle rect = ((PDTerminalField) added.get(0)).getWidgets().get(0).getRectangle();
            // The tapped point becomes the new field's top left corner: x stays 200, and 500 pt
            // from the top is 792 - 500 = 292 pt from the bottom, within 2 pt.
            assertEquals(200, rect.getLowerLeftX(), 2);
            assertEquals(792 - 500, rect.getUpperRightY(), 2);
        }
    }

    @Test
    public void aDeletedFieldIsAnEditThatBackOffersToSave() throws Exception {
        File pdf = formPdf("delete.pdf");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.FORMS);
        // The text field is selected, then its menu's third item deletes it.
        tapPage(activity, 150, 142);
        app.pdf.render.PdfPageView page = (app.pdf.render.PdfPageView) activity.docView.getDisplayedView();
        // A frame is drawn, as the screen would, so the selection's menu is laid out.
        View root = activity.getWindow().getDecorView();
        // The menu's handle rectangles are filled in while drawing, so one frame is drawn into an
        // offscreen bitmap the size of the window before they are read.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Handle rectangles are in the page view's own coordinates, so the view's left and top are
        // added below to turn them into document view coordinates.
        android.graphics.RectF delete = page.formMapData.cornerHandles[2];
        drag(activity.docView, page.getLeft() + delete.centerX(), page.getTop() + delete.centerY(),
                page.getLeft() + delete.centerX(), page.getTop() + delete.centerY());
        // An enabled Undo shows the deletion was recorded as an edit, which is what makes back
        // offer to save.
        assertTrue(chrome.topBar.undoButton.isEnabled());
        back(chrome);
        awaitSaved(chrome);
        try (PDDocument saved = PDDocument.load(pdf)) {
            // Only the deleted field is missing; the check box, untouched, is still in the form.
            assertNull(saved.getDocumentCatalog().getAcroForm().getField("name"));
            assertNotNull(saved.getDocumentCatalog().getAcroForm().getField("agree"));
        }
    }

    @Test
    public void aFieldPlacedOnAPlainPdfIsUndoneOrSaved() throws Exception {
        // This PDF has no form, so any field the viewer saves has to come with a form it creates.
        File pdf = ContentEditTapTest.textPdf("plain.pdf", "No form here");
        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.FORMS);
        tap(chrome.toolContainer, FormToolKind.TEXT);
        tapPage(activity, 200, 300);
        // The new field is an edit of its own: Undo takes it off the page.
        assertTrue(chrome.topBar.undoButton.isEnabled());
        chrome.topBar.undoButton.performClick();
        // Undo runs asynchronously; the loop waits up to 100 rounds of 20 ms for the button to
        // turn disabled, meaning nothing is left to undo.
        for (int i = 0; i < 100 && chrome.topBar.undoButton.isEnabled(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(chrome.topBar.undoButton.isEnabled());
        tap(chrome.toolContainer, FormToolKind.CHECKBOX);
        tapPage(activity, 300, 500);
        back(chrome);
        awaitSaved(chrome);
        try (PDDocument saved = PDDocument.load(pdf)) {
            List<PDField> fields = saved.getDocumentCatalog().getAcroForm().getFields();
            // A single check box shows the undone text field was never written and the check box
            // placed after it was.
            assertEquals(1, fields.size());
            assertTrue(fields.get(0) instanceof PDCheckBox);
        }
    }

    @Test
    public void aTappedSignatureFieldIsSignedWithAPkcs12File() throws Exception {
        File pdf = formPdf("signme.pdf");
        File p12 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "signer.p12");
        char[] password = "s3cret".toCharArray();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name who = new X500Name("CN=Ada Signer");
        long now = System.currentTimeMillis();
        // The certificate is self-signed, with subject and issuer the same name, serial number 1,
        // signed by its own private key and valid from one day before now to 365 days after.
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(who,
                BigInteger.ONE, new Date(now - 86_400_000L), new Date(now + 86_400_000L * 365), who, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A KeyStore has to be loaded before entries can be set; loading from null starts an empty
        // store.
        store.load(null, null);
        // The same password guards both the key entry and the stored file, so the one password
        // typed in the dialog opens both.
        store.setKeyEntry("signer", keys.getPrivate(), password, new Certificate[] {certificate});
        try (FileOutputStream out = new FileOutputStream(p12)) {
            store.store(out, password);
        }

        PdfController chrome = open(pdf);
        DocumentActivity activity = chrome.actionHandler.activity;
        tap(chrome.dockBar, ReaderAction.FORMS);
        tapPage(activity, 400, 365);
        // The first tap selects the signature field and the second opens the choice dialog whose
        // first item asks for a certificate file.
        tapPage(activity, 400, 365);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        idle();
        // The file choice starts a document picker, which the test answers below with the PKCS#12
        // file's URI as if the user had picked it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p12)));
        idle();
        AlertDialog certificateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passwordField = find(certificateDialog.getWindow().getDecorView(), EditText.class);
        // A wrong password is refused and the dialog stays.
        passwordField.setText("wrong");
        certificateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drag(activity.docView, -10, -10, -10, -10);
        assertTrue(certificateDialog.isShowing());
        passwordField.setText("s3cret");
        certificateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing runs off the main thread; the loop waits up to about five seconds for the dialog
        // to close once the right password is accepted.
        for (int i = 0; i < 250 && certificateDialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }

        back(chrome);
        awaitSaved(chrome);
        // One signature, in the tapped field, covering the whole file and verified with the certificate.
        byte[] file = Files.readAllBytes(pdf.toPath());
        try (PDDocument saved = PDDocument.load(pdf)) {
            // Exactly one signature dictionary means the save wrote a single signature.
            assertEquals(1, saved.getSignatureDictionaries().size());
            PDSignature signature = ((PDSignatureField) saved.getDocumentCatalog().getAcroForm().getField("sig")).getSignature();
            // The signer's name read back is the certificate's common name.
            assertEquals("Ada Signer", signature.getName());
            int[] range = signature.getByteRange();
            // The byte range is two spans, [start1, length1, start2, length2], around the embedded
            // signature; the second ending at the file's last byte means the signature covers the
            // whole saved file.
            assertEquals(file.length, range[2] + range[3]);
            // The signed bytes are the two spans joined, and the contents are the CMS signature;
            // verifying its first signer with the certificate shows the file and the key match.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(file)),
                    signature.getContents(file));
            assertTrue(cms.getSignerInfos().getSigners().iterator().next()
                    .verify(new JcaSimpleSignerInfoVerifierBuilder().build((X509Certificate) certificate)));
        }
    }
}

package com.synedor.documentreader.wordoffice.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.briteto.PDFViewEditorActivity;
import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.material.navigation.NavigationView;
import com.synedor.documentreader.wordoffice.HomeListScanTest;
import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.Taps;
import com.synedor.documentreader.wordoffice.convert.ScanServerConvertApi;
import com.synedor.documentreader.wordoffice.convert.retrofit.RetrofitClient;
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFConvertTest;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import io.reactivex.rxjava3.disposables.Disposable;

import converter.ScanConvertServer;

import com.sysafen.ezteditor.feature.editor.EditorFragment;
import com.sysafen.ezteditor.feature.editor.EditorViewModel;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each scanner tab hands the edited pages on to its output: PDF workspace, Word by OCR, Excel by
 * the server. Its controls are tapped as on a phone: Import by its word, the icons by their ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ScannerOutputsTest {

    /**
     * Each test has its own app folders: the FileProvider roots and the view-model factory (whose
     * application the page editor writes its pages under) a former test kept are dropped.
     */
    @Before
    @After
    public void forgetFormerApps() throws Exception {
        clearFileProviderRoots();
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /**
     * FileProvider keeps each authority's roots in a static map for the life of the class; each
     * test has its own data folders, so the roots a former test saw are dropped.
     */
    public static void clearFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * As a user runs it: the home drawer's Scan, the flash and grid switched on (each icon turns
     * to its other colour), two images imported on the PDF tab, the page editor's own save, the
     * workspace's Save: a two-page PDF opened in the viewer.
     */
    @Test
    public void pdfTabFromTheDrawerEndsInATwoPagePdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        HomeListScanTest.downloadDir();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawerScan, 0);
        ScannerActivity scanner = openScanner(shadowOf(home).getNextStartedActivity(), 0);
        View window = scanner.getWindow().getDecorView();
        for (int icon : new int[]{R.id.ivFlash, R.id.ivGrid}) {
            int off = colour(scanner.findViewById(icon));
            Taps.tap(window, icon);
            assertNotEquals(off, colour(scanner.findViewById(icon)));
        }

        ShadowActivity.IntentForResult editing = importPages(scanner, page("a"), page("b"));
        PhotoEditorWBActivity editor = Robolectric.buildActivity(PhotoEditorWBActivity.class, editing.intent).setup().get();
        PhotoEditorFilterTest.idle();
        PhotoEditorFilterTest.save(editor);
        shadowOf(scanner).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());

        Intent workspace = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ImageToPDFActivity.class.getName(), workspace.getComponent().getClassName());
        Intent viewer = ImageToPDFConvertTest.saveAs(Robolectric.buildActivity(ImageToPDFActivity.class, workspace).setup().get(), "scan");
        // The viewer opens what the workspace sends: the PDF through the app's FileProvider.
        assertEquals("content", viewer.getData().getScheme());
        DocumentActivity pdf = Robolectric.buildActivity(PDFViewEditorActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pdf.docView.getAdapter().getCount());
    }

    /**
     * The workspace's add button shows its camera button; the camera closed at once leaves the
     * workspace as it was, a shutter tap (the editor's pages answered) adds the picture.
     */
    @Test
    public void imageToPdfCameraBringsThePageIntoTheWorkspace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImageToPDFActivity workspace = Robolectric.buildActivity(ImageToPDFActivity.class,
                new Intent(app, ImageToPDFActivity.class).putStringArrayListExtra("extra_image_paths", paths(page("w"), page("x")))).setup().get();
        View window = workspace.getWindow().getDecorView();
        Taps.tap(window, R.id.fabadd);
        Taps.tap(window, R.id.addCameraFAB);
        ShadowActivity.IntentForResult camera = shadowOf(workspace).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        // Closed at once: the workspace is left as it was.
        ScannerActivity closed = openScanner(camera.intent, 0);
        Taps.tap(closed.getWindow().getDecorView(), R.id.ivClose);
        assertTrue(closed.isFinishing());
        shadowOf(workspace).receiveResult(camera.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        assertEquals(2, ImageToPDFActivity.images.size());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, camera.intent).setup().get();
        ScannerCameraTest.awaitReady(scanner.findViewById(R.id.cameraView));
        Taps.tap(scanner.getWindow().getDecorView(), R.id.ivTakePicture);
        ShadowActivity shadow = shadowOf(scanner);
        ShadowActivity.IntentForResult editor = null;
        for (int i = 0; i < 200 && (editor == null || editor.requestCode != 2077); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            editor = shadow.getNextStartedActivityForResult();
        }
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_pages",
                editor.intent.getParcelableArrayListExtra("extra_pages")));
        assertTrue(scanner.isFinishing());
        shadowOf(workspace).receiveResult(camera.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ImageToPDFActivity.images.size());
    }

    /**
     * The Word tab: the page's text is read (the recogniser stand-in reads none), the filled
     * template is written as a .docx that POI reads, and the office screen opens it in the Word
     * editor.
     */
    @Test
    public void wordTabWritesADocxTheEditorOpens() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ScannerActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class), 1);
        finishEditing(scanner, page("d"));
        Dialog languages = ShadowDialog.getLatestDialog();
        RecyclerView list = languages.findViewById(R.id.rv_ocr_languages);
        assertEquals(5, list.getAdapter().getItemCount());
        languages.findViewById(R.id.btn_ocr_convert).performClick();
        Intent opened = awaitStarted(scanner);
        assertEquals(EztOfficeActivity.class.getName(), opened.getComponent().getClassName());
        File docx = new File(ScannerActivity.createOutputFile("x").getParentFile(), opened.getData().getLastPathSegment());
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
            assertEquals(1, doc.getParagraphs().size());
        }

        EztOfficeActivity office = Robolectric.buildActivity(EztOfficeActivity.class, opened).setup().get();
        EditorFragment editor = (EditorFragment) office.getSupportFragmentManager().getFragments().get(0);
        EditorViewModel vm = new ViewModelProvider(editor).get(EditorViewModel.class);
        for (int i = 0; i < 200 && vm.metaNow() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the editor could not open it", vm.metaNow());
    }

    @Test
    public void excelTabOpensTheServersWorkbook() throws Exception {
        ScanConvertServer server = startServer();
        try {
            ScannerActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class), 2);
            finishEditing(scanner, page("e"));
            Intent opened = awaitStarted(scanner);
            assertEquals(EztOfficeActivity.class.getName(), opened.getComponent().getClassName());
            File xlsx = new File(ScannerActivity.createOutputFile("x").getParentFile(), opened.getData().getLastPathSegment());
            try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(xlsx))) {
                assertEquals(1, book.getSheetAt(0).getDrawingPatriarch().getShapes().size());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void excelTabReportsTheServersErrorForANonImage() throws Exception {
        ScanConvertServer server = startServer();
        try {
            ScannerActivity scanner = openScanner(new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class), 2);
            File notImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
            Files.writeString(notImage.toPath(), "not a picture");
            finishEditing(scanner, Uri.fromFile(notImage));
            for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(scanner.isFinishing());
            assertNull(shadowOf(scanner).getNextStartedActivity());
            assertEquals(scanner.getString(R.string.something_error), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /** The Excel upload's handle, disposed once the upload is answered, ends the status polls: nothing is called back. */
    @Test
    public void disposedServerConversionCallsBackNoMore() throws Exception {
        ScanConvertServer server = startServer();
        try {
            ArrayList<String> heard = new ArrayList<>();
            ScanServerConvertApi.ConvertCallback callback = new ScanServerConvertApi.ConvertCallback() {
                @Override public void onSuccess(String downloadUrl) { heard.add(downloadUrl); }
                @Override public void onError(String message) { heard.add(message); }
            };
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            Disposable handle = ScanServerConvertApi.INSTANCE.convertImageToXls(new File(page("f").getPath()), callback);
            for (int i = 0; i < 200 && main.isIdle(); i++) Thread.sleep(50);
            main.runOneTask(); // the upload's answer: the status polls begin
            handle.dispose();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                main.idle();
            }
            assertEquals(new ArrayList<String>(), heard);
        } finally {
            server.stop();
        }
    }

    /** The colour of the placeholder icon {@code icon} shows. */
    private static int colour(ImageView icon) {
        return ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
    }

    /** Starts the converter stand-in, points the app's setting at it and takes the app's device token. */
    static ScanConvertServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared storage the FileProvider's external root names holds Download, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ScanConvertServer server = ScanConvertServer.start();
        app.getSharedPreferences("converter", Activity.MODE_PRIVATE).edit().putString("base_url", server.baseUrl()).commit();
        RetrofitClient.authorizeDeviceClient(app);
        return server;
    }

    /** The scanner as MainActivity or a caller starts it, on output tab {@code tab}. */
    static ScannerActivity openScanner(Intent intent, int tab) {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        ((com.google.android.material.tabs.TabLayout) scanner.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        return scanner;
    }

    /**
     * Picks {@code pages} in the gallery (the import button), then the page editor answers them as
     * edited ("result_pages"); gives the next screen the scanner started, if any.
     */
    static Intent finishEditing(ScannerActivity scanner, Uri... pages) {
        ShadowActivity shadow = shadowOf(scanner);
        ShadowActivity.IntentForResult editor = importPages(scanner, pages);
        ArrayList<Uri> edited = editor.intent.getParcelableArrayListExtra("extra_pages");
        shadow.receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("result_pages", edited));
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    /** Picks {@code pages} in the gallery (the import button); gives the page editor's start, which holds them all. */
    static ShadowActivity.IntentForResult importPages(ScannerActivity scanner, Uri... pages) {
        ShadowActivity shadow = shadowOf(scanner);
        Taps.tap(scanner.getWindow().getDecorView(), scanner.getString(R.string.scan_import));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        Intent picked = new Intent().setData(pages[0]);
        if (pages.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri("page", pages[0]);
            for (int i = 1; i < pages.length; i++) clip.addItem(new android.content.ClipData.Item(pages[i]));
            picked.setClipData(clip);
        }
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(pages.length, editor.intent.<Uri>getParcelableArrayListExtra("extra_pages").size());
        while (shadow.getNextStartedActivity() != null) {
            // The picker and the editor were started before; only what follows is of interest.
        }
        return editor;
    }

    /** Waits (up to 10 s) for the screen the scanner starts once its background work ends. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** A small page image in the cache, as the page editor writes them. */
    public static Uri page(String name) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return Uri.fromFile(png);
    }

    public static ArrayList<String> paths(Uri... pages) {
        ArrayList<String> out = new ArrayList<>();
        for (Uri p : pages) out.add(p.getPath());
        return out;
    }
}

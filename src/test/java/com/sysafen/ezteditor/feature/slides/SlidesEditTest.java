package com.sysafen.ezteditor.feature.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.synedor.documentreader.wordoffice.AppActivity;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The slides editor on a two-slide deck made with POI ("Hello team", "Quarter plan"), opened as a
 * home-list tap opens it: each edit made through the editor's own controls, then Save, and POI
 * reads the change back from the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SlidesEditTest {

    @Test
    public void quickBarNewSlideIsSavedAfterTheCurrent() throws Exception {
        File file = deck("new.pptx");
        SlidesFragment f = openForEdit(file);
        quickBar(f).getChildAt(5).performClick();
        until(() -> count(f) == 3, "a third slide");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals(3, saved.getSlides().size());
            assertEquals("Quarter plan", text(saved.getSlides().get(2)));
        }
    }

    @Test
    public void filmstripMenuDuplicatesSlide() throws Exception {
        File file = deck("dup.pptx");
        SlidesFragment f = openForEdit(file);
        thumbMenu(f, 0, R.string.sl_menu_dup_slide);
        until(() -> count(f) == 3, "a copy of slide 1");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals("Hello team", text(saved.getSlides().get(1)));
            assertEquals("Quarter plan", text(saved.getSlides().get(2)));
        }
    }

    @Test
    public void filmstripMenuDeletesSlide() throws Exception {
        File file = deck("del.pptx");
        SlidesFragment f = openForEdit(file);
        thumbMenu(f, 0, R.string.sl_menu_del_slide);
        until(() -> count(f) == 1, "one slide left");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals(1, saved.getSlides().size());
            assertEquals("Quarter plan", text(saved.getSlides().get(0)));
        }
    }

    @Test
    public void filmstripDragMovesSlide() throws Exception {
        File file = deck("move.pptx");
        SlidesFragment f = openForEdit(file);
        ((FilmstripView) f.requireView().findViewById(R.id.filmstrip)).getListener().onMoveSlide(0, 1);
        until(() -> vm(f).documentHasChanges(), "the move");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals("Quarter plan", text(saved.getSlides().get(0)));
            assertEquals("Hello team", text(saved.getSlides().get(1)));
        }
    }

    /** Text box from the quick bar, a tap on it selects it, a second tap opens its text, typing, a tap elsewhere. */
    @Test
    public void typedTextInNewTextBoxIsSaved() throws Exception {
        File file = deck("box.pptx");
        SlidesFragment f = openForEdit(file);
        quickBar(f).getChildAt(4).performClick();
        until(() -> vm(f).getSelection().getValue() != null, "the new box selected");
        ShapeSel box = vm(f).getSelection().getValue();
        tapShape(f, box);
        tapShape(f, box);
        SlideTextEditOverlay edit = f.requireView().findViewById(R.id.slides_text_edit);
        until(edit::isEditing, "the text editor");
        edit.setText("Launch day");
        tapDeck(f, 2f, 2f);
        until(() -> count(f) == 2 && vm(f).documentHasChanges() && !edit.isEditing(), "the text");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            XSLFTextShape shape = (XSLFTextShape) saved.getSlides().get(0).getShapes().get(1);
            assertEquals("Launch day", shape.getText());
        }
    }

    @Test
    public void boldOnSelectedTitleIsSaved() throws Exception {
        File file = deck("bold.pptx");
        SlidesFragment f = openForEdit(file);
        tapDeck(f, 100f, 70f);
        until(() -> vm(f).getSelection().getValue() != null, "the title selected");
        quickBar(f).getChildAt(0).performClick();
        until(() -> vm(f).getSelection().getValue().getInfo().getBold(), "bold");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            XSLFTextShape title = (XSLFTextShape) saved.getSlides().get(0).getShapes().get(0);
            assertTrue(title.getTextParagraphs().get(0).getTextRuns().get(0).isBold());
        }
    }

    /** Bold with nothing selected only says a text shape is needed; the deck stays unchanged. */
    @Test
    public void boldWithoutSelectionChangesNothing() throws Exception {
        SlidesFragment f = openForEdit(deck("nosel.pptx"));
        quickBar(f).getChildAt(0).performClick();
        idle();
        assertEquals(f.getString(R.string.sl_need_text), ShadowToast.getTextOfLatestToast());
        assertFalse(vm(f).documentHasChanges());
    }

    @Test
    public void speakerNotesAreSaved() throws Exception {
        File file = deck("notes.pptx");
        SlidesFragment f = openForEdit(file);
        quickBar(f).getChildAt(6).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null, "the notes sheet");
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) find(sheet.getWindow().getDecorView(), EditText.class)).setText("Greet everyone");
        clickText(sheet.getWindow().getDecorView(), f.getString(R.string.sl_done));
        until(() -> vm(f).documentHasChanges(), "the notes");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertTrue(saved.getSlides().get(0).getNotes().getTextParagraphs().toString().contains("Greet everyone"));
        }
    }

    @Test
    public void replaceAllFromFindBarIsSaved() throws Exception {
        File file = deck("find.pptx");
        SlidesFragment f = openForEdit(file);
        click(f, f.getString(com.sysafen.ezteditor.core.ui.R.string.search_document));
        View bar = f.requireView().findViewById(R.id.find_bar);
        clickText(bar, f.getString(com.sysafen.ezteditor.core.ui.R.string.find_replace_tab));
        ArrayList<View> fields = new ArrayList<>();
        collect(bar, EditText.class, fields);
        ((EditText) fields.get(0)).setText("plan");
        ((EditText) fields.get(1)).setText("roadmap");
        until(() -> vm(f).getFindState().getValue().getCount() == 1, "one match");
        clickText(bar, f.getString(com.sysafen.ezteditor.core.ui.R.string.replace_all));
        until(() -> vm(f).documentHasChanges(), "the replacement");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals("Quarter roadmap", text(saved.getSlides().get(1)));
        }
    }

    @Test
    public void undoTakesBackNewSlide() throws Exception {
        File file = deck("undo.pptx");
        SlidesFragment f = openForEdit(file);
        quickBar(f).getChildAt(5).performClick();
        until(() -> count(f) == 3, "a third slide");
        click(f, f.getString(R.string.sl_cd_undo));
        until(() -> count(f) == 2, "undo");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals(2, saved.getSlides().size());
        }
    }

    @Test
    public void ribbonRectangleIsSaved() throws Exception {
        File file = deck("rect.pptx");
        SlidesFragment f = openForEdit(file);
        ribbon(f, R.string.sl_rb_rect);
        until(() -> vm(f).getSelection().getValue() != null, "the new rectangle selected");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            XSLFShape rect = saved.getSlides().get(0).getShapes().get(1);
            assertEquals(org.apache.poi.sl.usermodel.ShapeType.RECT, ((org.apache.poi.xslf.usermodel.XSLFAutoShape) rect).getShapeType());
        }
    }

    @Test
    public void ribbonDuplicateShapeIsSaved() throws Exception {
        File file = deck("dupshape.pptx");
        SlidesFragment f = openForEdit(file);
        tapDeck(f, 100f, 70f);
        until(() -> vm(f).getSelection().getValue() != null, "the title selected");
        int title = vm(f).getSelection().getValue().getShapeId();
        ribbon(f, R.string.sl_rb_dup_shape);
        until(() -> vm(f).getSelection().getValue().getShapeId() != title, "the copy selected");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals("Hello team", ((XSLFTextShape) saved.getSlides().get(0).getShapes().get(1)).getText());
        }
    }

    /** Shape fill from the ribbon's palette (its red swatch) on the selected title. */
    @Test
    public void ribbonShapeFillIsSaved() throws Exception {
        File file = deck("fill.pptx");
        SlidesFragment f = openForEdit(file);
        tapDeck(f, 100f, 70f);
        until(() -> vm(f).getSelection().getValue() != null, "the title selected");
        ribbon(f, R.string.sl_rb_fill);
        swatch(9);
        until(() -> vm(f).getSelection().getValue().getInfo().getFillArgb() == 0xFFFF0000, "red fill");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            XSLFTextShape shape = (XSLFTextShape) saved.getSlides().get(0).getShapes().get(0);
            assertEquals(java.awt.Color.RED, shape.getFillColor());
        }
    }

    @Test
    public void ribbonSlideBackgroundIsSaved() throws Exception {
        File file = deck("bg.pptx");
        SlidesFragment f = openForEdit(file);
        ribbon(f, R.string.sl_rb_slide_bg);
        swatch(9);
        until(() -> vm(f).documentHasChanges(), "the background");
        save(f);
        try (XMLSlideShow saved = read(file)) {
            assertEquals(java.awt.Color.RED, saved.getSlides().get(0).getBackground().getFillColor());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The quick bar's ribbon toggle, then the ribbon row [label]. */
    static void ribbon(SlidesFragment f, int label) {
        quickBar(f).getChildAt(8).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), f.getString(label));
    }

    /** Taps swatch [index] of the open palette (9 is red). */
    static void swatch(int index) {
        View grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.GridLayout.class);
        ((ViewGroup) grid).getChildAt(index).performClick();
        idle();
    }

    /** A deck of two slides, each with a title text box near its top left, in the app's cache. */
    static File deck(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (XMLSlideShow ppt = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            ppt.setPageSize(new java.awt.Dimension(960, 540));
            for (String title : new String[] {"Hello team", "Quarter plan"}) {
                XSLFTextBox box = ppt.createSlide().createTextBox();
                box.setAnchor(new Rectangle2D.Double(40, 30, 600, 60));
                box.setText(title);
            }
            ppt.write(out);
        }
        return file;
    }

    /** The screen a home-list tap opens for [file] (FileOpenCallback's extras), loaded. */
    static SlidesFragment open(File file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AppActivity.class).putExtra("fileType", 2)
                .putExtra("fileName", file.getName()).putExtra("fileSize", file.length())
                .putExtra("filePath", file.getAbsolutePath());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        idle();
        SlidesFragment f = (SlidesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView strip = f.requireView().findViewById(R.id.filmstrip);
        until(() -> strip.getAdapter().getItemCount() > 1, "the deck");
        return f;
    }

    /** [open], then the top bar's mode button for edit mode. */
    static SlidesFragment openForEdit(File file) throws Exception {
        SlidesFragment f = open(file);
        click(f, f.getString(R.string.sl_cd_mode));
        until(() -> quickBar(f).isShown(), "edit mode");
        return f;
    }

    static SlidesViewModel vm(SlidesFragment f) {
        return new ViewModelProvider(f).get(SlidesViewModel.class);
    }

    static int count(SlidesFragment f) {
        return vm(f).metaNow().getCount();
    }

    static SlidesQuickBar quickBar(SlidesFragment f) {
        return f.requireView().findViewById(R.id.slides_quickbar);
    }

    /** The top bar's Save, then waits for the saved state. */
    static void save(SlidesFragment f) throws Exception {
        click(f, f.getString(com.sysafen.ezteditor.core.ui.R.string.save_document));
        until(() -> !vm(f).documentHasChanges(), "the save");
    }

    static XMLSlideShow read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new XMLSlideShow(in);
        }
    }

    static String text(XSLFSlide slide) {
        for (XSLFShape shape : slide.getShapes()) {
            if (shape instanceof XSLFTextShape) return ((XSLFTextShape) shape).getText();
        }
        return null;
    }

    /** Long-presses filmstrip thumb [index] and picks the menu row [label]. */
    static void thumbMenu(SlidesFragment f, int index, int label) throws Exception {
        RecyclerView strip = f.requireView().findViewById(R.id.filmstrip);
        until(() -> strip.findViewHolderForAdapterPosition(index) != null, "thumb " + index);
        View card = strip.findViewHolderForAdapterPosition(index).itemView;
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10f, 10f, 0));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), f.getString(label));
    }

    /** A tap on the first slide of the deck at ([x], [y]) slide px. */
    static void tapDeck(SlidesFragment f, float x, float y) {
        SlideDeckView deck = f.requireView().findViewById(R.id.slides_deck);
        android.graphics.RectF at = new android.graphics.RectF();
        deck.viewRectOf(0, new float[] {x, y, 0f, 0f}, at);
        long t = SystemClock.uptimeMillis();
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.left, at.top, 0));
        deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.left, at.top, 0));
        idle();
    }

    static void tapShape(SlidesFragment f, ShapeSel sel) throws Exception {
        tapDeck(f, sel.getRect()[0] + sel.getRect()[2] / 2f, sel.getRect()[1] + sel.getRect()[3] / 2f);
        Thread.sleep(200);
        idle();
    }

    /** Clicks the view of [f] whose content description is [description]. */
    static void click(SlidesFragment f, String description) {
        ArrayList<View> found = new ArrayList<>();
        f.requireView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("no view described " + description, found.isEmpty());
        found.get(0).performClick();
        idle();
    }

    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((android.widget.TextView) v).getText()));
        assertFalse("no view reads " + text, found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static View find(View root, Class<?> type) {
        ArrayList<View> out = new ArrayList<>();
        collect(root, type, out);
        return out.isEmpty() ? null : out.get(0);
    }

    static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on until [ok] holds (the engine works on its own thread), at most 10 s. */
    static void until(BooleanSupplier ok, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (ok.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what);
    }
}

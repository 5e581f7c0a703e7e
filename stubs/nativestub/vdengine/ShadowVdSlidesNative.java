// Stand-in for the presentation part of libvdengine behind
// com.sysafen.ezteditor.core.engine.VdSlidesNative, which cannot be had: under Robolectric this
// shadow gives its natives Java bodies. A deck is held by Apache POI (XSLF, see PptxDeck): .pptx
// opens and a new deck is made; .ppt is read through HSLF into a lossy deck (PptxConvert); .odp is
// read and written by odfdom with its slides' text boxes and notes (OdpConvert). Edits decode
// SlideOpBatch (SlideOps); undo and redo step through saved snapshots; slides are drawn plainly
// (SlideRender); PPTX and PDF are written. Registered with the package instrumented
// (robolectric.properties).
package nativestub.vdengine;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Java bodies for VdSlidesNative over POI decks. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdSlidesNative", isInAndroidSdk = false)
public class ShadowVdSlidesNative {
    private static final int[] NO_CHANGE = {0, 0, -1, -1};

    /** The last failure's message; the app reads it on another thread than the one that failed. */
    private static volatile String lastError = "";

    @Implementation
    protected static String lastError() {
        return lastError;
    }

    private static long fail(String why) {
        lastError = why;
        return 0;
    }

    @Implementation
    protected static long createEmpty() {
        return PptxDeck.register(PptxDeck.createEmpty());
    }

    @Implementation
    protected static long openPptx(byte[] data) {
        String[] error = new String[1];
        PptxDeck deck = PptxDeck.open(data, error);
        return deck == null ? fail(error[0]) : PptxDeck.register(deck);
    }

    @Implementation
    protected static long openPpt(byte[] data) {
        try {
            return PptxDeck.register(PptxConvert.openPpt(data));
        } catch (Exception e) {
            return fail("Not a readable PowerPoint 97-2003 (.ppt) file: " + e.getMessage());
        }
    }

    @Implementation
    protected static long openOdp(byte[] data) {
        try {
            return PptxDeck.register(OdpConvert.read(data));
        } catch (Exception e) {
            return fail("Not a readable OpenDocument presentation (.odp): " + e.getMessage());
        }
    }

    @Implementation
    protected static void destroy(long doc) {
        PptxDeck.destroy(doc);
    }

    @Implementation
    protected static String meta(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? "" : deck.meta();
    }

    @Implementation
    protected static String shapeInfo(long doc, int slide, int shape) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? "" : deck.shapeInfo(slide, shape);
    }

    @Implementation
    protected static String shapeText(long doc, int slide, int shape) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? "" : deck.shapeText(slide, shape);
    }

    @Implementation
    protected static String notes(long doc, int slide) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? "" : deck.notes(slide);
    }

    @Implementation
    protected static String[] documentFontNames(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? new String[0] : deck.fontNames();
    }

    @Implementation
    protected static int hitShape(long doc, int slide, float xEmu, float yEmu) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? -1 : deck.hitShape(slide, xEmu / PptxDeck.EMU_PER_PT, yEmu / PptxDeck.EMU_PER_PT);
    }

    @Implementation
    protected static float[] shapeRect(long doc, int slide, int shape) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? null : deck.shapeRect(slide, shape);
    }

    @Implementation
    protected static int[] applyOps(long doc, byte[] ops) {
        PptxDeck deck = PptxDeck.of(doc);
        if (deck == null) return NO_CHANGE.clone();
        try {
            return deck.apply(ops);
        } catch (Exception e) {
            lastError = "The edit could not be applied: " + e;
            return NO_CHANGE.clone();
        }
    }

    @Implementation
    protected static int[] undo(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        try {
            return deck == null ? NO_CHANGE.clone() : deck.undo();
        } catch (Exception e) {
            lastError = "Undo failed: " + e;
            return NO_CHANGE.clone();
        }
    }

    @Implementation
    protected static int[] redo(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        try {
            return deck == null ? NO_CHANGE.clone() : deck.redo();
        } catch (Exception e) {
            lastError = "Redo failed: " + e;
            return NO_CHANGE.clone();
        }
    }

    @Implementation
    protected static void breakUndoGroup(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        if (deck != null) deck.breakUndoGroup();
    }

    /** Text is drawn with the platform's default faces, so new fonts change nothing. */
    @Implementation
    protected static void fontsChanged(long doc) {
    }

    @Implementation
    protected static void renderTile(long doc, int slide, float scale, float x, float y, float width, float height, Bitmap bitmap) {
        PptxDeck deck = PptxDeck.of(doc);
        if (deck != null) SlideRender.draw(deck, slide, -1, scale, x, y, bitmap);
    }

    @Implementation
    protected static void renderThumb(long doc, int slide, Bitmap bitmap) {
        PptxDeck deck = PptxDeck.of(doc);
        if (deck != null) SlideRender.thumb(deck, slide, bitmap);
    }

    @Implementation
    protected static void renderShape(long doc, int slide, int shape, float scale, float x, float y, float width, float height, Bitmap bitmap) {
        PptxDeck deck = PptxDeck.of(doc);
        if (deck != null) SlideRender.draw(deck, slide, shape, scale, x, y, bitmap);
    }

    @Implementation
    protected static byte[] searchSnapshot(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        return deck == null ? new byte[0] : deck.searchSnapshot();
    }

    @Implementation
    protected static byte[] exportPptx(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        try {
            return deck == null ? new byte[0] : deck.save();
        } catch (Exception e) {
            lastError = "The presentation could not be written: " + e;
            return new byte[0];
        }
    }

    @Implementation
    protected static byte[] exportOdp(long doc) {
        PptxDeck deck = PptxDeck.of(doc);
        try {
            return deck == null ? new byte[0] : OdpConvert.write(deck);
        } catch (Exception e) {
            lastError = "The OpenDocument presentation could not be written: " + e;
            return new byte[0];
        }
    }

    @Implementation
    protected static byte[] exportPdf(long doc) {
        return exportPdfOptions(doc, null, false);
    }

    /** PDF of [slides] (all when null); embedded objects have no preview to substitute here. */
    @Implementation
    protected static byte[] exportPdfOptions(long doc, int[] slides, boolean substituteOle) {
        PptxDeck deck = PptxDeck.of(doc);
        try {
            return deck == null ? new byte[0] : SlideRender.pdf(deck, slides);
        } catch (Exception e) {
            lastError = "The PDF could not be written: " + e;
            return new byte[0];
        }
    }
}

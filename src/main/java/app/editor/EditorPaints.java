/*
 * Builds and holds the Paint objects the text editor draws with, colored from the app's chrome
 * resources with fixed fallbacks, and styles the shared textPaint for each run or block before
 * drawing. Typefaces come from bundled assets, font files or platform families through
 * resolveTypeface, which consults FontRegistry and then the fallback asset from FontPackStore, and
 * stores loads in typefaceCache. All the text-styling methods mutate the single textPaint, so a
 * caller styles it right before measuring or drawing.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.pdf.render.ReaderGestureHandler;
import com.synedor.documentreader.wordoffice.R;
import yk.FontEntry;
import yk.FontRegistry;
import fonts.FontPackStore;
import logging.Logger2;
import blocks.GlyphRun;
import blocks.TextBlock;
import model.TextStyle;
import hashing.HashCombiner;

import java.util.HashMap;
import java.util.Objects;

/** Owns the editor's paint objects and typeface cache. */
public final class EditorPaints {

    // -- typeface cache and host view --
    public final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Supplies the Context for resources and assets, and the display metrics used by density().
     */
    public final ReaderGestureHandler view;

    // -- editor typography --
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint contrastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The three bitmap paints differ only in filtering: the first two draw without bitmap
     * filtering, and filterBitmapPaint smooths scaled bitmaps.
     */
    public final Paint nearestBitmapPaint = new Paint(0);
    public final Paint plainBitmapPaint = new Paint(0);
    public final Paint filterBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint surfacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hairlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strongHairlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in the constructor and not left null: a failed asset load falls back to the platform
     * sans-serif face.
     */
    public Typeface sansTypeface;
    /**
     * Falls back to sansTypeface when the Noto asset cannot be loaded.
     */
    public Typeface unicodeTypeface;

    public EditorPaints(ReaderGestureHandler view) {
        Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.view = view;
        float d = density();

        nearestBitmapPaint.setFilterBitmap(false);
        plainBitmapPaint.setFilterBitmap(false);
        filterBitmapPaint.setFilterBitmap(true);
        scrimPaint.setColor(Color.argb(224, 239, 239, 239));
        shadowPaint.setFilterBitmap(true);
        // Shadow bitmaps draw at alpha 31 of 255, about 12 percent opacity.
        shadowPaint.setAlpha(31);

        int defaultAccent = Color.rgb(25, 118, 210);
        int defaultSurfaceAlt = Color.rgb(34, 36, 40);
        int defaultOutline = Color.rgb(96, 98, 104);
        // Stays at this translucent white unless every resource lookup in the try block succeeds.
        int outlineStrong = Color.argb(110, 255, 255, 255);
        int defaultHighlight = Color.argb(70, 33, 150, 243);
        int accent;
        int surface;
        int surfaceAlt;
        int foreground;
        int outline;
        int highlight;
        // Any missing color or dimension throws NotFoundException and sends all colors to the
        // fallbacks below, including those already read; lookups whose result is discarded can
        // trigger this too.
        try {
            Context c = view.getContext();
            accent = c.getResources().getColor(R.color.chrome_selection);
            c.getResources().getColor(R.color.chrome_on_accent);
            c.getResources().getColor(R.color.chrome_canvas);
            surface = c.getResources().getColor(R.color.chrome_surface_1);
            surfaceAlt = c.getResources().getColor(R.color.chrome_surface_3);
            c.getResources().getColor(R.color.chrome_surface_3);
            foreground = c.getResources().getColor(R.color.chrome_text);
            c.getResources().getColor(R.color.chrome_text_2);
            outline = c.getResources().getColor(R.color.chrome_hairline);
            int hairlineStrong = c.getResources().getColor(R.color.chrome_hairline_strong);
            c.getResources().getColor(R.color.chrome_danger);
            highlight = c.getResources().getColor(R.color.chrome_selection_fill);
            c.getResources().getColor(R.color.chrome_scrim);
            Resources r = c.getResources();
            r.getDimensionPixelSize(R.dimen.chrome_touch_target);
            r.getDimensionPixelSize(R.dimen.chrome_toolbar_height);
            r.getDimensionPixelSize(R.dimen.chrome_radius_panel);
            r.getDimensionPixelSize(R.dimen.chrome_radius_control);
            r.getDimensionPixelSize(R.dimen.chrome_radius_segment);
            r.getDimensionPixelSize(R.dimen.chrome_swatch_size);
            r.getDimensionPixelSize(R.dimen.chrome_swatch_spacing);
            outlineStrong = hairlineStrong;
        } catch (Resources.NotFoundException ignored) {
            outline = defaultOutline;
            accent = defaultAccent;
            surfaceAlt = defaultSurfaceAlt;
            highlight = defaultHighlight;
            // Labels and the surface become white in the fallback case.
            foreground = Color.WHITE;
            surface = Color.WHITE;
        }

        textPaint.setColor(Color.rgb(20, 20, 20));
        textPaint.setSubpixelText(true);
        // Guarded because createFromAsset throws a RuntimeException when the asset is missing or
        // unreadable.
        try {
            sansTypeface = Typeface.createFromAsset(
                    view.getContext().getAssets(), "fonts/arimo-r.ttf");
        } catch (RuntimeException e) {
            Logger2.log("editor font load failed: "
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        if (sansTypeface == null) sansTypeface = Typeface.SANS_SERIF;
        try {
            unicodeTypeface = Typeface.createFromAsset(
                    view.getContext().getAssets(), "fonts/NotoSans-Regular.ttf");
        } catch (RuntimeException e) {
            Logger2.log("editor unicode font load failed: "
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        if (unicodeTypeface == null) unicodeTypeface = sansTypeface;
        textPaint.setTypeface(sansTypeface);

        hintPaint.setColor(Color.rgb(80, 80, 80));
        hintPaint.setTextSize(12f * d);
        // Dashed outline stroke.
        dashPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are in pixels, so multiplying by density keeps them a constant size in dp;
        // the dash pattern is 10 dp on and 7 dp off.
        dashPaint.setStrokeWidth(0.67f * d);
        dashPaint.setColor(Color.argb(180, 130, 130, 130));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10f * d, 7f * d}, 0));

        selectionStrokePaint.setStyle(Paint.Style.STROKE);
        selectionStrokePaint.setStrokeWidth(d * 1.33f);
        selectionStrokePaint.setColor(accent);
        selectionGlowPaint.setStyle(Paint.Style.FILL);
        // The glow uses the accent's RGB at alpha 42 of 255, a faint fill behind the selection.
        selectionGlowPaint.setColor(Color.argb(42, Color.red(accent),
                Color.green(accent), Color.blue(accent)));
        accentFillPaint.setStyle(Paint.Style.FILL);
        accentFillPaint.setColor(accent);
        accentStrokePaint.setStyle(Paint.Style.STROKE);
        // Never thinner than one pixel on low-density screens.
        accentStrokePaint.setStrokeWidth(Math.max(1f, d * 1.33f));
        accentStrokePaint.setColor(accent);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(accent);
        contrastPaint.setStyle(Paint.Style.FILL);
        // Perceived brightness with the 0.299/0.587/0.114 weights. Example: a surface of rgb(34,
        // 36, 40) gives about 35.9, which is below 96, so contrastPaint becomes opaque white (-1),
        // while a light surface such as the white fallback keeps its own color.
        float luma = Color.red(surface) * 0.299f + Color.green(surface) * 0.587f
                + Color.blue(surface) * 0.114f;
        contrastPaint.setColor((int) luma < 96 ? -1 : surface);
        surfacePaint.setStyle(Paint.Style.FILL);
        surfacePaint.setColor(surfaceAlt);
        hairlinePaint.setStyle(Paint.Style.STROKE);
        hairlinePaint.setStrokeWidth(d);
        hairlinePaint.setColor(outline);
        strongHairlinePaint.setStyle(Paint.Style.STROKE);
        strongHairlinePaint.setStrokeWidth(d);
        strongHairlinePaint.setColor(outlineStrong);
        labelPaint.setColor(foreground);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(false);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(highlight);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(accent);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Two pixels or one dp, whichever is wider.
        outlinePaint.setStrokeWidth(Math.max(2f, d));
        outlinePaint.setColor(accent);
        shadowFillPaint.setStyle(Paint.Style.FILL);
        shadowFillPaint.setColor(Color.argb(52, 0, 0, 0));
    }

    /**
     * Returns the end of the range starting at cursor whose fallback font asset stays
     * the same, and always at least one char past cursor.
     */
    public static int nextGraphemeBoundary(int cursor, int limit, String text) {
        // Example: on "ab" with cursor 0 and limit 9, the range clamps to 0..2. If the asset found
        // from index 1 matches the one found from 0, the loop runs to 2 and returns 2; otherwise
        // it stops at 1. When the clamped range is empty, the clamped cursor is returned without
        // advancing.
        int len = text.length();
        int pos = Math.max(0, Math.min(cursor, len));
        int end = Math.max(pos, Math.min(limit, len));
        if (pos >= end) return pos;
        String firstCluster = FontPackStore.fontAssetFor(text, pos, end);
        int next = pos;
        while (next < end) {
            String cluster = FontPackStore.fontAssetFor(text, next, end);
            if (next > pos && !Objects.equals(cluster, firstCluster)) break;
            // Steps by whole code points, so a surrogate pair is never split between ranges.
            next += Character.charCount(Character.codePointAt(text, next));
        }
        return Math.max(next, pos + 1);
    }

    /** Apply a run's typography to the shared text paint; the size is clamped to 8..96 dp. */
    public final void applyRunStyle(GlyphRun r, float scale, String context, int runStart, int runEnd) {
        // Example: at density 2, fontSize 3 at scale 1 gives 3, which is raised to the 8 dp floor
        // of 16 px; the ceiling is 96 dp, or 192 px.
        float d = density();
        float size = r.fontSize * scale;
        size = Math.max(8f * d, Math.min(96f * d, size));
        textPaint.setTextSize(size);
        textPaint.setColor(r.color);
        textPaint.setTypeface(resolveTypeface(r.fontFamily, runStart, runEnd, context));
        // Flag bits: 1 fakes bold, 2 slants with a -0.25 skew in place of an italic face, 4
        // underlines, and 8 strikes through. Each call resets all four.
        textPaint.setFakeBoldText((r.flags & 1) != 0);
        textPaint.setTextSkewX((r.flags & 2) != 0 ? -0.25f : 0f);
        textPaint.setUnderlineText((r.flags & 4) != 0);
        textPaint.setStrikeThruText((r.flags & 8) != 0);
    }

    public final float density() {
        // Pixels per dp, read fresh on each call from the host view's display metrics.
        return view.getResources().getDisplayMetrics().density;
    }

    /** Reset the text paint to the default editing typography. */
    public final void applyDefaultTextStyle(View view) {
        int color = Color.rgb(20, 20, 20);
        textPaint.setColor(color);
        // The parameter shadows the host view field. A 1080 px wide view gives 30.24, while narrow
        // views, zero-width views and a null view get 15.
        textPaint.setTextSize(view != null
                ? Math.max(15f, view.getWidth() * 0.028f)
                : 15f);
        textPaint.setTypeface(sansTypeface);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSkewX(0f);
        textPaint.setUnderlineText(false);
        textPaint.setStrikeThruText(false);
    }

    public final void applyBlockStyle(TextBlock b, float scale) {
        // A null block or null text styles the empty range 0..0; the callee then returns early
        // when the block is null.
        applyBlockTextStyle(b, scale, b != null ? b.text : null, 0, b == null || b.text == null ? 0 : b.text.length());
    }

    /** Apply one block's typography for the given text range. */
    public final void applyBlockTextStyle(TextBlock b, float scale,
                                          String context, int start, int end) {
        // Returns without changing textPaint, so the paint keeps whatever styling the previous
        // call left.
        if (b == null || b.style == null) return;
        TextStyle style = b.style;
        float d = density();
        float size = style.fontSize * scale;
        size = Math.max(8f * d, Math.min(96f * d, size));
        textPaint.setTextSize(size);
        textPaint.setColor(style.color);
        textPaint.setTypeface(resolveTypeface(style.fontId, start, end, context));
        // Bold, italic, underline and strike come from boolean style fields here, not from flag
        // bits as in applyRunStyle.
        textPaint.setFakeBoldText(style.bold);
        textPaint.setTextSkewX(style.italic ? -0.25f : 0f);
        textPaint.setUnderlineText(style.underline);
        textPaint.setStrikeThruText(style.strikethrough);
    }

    /** Load + memoize a bundled font; falls back to the unicode or sans face on failure. */
    public final Typeface loadTypeface(String assetPath) {
        // Keyed by asset path. Fallbacks are stored too, so a failing asset is logged and
        // attempted only once per instance.
        Typeface cached = typefaceCache.get(assetPath);
        if (cached != null) return cached;
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
        } catch (RuntimeException e) {
            Logger2.log(HashCombiner.startBuilder("editor preview font load failed: ", assetPath, ": ")
                    .append(e.getClass().getSimpleName())
                    .append(": ").append(e.getMessage()).toString());
        }
        // A failed Noto load maps to the constructor's unicode face, which may itself already be
        // the sans fallback.
        if (tf == null && "fonts/NotoSans-Regular.ttf".equals(assetPath)) {
            tf = unicodeTypeface;
        }
        if (tf == null) tf = unicodeTypeface != null ? unicodeTypeface : sansTypeface;
        if (tf == null) tf = Typeface.SANS_SERIF;
        typefaceCache.put(assetPath, tf);
        return tf;
    }

    /**
     * Resolve the typeface for a font family id: a mapped asset or file first, then
     * the fallback font for the text range, then a generic family. The result has
     * normal style; bold and italic are applied on the paint.
     */
    public final Typeface resolveTypeface(int family, int start, int end, CharSequence context) {
        // Codes outside 0..63 are treated as 0, both for the registry lookup and for the generic
        // family chosen below.
        int fam = (family >= 0 && family <= 63)
                ? family : 0;
        String asset = null;
        // Only the first registry entry with a matching code is used; the second loop stops on
        // that same entry and reads its file path.
        for (FontEntry e : FontRegistry.entries) {
            if (e.code == fam) { asset = e.assetPath; break; }
        }
        Typeface tf = null;
        if (asset == null) {
            String filePath = null;
            for (FontEntry e : FontRegistry.entries) {
                if (e.code == fam) { filePath = e.filePath; break; }
            }
            if (filePath != null) {
                // The file: prefix keeps file-backed faces apart from asset paths in the shared
                // cache. Failed file loads are not cached, so they are retried on every call.
                String key = "file:" + filePath;
                tf = typefaceCache.get(key);
                if (tf == null) {
                    try {
                        tf = Typeface.createFromFile(filePath);
                        if (tf != null) typefaceCache.put(key, tf);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        } else {
            tf = loadTypeface(asset);
        }
        if (tf == null) {
            // With no registered font, the fallback asset is chosen for the characters in
            // start..end of the context.
            String cluster = FontPackStore.fontAssetFor(context, start, end);
            if (cluster != null) {
                tf = loadTypeface(cluster);
            } else {
                // Built-in generic families.
                int f = (family >= 0 && family <= 63)
                        ? family : 0;
                // Example: family 1 gives SERIF, 2 gives MONOSPACE, and 0 or an out-of-range code
                // gives the loaded sans face.
                switch (f) {
                    case 1:
                        tf = Typeface.SERIF;
                        break;
                    case 2:
                        tf = Typeface.MONOSPACE;
                        break;
                    default:
                        tf = sansTypeface != null ? sansTypeface : Typeface.SANS_SERIF;
                        break;
                }
            }
        }
        return Typeface.create(tf, Typeface.NORMAL);
    }

}

package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.synedor.documentreader.wordoffice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small drawing and file helpers shared by the reader overlays, the ink and markup tools, the
 * "set as default" dialog and the photo editor's page loader.
 */
public final class DrawUtils {
    /** How many users hold each engine (see {@link #retain}); guarded by the map itself. */
    private static final Map<Integer, Integer> HOLDERS = new HashMap<>();

    /** Longest side, in pixels, that {@link #detectCorners} works at. */
    private static final int DETECT_SIZE = 256;

    private DrawUtils() {
    }

    /**
     * Applies {@code mode} as AppCompat's default night mode (1 light, 2 dark, -1 follow the
     * system); AppCompat re-applies it to every live activity.
     */
    public static void applyMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * Registers one more user of engine {@code kind} (2 is the page corner detector). The photo
     * editor's view model retains it on its first detection and releases it when cleared.
     */
    public static void retain(int kind) {
        synchronized (HOLDERS) {
            Integer count = HOLDERS.get(kind);
            HOLDERS.put(kind, count == null ? 1 : count + 1);
        }
    }

    /** Drops one user of engine {@code kind}; the count never goes below zero. */
    public static void release(int kind) {
        synchronized (HOLDERS) {
            Integer count = HOLDERS.get(kind);
            if (count == null || count <= 1) {
                HOLDERS.remove(kind);
            } else {
                HOLDERS.put(kind, count - 1);
            }
        }
    }

    /**
     * The four corners of the document in {@code bitmap}, as 8 ints of x,y pairs in bitmap pixels
     * running top-left, top-right, bottom-right, bottom-left; or {@code {-1}} when no page stands
     * out from its background.
     *
     * The page is taken as the bright part of the picture: the bitmap is scaled down, split into
     * light and dark by Otsu's threshold, and the extreme light pixels along the two diagonals
     * give the corners. A light part under a tenth of the picture counts as no page.
     */
    public static int[] detectCorners(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) return new int[]{-1};
        float factor = Math.min(1f, (float) DETECT_SIZE / Math.max(width, height));
        int w = Math.max(1, Math.round(width * factor));
        int h = Math.max(1, Math.round(height * factor));
        Bitmap small = factor < 1f ? Bitmap.createScaledBitmap(bitmap, w, h, true) : bitmap;
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != bitmap) small.recycle();

        int[] gray = new int[pixels.length];
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int y = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            gray[i] = y;
            histogram[y]++;
        }
        int threshold = otsuThreshold(histogram, pixels.length);

        // tl minimises x+y, br maximises it; tr maximises x-y, bl minimises it.
        int tl = -1, tr = -1, br = -1, bl = -1;
        int bright = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if (gray[i] <= threshold) continue;
                bright++;
                if (tl < 0 || x + y < tl % w + tl / w) tl = i;
                if (br < 0 || x + y > br % w + br / w) br = i;
                if (tr < 0 || x - y > tr % w - tr / w) tr = i;
                if (bl < 0 || x - y < bl % w - bl / w) bl = i;
            }
        }
        if (bright * 10 < pixels.length) return new int[]{-1};
        int[] order = {tl, tr, br, bl};
        int[] corners = new int[8];
        for (int k = 0; k < 4; k++) {
            corners[2 * k] = Math.min(width - 1, Math.round((order[k] % w) / factor));
            corners[2 * k + 1] = Math.min(height - 1, Math.round((order[k] / w) / factor));
        }
        return corners;
    }

    /** Otsu's threshold: the gray level that best splits the histogram into two classes. */
    private static int otsuThreshold(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) sum += (long) i * histogram[i];
        long sumBack = 0;
        int weightBack = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            if (weightBack == 0) continue;
            int weightFore = total - weightBack;
            if (weightFore == 0) break;
            sumBack += (long) t * histogram[t];
            double meanBack = (double) sumBack / weightBack;
            double meanFore = (double) (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * The path of asset {@code name} copied into the app's files folder (served by the app's
     * FileProvider), copying it on first use. When the asset can't be read the path is still
     * returned and the file may be missing: callers create an empty one then.
     */
    public static String getAssetPath(Activity activity, String name) {
        File file = new File(activity.getFilesDir(), name);
        if (!file.exists() || file.length() == 0) {
            AssetManager assets = activity.getAssets();
            try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (IOException e) {
                file.delete();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Adds {@code point} (copied) to a gesture's points unless it lies within {@code minDistance}
     * of the last one kept, so jitter under the touch slop adds no points. The first point of a
     * gesture is always kept. A null point is ignored.
     */
    public static void appendPoint(List<PointF> points, PointF point, float minDistance) {
        if (point == null) return;
        if (!points.isEmpty()) {
            PointF last = points.get(points.size() - 1);
            if (Math.hypot(point.x - last.x, point.y - last.y) < minDistance) return;
        }
        points.add(new PointF(point.x, point.y));
    }

    /** The color of the frame drawn around a selected annotation or form field. */
    public static int borderColor(Context context) {
        return ContextCompat.getColor(context, R.color.chrome_selection);
    }

    /**
     * Draws a round resize handle centred in each of {@code rects} (null entries are skipped): a
     * filled dot in the selection color with a white ring, sized to the rectangle but at most
     * 6 dp across.
     */
    public static void drawHandles(Canvas canvas, Paint paint, Context context, RectF[] rects, float density) {
        if (rects == null) return;
        int color = borderColor(context);
        for (RectF rect : rects) {
            if (rect == null) continue;
            float radius = Math.min(Math.min(rect.width(), rect.height()) / 2f, 6f * density);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
        }
    }

    /**
     * Draws a context menu of buttons, one per rectangle: a rounded card, the icon in its upper
     * half and the label under it. {@code danger} marks destructive buttons (drawn in the danger
     * color); {@code enabled}, when given, greys out the buttons set false in it.
     */
    public static void drawMenu(Canvas canvas, Paint paint, Context context, RectF[] rects, String[] labels,
                                int[] icons, boolean[] danger, boolean[] enabled, float density) {
        if (rects == null) return;
        int textColor = ContextCompat.getColor(context, R.color.chrome_text);
        int dangerColor = ContextCompat.getColor(context, R.color.chrome_danger);
        int disabledColor = ContextCompat.getColor(context, R.color.chrome_hairline);
        for (int i = 0; i < rects.length; i++) {
            RectF rect = rects[i];
            if (rect == null || rect.isEmpty()) continue;
            boolean on = enabled == null || i >= enabled.length || enabled[i];
            boolean red = danger != null && i < danger.length && danger[i];
            int color = !on ? disabledColor : red ? dangerColor : textColor;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, R.color.chrome_surface_1));
            canvas.drawRoundRect(rect, 6f * density, 6f * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(ContextCompat.getColor(context, R.color.chrome_hairline));
            canvas.drawRoundRect(rect, 6f * density, 6f * density, paint);

            if (icons != null && i < icons.length) {
                Drawable icon = ContextCompat.getDrawable(context, icons[i]);
                if (icon != null) {
                    int size = Math.round(Math.min(rect.width(), rect.height() / 2f) * 0.8f);
                    int left = Math.round(rect.centerX() - size / 2f);
                    int top = Math.round(rect.top + rect.height() / 4f - size / 2f);
                    icon = icon.mutate();
                    icon.setTint(color);
                    icon.setBounds(left, top, left + size, top + size);
                    icon.draw(canvas);
                }
            }
            if (labels != null && i < labels.length && labels[i] != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                paint.setTextSize(11f * density);
                paint.setTextAlign(Paint.Align.CENTER);
                float baseline = rect.top + rect.height() * 0.75f - (paint.ascent() + paint.descent()) / 2f;
                canvas.drawText(labels[i], rect.centerX(), baseline, paint);
            }
        }
    }
}

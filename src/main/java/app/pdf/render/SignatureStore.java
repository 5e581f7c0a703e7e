/*
 * Loads signature images from content URIs, scaled into a bitmap sized from an annotation's
 * bounds, and stores saved signatures as PNG files in a folder under the app's files directory.
 * loadScaled reads only the image dimensions first, picks a power-of-two sample size, decodes the
 * image, then letterboxes it with scaleToFit. saveSignature writes a PNG and then trims the folder
 * using listSignatureFiles, whose sort order decides which files are kept. The folder name is the
 * shared static AnnotationUtils.SIGNATURE_PREFS_NAME, so changing it moves both listing and
 * saving.
 */
package app.pdf.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class SignatureStore {
    public static final RectF DEFAULT_BOUNDS = new RectF(0f, 0f, 160f, 54f);
    public final Context context;

    public SignatureStore(Context context) {
        this.context = context;
    }

    /**
     * The target is three times the bounds, with a floor of 320x120. Null bounds give 480x162,
     * while 50x20 bounds give 150x60, which is raised to 320x120.
     */
    public static Point computeTargetSize(RectF bounds) {
        RectF source = bounds == null ? DEFAULT_BOUNDS : bounds;
        int width = Math.max(320, Math.round(source.width() * 3f));
        int height = Math.max(120, Math.round(source.height() * 3f));
        return new Point(width, height);
    }

    /**
     * Draws source centred and scaled uniformly inside target, leaving transparent margins, then
     * recycles source, so callers must not use it afterwards. Example: 1000x200 into 480x162 gives
     * scale min(0.48, 0.81) = 0.48, drawn as 480x96 with its top at 33.
     */
    public static Bitmap scaleToFit(Bitmap source, Point target) {
        Bitmap scaled = Bitmap.createBitmap(target.x, target.y, Bitmap.Config.ARGB_8888);
        float scale = Math.min(target.x / (float) source.getWidth(), target.y / (float) source.getHeight());
        float drawWidth = source.getWidth() * scale;
        float drawHeight = source.getHeight() * scale;
        RectF dst = new RectF(
                (target.x - drawWidth) / 2f,
                (target.y - drawHeight) / 2f,
                (target.x + drawWidth) / 2f,
                (target.y + drawHeight) / 2f);
        new Canvas(scaled).drawBitmap(source, null, dst,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (source != scaled) {
            source.recycle();
        }
        return scaled;
    }

    public final Bitmap loadScaled(Uri uri, RectF bounds) throws IOException {
        Point target = computeTargetSize(bounds);
        Point source = readImageSize(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // Doubles the sample size until the integer-divided size is at most twice the target on
        // both axes. A 4000x3000 source against 480x162 goes 1, 2, 4, 8, 16, because 3000/8 = 375
        // still exceeds 324.
        while (source.x / opts.inSampleSize > target.x * 2 || source.y / opts.inSampleSize > target.y * 2) {
            opts.inSampleSize *= 2;
        }
        // The URI is opened a second time because the bounds pass closed its own stream.
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IllegalArgumentException("Could not open image");
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input, null, opts);
        } finally {
            input.close();
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Unsupported image");
        }
        return scaleToFit(bitmap, target);
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. A non-positive width or
     * height means the stream held no decodable image.
     */
    public final Point readImageSize(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IllegalArgumentException("Could not open image");
        }
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            input.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Unsupported image");
        }
        return new Point(bounds.outWidth, bounds.outHeight);
    }

    /**
     * Creates the folder if it is missing and returns an empty array if listing fails. Otherwise
     * it returns only regular files whose names end in .png, in any letter case, ordered by
     * FileDateNameComparator.
     */
    public final File[] listSignatureFiles() {
        File directory = new File(context.getFilesDir(), AnnotationUtils.SIGNATURE_PREFS_NAME);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return new File[0];
        }
        ArrayList<File> pngs = new ArrayList<>(children.length);
        for (File child : children) {
            if (child.isFile() && child.getName().toLowerCase().endsWith(".png")) {
                pngs.add(child);
            }
        }
        File[] result = pngs.toArray(new File[0]);
        Arrays.sort(result, new FileDateNameComparator());
        return result;
    }

    public final void saveSignature(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        FileOutputStream output = null;
        try {
            File directory = new File(context.getFilesDir(), AnnotationUtils.SIGNATURE_PREFS_NAME);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The name embeds System.currentTimeMillis, so files from separate saves differ by
            // save time.
            File file = new File(directory, "signature-" + System.currentTimeMillis() + ".png");
            output = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            // keep only the first five files in sorted order
            File[] files = listSignatureFiles();
            // The file just written is part of this listing, so whether it survives depends on
            // where the comparator places it.
            for (int i = 5; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception exception) {
            // Any failure is logged rather than thrown, so the caller gets no sign that saving
            // failed.
            Log.w("EzPdf", "Could not save signature", exception);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}

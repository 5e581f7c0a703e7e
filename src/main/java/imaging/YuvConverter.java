package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Image conversions for the camera and the PDF editor: camera frames (YUV_420_888 planes) to
 * bitmaps, and picked image files to a format the PDF engine embeds (JPEG or PNG).
 */
public final class YuvConverter {
    private YuvConverter() {
    }

    /**
     * Image bytes the PDF engine can embed. JPEG and PNG come back as the same array, so a caller
     * can tell by reference that nothing changed; any other format Android decodes (WebP, HEIF,
     * GIF, BMP) is re-encoded as PNG, which keeps transparency. Bytes that don't decode come back
     * unchanged, for the engine to refuse.
     */
    public static byte[] convert(byte[] bytes) {
        if (bytes == null || bytes.length == 0 || isJpeg(bytes) || isPng(bytes)) {
            return bytes;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static boolean isJpeg(byte[] b) {
        return b.length >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF;
    }

    private static boolean isPng(byte[] b) {
        return b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /**
     * An ARGB bitmap of a YUV_420_888 camera frame, turned by {@code rotation} degrees (0, 90,
     * 180, 270) and, when {@code mirror} is 1, flipped left to right after turning (front camera).
     * The chroma planes may be interleaved (pixel stride 2, as most devices give) or planar
     * (pixel stride 1); colours use the BT.601 video-range equations.
     */
    public static Bitmap toBitmap(ByteBuffer yPlane, int yStride, ByteBuffer uPlane, ByteBuffer vPlane,
            int chromaStride, int chromaPixelStride, int width, int height, int rotation, int mirror) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            int yRow = row * yStride;
            int cRow = (row >> 1) * chromaStride;
            for (int col = 0; col < width; col++) {
                int y = (yPlane.get(yRow + col) & 0xff) - 16;
                int c = cRow + (col >> 1) * chromaPixelStride;
                int u = (uPlane.get(c) & 0xff) - 128;
                int v = (vPlane.get(c) & 0xff) - 128;
                int y1192 = 1192 * Math.max(y, 0);
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotation % 360 == 0 && mirror != 1) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror == 1) {
            matrix.postScale(-1f, 1f);
        }
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
        if (turned != frame) {
            frame.recycle();
        }
        return turned;
    }

    private static int clamp(int channel) {
        return channel < 0 ? 0 : (channel > 255 ? 255 : channel);
    }
}

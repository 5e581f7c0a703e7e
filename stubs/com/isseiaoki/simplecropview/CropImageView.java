// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry serves: an image view
// with a crop frame, loading from and cropping to bitmaps with the calls the app makes.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image with a crop frame over it. The frame is the largest rectangle of the crop
 * mode's ratio centred in the image (the whole image for FREE and FIT_IMAGE); cropping cuts that
 * part of the (rotated) source image, scaled down to fit the output bounds.
 */
public class CropImageView extends ImageView {
    /**
     * Loads an image on one shared background thread and posts the result to the main thread,
     * where the view shows it under a dimmed overlay with a centred frame. Cropping decodes the
     * source again, applies the rotation added up by rotateImage and cuts the same centred frame.
     * Unlike SimpleCropView, whose frame the user can drag and resize, this view has no touch
     * handling, so the frame is always the largest rectangle of the mode's ratio centred in the
     * image.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private int rotation;
    private volatile boolean cropping;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        overlayPaint.setColor(0xBB000000);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** Sets the frame ratio and switches to CUSTOM mode (e.g. 1080:2340). */
    public void setCustomRatio(int ratioX, int ratioY) {
        if (ratioX <= 0 || ratioY <= 0) return;
        customRatioX = ratioX;
        customRatioY = ratioY;
        cropMode = CropMode.CUSTOM;
        invalidate();
    }

    /** Turns the shown image by the given angle clockwise; the crop follows. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        rotation = (rotation + degrees.getValue()) % 360;
        bitmap = rotate(bitmap, degrees.getValue());
        setImageBitmap(bitmap);
    }

    public boolean isCropping() {
        return cropping;
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null) return;
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        RectF frame = frameIn(image);
        canvas.drawRect(image.left, image.top, image.right, frame.top, overlayPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** The frame of the mode's ratio, centred and as large as fits in the image rectangle. */
    private RectF frameIn(RectF image) {
        float ratio = ratio(image);
        float w = image.width(), h = image.height();
        if (w / h > ratio) w = h * ratio;
        else h = w / ratio;
        float cx = image.centerX(), cy = image.centerY();
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    private float ratio(RectF image) {
        switch (cropMode) {
            case SQUARE:
                return 1f;
            case CUSTOM:
                return (float) customRatioX / customRatioY;
            case FIT_IMAGE:
            // In this stub, FREE uses the image's own ratio, so the frame covers the whole image;
            // in SimpleCropView, FREE instead lets the user reshape the frame to any ratio.
            case FREE:
            default:
                return image.width() / image.height();
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) throw new IllegalArgumentException("Not an image: " + uri);
            return decoded;
        }
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees % 360 == 0) return source;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /** Loads an image into the view in the background. */
    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(final LoadCallback callback) {
            WORKER.execute(() -> {
                try {
                    final Bitmap loaded = decode(uri);
                    MAIN.post(() -> {
                        bitmap = loaded;
                        rotation = 0;
                        setImageBitmap(loaded);
                        if (callback != null) callback.onSuccess();
                    });
                } catch (final Exception e) {
                    MAIN.post(() -> {
                        if (callback != null) callback.onError(e);
                    });
                }
            });
        }
    }

    /** Crops the source image with the frame shown, in the background. */
    public class CropRequest {
        private final Uri sourceUri;
        private int maxWidth;
        private int maxHeight;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        public CropRequest outputMaxWidth(int width) {
            maxWidth = width;
            return this;
        }

        public CropRequest outputMaxHeight(int height) {
            maxHeight = height;
            return this;
        }

        public void execute(final CropCallback callback) {
            cropping = true;
            final int turn = rotation;
            WORKER.execute(() -> {
                try {
                    Bitmap source = rotate(decode(sourceUri), turn);
                    RectF frame = frameIn(new RectF(0, 0, source.getWidth(), source.getHeight()));
                    Rect r = new Rect();
                    frame.round(r);
                    r.intersect(0, 0, source.getWidth(), source.getHeight());
                    Bitmap out = Bitmap.createBitmap(source, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
                    float scale = 1f;
                    if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / out.getWidth());
                    if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / out.getHeight());
                    if (scale < 1f) {
                        out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(out.getWidth() * scale)),
                                Math.max(1, Math.round(out.getHeight() * scale)), true);
                    }
                    final Bitmap result = out;
                    MAIN.post(() -> {
                        cropping = false;
                        if (callback != null) callback.onSuccess(result);
                    });
                } catch (final Exception e) {
                    MAIN.post(() -> {
                        cropping = false;
                        if (callback != null) callback.onError(e);
                    });
                }
            });
        }
    }

    /** Frame shapes. */
    public enum CropMode {
        /**
         * Only four modes exist here, while SimpleCropView also offers fixed ratios such as 4:3
         * and 16:9 and circle modes.
         */
        FIT_IMAGE, SQUARE, FREE, CUSTOM
    }

    /** Rotation steps. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

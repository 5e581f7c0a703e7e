package app.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.synedor.documentreader.wordoffice.R;

/**
 * The crop overlay's touch canvas: it dims the page outside the crop frame and outlines the
 * frame with a handle at each corner. {@link CropTouchListener} (kind 0) takes its touches.
 */
public final class EditCanvas extends View {
    /** The crop frame in this view's coordinates; empty draws nothing. */
    public final RectF screenFrame = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditCanvas(Context context) {
        super(context);
    }

    /** Shows {@code frame} (copied) as the crop frame. */
    public void setScreenFrame(RectF frame) {
        screenFrame.set(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (screenFrame.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        RectF f = screenFrame;
        // 50% black over the page outside the frame, in four bands around it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawRect(0, 0, getWidth(), f.top, paint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
        // A 2 dp accent outline and 5 dp round handles on the corners.
        int accent = ContextCompat.getColor(getContext(), R.color.chrome_accent);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * density);
        paint.setColor(accent);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = 5f * density;
        canvas.drawCircle(f.left, f.top, r, paint);
        canvas.drawCircle(f.right, f.top, r, paint);
        canvas.drawCircle(f.right, f.bottom, r, paint);
        canvas.drawCircle(f.left, f.bottom, r, paint);
    }
}

package preview;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The camera preview surface, sized to the preview's aspect ratio so the picture isn't stretched:
 * it takes the largest size of that ratio that fits the space its parent offers.
 */
public final class PreviewView extends SurfaceView {
    /** Aspect ratio as short side : long side (1080:1920 for a 1920x1080 preview); 0 for none yet. */
    public int ratioWidth;
    public int ratioHeight;

    public PreviewView(Context context) {
        super(context);
    }

    /**
     * Sets the ratio (short side, long side) and lays the view out again.
     *
     * @throws IllegalArgumentException for a negative side
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /**
     * Portrait fit: with a 3:4 ratio in a 1080x2000 space the view is 1080x1440; in a 1080x1200
     * space it is 900x1200. Without a ratio it takes the whole space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width * ratioHeight <= height * ratioWidth) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}

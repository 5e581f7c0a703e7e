package ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * A popup with press-and-hold dismissal: app.crop.CropTouchListener (any kind but 0) starts
 * {@link #hideTask} on {@link #handler} 250 ms after a press inside the showing {@link #popup}, and
 * a release before then cancels it.
 */
public class PopupHost {
    /** The popup shown, or null while none is. */
    public PopupWindow popup;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PopupHideTask hideTask = new PopupHideTask(this);
}

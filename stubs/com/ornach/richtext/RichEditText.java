// Stand-in for the RichText widget library's edit box (com.ornach.richtext.RichEditText), not served
// by any registry: an AppCompat edit box, as the layouts use it.
package com.ornach.richtext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit box; the library's drawing extras (borders, corner radius) are not used by the app. */
public class RichEditText extends AppCompatEditText {
    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package app.pdf.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

/**
 * The colour button beside the signature pad: each tap moves the ink to the next signature
 * colour (black, blue, red), repaints the button and the pad's stroke, and remembers the choice
 * for the next signature ("signatureColor" in the signature preferences).
 */
public final class SignatureColorClickListener implements View.OnClickListener {
    /** Ink colours offered for signatures, in tap order. */
    public static final int[] COLORS = {0xFF000000, 0xFF1A3FA8, 0xFFFF0000};

    public final PdfPageView view;
    public final SketchView pad;
    public final Button button;
    public final int kind;

    public SignatureColorClickListener(PdfPageView view, SketchView pad, Button button, int kind) {
        this.view = view;
        this.pad = pad;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        SharedPreferences prefs = view.annotationSession.context.getSharedPreferences("mupdf_signature_prefs", Context.MODE_PRIVATE);
        int current = prefs.getInt("signatureColor", 0xFFFF0000);
        int next = COLORS[0];
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == current) {
                next = COLORS[(i + 1) % COLORS.length];
                break;
            }
        }
        prefs.edit().putInt("signatureColor", next).apply();
        view.styleColorButton(button, next);
        pad.strokePaint.setColor(next);
        pad.invalidate();
    }
}

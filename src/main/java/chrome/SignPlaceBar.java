package chrome;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;
import androidx.core.content.ContextCompat;

// The status text plus a secondary cancel pill on a rounded, outlined surface.
public final class SignPlaceBar extends LinearLayout {

    public final TextView message;
    public CancelListener listener;

    public SignPlaceBar(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is asymmetric: 18dp at the start before the text, 10dp at the end after the
        // pill; the 48dp cancel sets the bar's height, so there is none above or below.
        setPaddingRelative(toPixels(18f), 0, toPixels(10f), 0);

        var bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_1));
        bg.setCornerRadius(toPixels(24f));
        bg.setStroke(toPixels(1f), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        setBackground(bg);
        // The elevation shadow follows the background's outline, so it takes the rounded 24dp
        // corners.
        setElevation(toPixels(10f));

        message = new TextView(context);
        message.setTextSize(13.5f);
        message.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        // The message has no weight, so the cancel pill sits right after the text rather than at
        // the far end.
        addView(message);

        var cancel = new TextView(context);
        cancel.setText(R.string.chrome_sign_place_cancel);
        cancel.setTextSize(12.5f);
        cancel.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        cancel.setGravity(Gravity.CENTER);
        // The cancel is a 48dp finger target; its pill is drawn 34dp tall inside it (inset 7dp).
        cancel.setMinimumHeight(toPixels(48f));
        cancel.setMinimumWidth(toPixels(48f));
        cancel.setPadding(toPixels(14f), 0, toPixels(14f), 0);

        var tint = new GradientDrawable();
        tint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        // A 17dp radius is half the 34dp height, so the pill ends are full semicircles.
        tint.setCornerRadius(toPixels(17f));
        cancel.setBackground(new InsetDrawable(tint, 0, toPixels(7f), 0, toPixels(7f)));

        var lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                toPixels(48f));
        lp.setMarginStart(toPixels(14f));
        cancel.setLayoutParams(lp);
        // A tap with no listener set does nothing.
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        addView(cancel);
    }

    public final int toPixels(float dp) {
        var dm = getResources().getDisplayMetrics();
        // Values are rounded to whole pixels. For example, 17dp at density 2.625 gives 44.625,
        // which rounds to 45px.
        return Math.round(dp * dm.density);
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        message.setText(text);
    }
}

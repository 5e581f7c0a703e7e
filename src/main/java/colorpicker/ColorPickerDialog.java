/*
 * Builds an AlertDialog for picking a color. It stacks an HSV color wheel, a value slider and a
 * text swatch vertically, and gives the whole view 20 dp padding. The slider and the swatch each
 * sit in a black frame, and the frame's 1 dp padding shows as a border. The wheel, the slider and
 * the swatch click each get a listener object built around this dialog. Both buttons share one
 * listener, also built around the dialog. The public views and selectedColor are held as fields so
 * these listener objects can reach them.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buzzingandroid.ui.HSVColorWheel;
import com.buzzingandroid.ui.HSVValueSlider;
import com.pelnobex.android.utils.Dips;
import com.pelnobex.model.AppState;
import com.pelnobex.pdf.info.wrapper.MagicHelper;
import com.google.android.material.datepicker.n_2;

import app.pdf.render.DialogButtonListener;

import app.pdf.render2.CallbackHolder;

import app.ui.host.MultiHostAdapter;

/**
 * A dialog with a color wheel, a value slider and OK/Cancel actions.
 *
 */
public final class ColorPickerDialog extends AlertDialog
{
    // Variables for layout elements (that need to be referenced)
    public final HSVColorWheel colorWheel;
    public final HSVValueSlider valueSlider;
    public final TextView colorText;

    // Member variables
    public int selectedColor;
    public final ColorSelectListener listener;

    /**
     * @param context Android context
     * @param initialColor The initial color to be selected
     * @param listener Callback for the selected color
     */
    public ColorPickerDialog(Context context, int initialColor, ColorSelectListener listener)
    {
        super(context);

        // Density is used only for the border and the padding; every other size goes through
        // Dips.dpToPx.
        final float density = context.getResources().getDisplayMetrics().density;

        DialogButtonListener dismissClickListener = new DialogButtonListener(this, 1);
        this.selectedColor = initialColor;
        // Fall back to red when no user color has been set
        if (AppState.get().userColor == 0) {
            // Only selectedColor is replaced here, and only the swatch reads it. The wheel and the
            // slider still start at initialColor, so with userColor 0 and a blue initialColor the
            // swatch shows red while the wheel shows blue.
            this.selectedColor = Color.RED;
        }

        this.listener = listener;
        colorWheel = new HSVColorWheel(context);
        valueSlider = new HSVValueSlider(context);
        valueSlider.b = new float[]{0.0F, 0.0F, 1.0F};

        // The casts truncate: density 2.0 gives a 2 px border and 40 px padding, while density 1.5
        // gives 1 px and 30 px.
        int borderSize1dp = (int)(1 * density);
        int padding = (int)(20 * density);

        LinearLayout colorRegion = new LinearLayout(context);

        colorWheel.setListener(new MultiHostAdapter(this));
        colorWheel.setColor(initialColor);

        // The value slider
        FrameLayout colorSliderRegion = new FrameLayout(context);
        colorSliderRegion.setBackgroundColor(Color.BLACK);
        colorSliderRegion.setPadding(borderSize1dp, borderSize1dp, borderSize1dp, borderSize1dp);
        valueSlider.setColor(initialColor, false);
        valueSlider.setListener(new CallbackHolder(this));
        colorSliderRegion.addView(this.valueSlider);

        FrameLayout colorDisplay = new FrameLayout(context);
        colorDisplay.setBackgroundColor(Color.BLACK);
        colorDisplay.setPadding(borderSize1dp, borderSize1dp, borderSize1dp, borderSize1dp);

        colorText = new TextView(context);
        colorText.setBackgroundColor(selectedColor);
        colorText.setText(MagicHelper.colorToString(selectedColor));
        colorText.setTextColor(Color.WHITE);
        colorText.setGravity(Gravity.CENTER);
        colorText.setTextSize(24);

        // The slider frame and the swatch frame share these params: 220 x 40 dp, centred, with 6
        // dp above each.
        int valueSliderHeight = Dips.dpToPx(40);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Dips.dpToPx(220), valueSliderHeight);
        lp.topMargin = Dips.dpToPx(6);
        lp.gravity = Gravity.CENTER;
        int wheelSizeDp = 220;
        LinearLayout.LayoutParams wheelLp = new LinearLayout.LayoutParams(Dips.dpToPx(wheelSizeDp), Dips.dpToPx(wheelSizeDp));
        wheelLp.gravity = Gravity.CENTER;

        // add whatever to layout
        colorRegion.setOrientation(LinearLayout.VERTICAL);
        colorRegion.addView(colorWheel, wheelLp);
        colorRegion.addView(colorSliderRegion, lp);
        // The same lp object is passed for both frames, so any change to it affects both rows.
        colorRegion.addView(colorDisplay, lp);

        colorText.setOnClickListener(new n_2(this, 12));
        colorDisplay.addView(this.colorText);

        // Add buttons
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), dismissClickListener);
        // Cancel and OK use the same listener instance; here they differ only in their labels.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), dismissClickListener);

        // set some properties
        setView(colorRegion, padding, padding, padding, padding);
    }

}

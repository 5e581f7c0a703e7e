package chrome;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.ui.listeners.MultiClickListener;

import com.synedor.documentreader.wordoffice.R;

/**
 * A single horizontal row of icon+label action buttons. Children are equal
 * weight cells for an even fill; an item may opt into {@link ActionItem#destructive}
 * (danger tint, for destructive actions).
 */
public abstract class ActionRow extends LinearLayout {

    /**
     * Set through setActionListener; may stay null.
     */
    public ActionListener actionListener;

    public ActionRow(Context context) {
        super(context, null);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Builds one action cell into this row. */
    public final void addActionButton(ActionItem entry) {
        ColorStateList tint = entry.tint;
        boolean enabled = entry.enabled;
        // An explicit tint wins over destructive; otherwise the danger color or the dock tint is
        // used.
        if (tint == null) {
            tint = entry.destructive
                    ? ColorStateList.valueOf(
                    ContextCompat.getColor(
                            getContext(),
                            R.color.chrome_danger))
                    : ContextCompat.getColorStateList(
                    getContext(),
                    R.color.chrome_dock_tint);
        }
        View button = new IconLabelView(getContext(), entry.iconRes,
                entry.titleRes, tint);
        button.setEnabled(enabled);
        // Disabled cells stay visible but dimmed to 35% opacity.
        button.setAlpha(enabled ? 1.0f : 0.35f);
        MultiClickListener listener = new MultiClickListener(2, this, entry);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row evenly between cells.
        addView(button,
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }
}

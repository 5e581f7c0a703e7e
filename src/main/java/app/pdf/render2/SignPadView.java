package app.pdf.render2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.listeners.ChromeClickListener;

import chrome.DockView;

import com.synedor.documentreader.wordoffice.R;
import android.view.ViewGroup;

/**
 * Dock of the sign tool: signature (tool 0), initials (1) and date (2). A tap selects the tool
 * and goes through {@link ChromeClickListener} (mode 2), which opens that tool's sheet on the
 * {@link #callback}; -1 selects none.
 */
public final class SignPadView extends LinearLayout {

    public SignPadListener callback;
    /** The tool shown as active, or -1 for none. */
    public int selected = -1;

    public SignPadView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        addTool(0, R.drawable.chrome_ic_sign, R.string.chrome_sign_picker_signatures);
        addTool(1, R.drawable.chrome_ic_text, R.string.chrome_sign_picker_initials);
        addTool(2, R.drawable.chrome_ic_stamp, R.string.chrome_sign_place_date);
    }

    private void addTool(int tool, int icon, int label) {
        View button = new DockView(getContext(), icon, label);
        button.setTag(tool);
        // Each button's click listener carries its tool number.
        button.setOnClickListener(new ChromeClickListener(this, tool, 2));
        // Zero width with weight 1 splits the dock evenly between the tools.
        addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /** Marks only the {@link #selected} tool's button as activated (none for -1). */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(Integer.valueOf(selected).equals(child.getTag()));
        }
    }

    /** Shows {@code tool} as the active one; -1 clears the selection. */
    public void setActiveTool(int tool) {
        this.selected = tool;
        refresh();
    }

    public void setListener(SignPadListener listener) {
        this.callback = listener;
    }
}

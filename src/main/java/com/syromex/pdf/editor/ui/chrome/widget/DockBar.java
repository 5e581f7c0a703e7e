/*
 * Builds a horizontal dock with one equal-width cell per MODES entry, and layers an indicator view
 * above the cells. setActiveMode marks the matching cell and its children as activated, then
 * passes that cell to moveIndicatorTo. If the cell has no width yet, the move is posted to run
 * later. The indicator keeps its layout position, and only its translationX changes.
 */
package com.syromex.pdf.editor.ui.chrome.widget;

import app.dispatch.ReaderAction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.tasks2.TaskRunnable;

import app.ui.listeners.MultiClickListener;
import listeners.OnModeTapListener;

import chrome.DockView;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

/**
 * Thanh dock chọn chế độ: Edit/Comment/Markup/Draw/Sign/Forms/Pages/More.
 * Mỗi lúc chỉ một chế độ active, có indicator trượt theo cell active.
 */
public class DockBar extends FrameLayout {

    /**
     * The array order sets the left-to-right order of the cells. modeIcon and modeLabel each map
     * every entry, and MORE falls to their default branch.
     */
    public static final ReaderAction[] MODES = {ReaderAction.EDIT, ReaderAction.COMMENT, ReaderAction.MARKUP,
            ReaderAction.DRAW, ReaderAction.SIGN, ReaderAction.FORMS, ReaderAction.PAGES, ReaderAction.MORE};

    public final LinearLayout modeContainer;
    public View indicator;
    public OnModeTapListener modeTapListener;
    public ReaderAction activeMode;

    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        modeContainer = new LinearLayout(context);
        modeContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(modeContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // VIEW has no cell in MODES, and the constructor activates no cell, so the bar starts with
        // nothing selected.
        activeMode = ReaderAction.VIEW;

        for (ReaderAction mode : MODES) {
            View cell = new DockView(getContext(), modeIcon(mode), modeLabel(mode));
            cell.setTag(mode);
            cell.setOnClickListener(new MultiClickListener(1, this, mode));
            // A zero width with weight 1 splits the container width equally among the cells.
            modeContainer.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        int indW = getResources().getDimensionPixelSize(R.dimen.chrome_dock_indicator_w);
        int indH = getResources().getDimensionPixelSize(R.dimen.chrome_dock_indicator_h);
        indicator = new View(getContext());
        indicator.setBackgroundResource(R.drawable.chrome_bg_dock_indicator);
        // The indicator is added after the container, so it draws over the cells; it sits at the
        // top-start corner.
        addView(indicator, new FrameLayout.LayoutParams(indW, indH, Gravity.START | Gravity.TOP));
        // It stays hidden until the first moveIndicatorTo, which treats a hidden indicator as the
        // first placement and jumps there instead of sliding.
        indicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Activated state is pushed down to every descendant, so the children of a cell show the same
     * state as the cell.
     */
    public static void setActivatedRecursive(View v, boolean activated) {
        v.setActivated(activated);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) setActivatedRecursive(g.getChildAt(i), activated);
        }
    }

    /**
     * Trượt indicator ngang để căn giữa theo cell active.
     * - Lần đầu (visibility!=VISIBLE): đặt thẳng, không trượt.
     * - Đổi mode: trượt mượt nếu animate được. Translation = đích − vị trí gốc từ layout.
     */
    public final void moveIndicatorTo(View cell) {
        if (indicator == null) return;
        if (cell == null) { indicator.setVisibility(View.INVISIBLE); return; }
        // Before layout the width is 0, so the width from the layout params set in the constructor
        // is used instead.
        int indW = indicator.getWidth() > 0 ? indicator.getWidth()
                : indicator.getLayoutParams().width;
        float cellCenterX = cell.getLeft() + cell.getWidth() / 2f;
        // Example: a cell at left 200 with width 100 centres at 250; a 40px indicator at left 0
        // gets translationX 250 - 20 - 0 = 230.
        float targetX = cellCenterX - indW / 2f - indicator.getLeft();
        if (indicator.getVisibility() != View.VISIBLE) { indicator.setVisibility(View.VISIBLE); indicator.setTranslationX(targetX); return; }
        if (!ViewAnimUtils.canAnimate(indicator)) { indicator.setTranslationX(targetX); return; }
        indicator.animate().translationX(targetX).setDuration(240L).setInterpolator(ViewAnimUtils.standardInterpolator).start();
    }

    public void setActiveMode(ReaderAction mode) {
        activeMode = mode;
        View target = null;
        for (int i = 0; i < modeContainer.getChildCount(); i++) {
            View c = modeContainer.getChildAt(i);
            // Tags are compared by identity or by equals. A null mode matches no cell, because
            // every cell's tag is a non-null MODES entry.
            boolean on = c.getTag() == mode || (mode != null && mode.equals(c.getTag()));
            setActivatedRecursive(c, on);
            if (on) target = c;
        }
        // A mode that has no cell, such as VIEW or null, hides the indicator.
        if (target == null) { moveIndicatorTo(null); return; }
        if (target.getWidth() == 0) {
            post(new TaskRunnable(this, false, mode, 2));     // chờ layout xong
        } else {
            moveIndicatorTo(target);
        }
    }

    public void setOnModeTapListener(OnModeTapListener l) {
        this.modeTapListener = l;
    }

    private static int modeIcon(ReaderAction mode) {
        switch (mode) {
            case EDIT: return R.drawable.chrome_ic_edit;
            case COMMENT: return R.drawable.chrome_ic_comment;
            case MARKUP: return R.drawable.chrome_ic_markup;
            case DRAW: return R.drawable.chrome_ic_draw;
            case SIGN: return R.drawable.chrome_ic_sign;
            case FORMS: return R.drawable.chrome_ic_forms;
            case PAGES: return R.drawable.chrome_ic_pages;
            default: return R.drawable.chrome_ic_more;
        }
    }

    private static int modeLabel(ReaderAction mode) {
        switch (mode) {
            case EDIT: return R.string.chrome_mode_edit;
            case COMMENT: return R.string.chrome_mode_comment;
            case MARKUP: return R.string.chrome_mode_markup;
            case DRAW: return R.string.chrome_mode_draw;
            case SIGN: return R.string.chrome_mode_sign;
            case FORMS: return R.string.chrome_mode_forms;
            case PAGES: return R.string.chrome_mode_pages;
            default: return R.string.chrome_mode_more;
        }
    }
}

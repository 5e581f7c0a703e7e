/*
 * Keeps the color, stroke size and opacity for the current annotation tool and shows them in two
 * places: a floating pill toolbar at the bottom of container, and a sheet holding one StylePanel,
 * which host shows when a toolbar tab is tapped. updateToolbar stores a tool's values and rebuilds
 * the tabs. A tab tap reaches openPanel, which hides the toolbar, and hidePanel closes the panel
 * again. A PendingUpdate holds the values captured at opening and is run when the panel is hidden.
 */
package app.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.a0_2;

import annotation.AnnotationType;

import app.pdf.storage.SettingsResult;
import app.pdf.storage.TaggedHolder;

import chrome.BottomSheetPanel;
import chrome.DockedSheetDismissListener;
import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import app.sheet.SheetFactory;

import tools.ToolSupport;

public final class StyleController {
    public ViewGroup container;
    public SheetFactory host;
    /**
     * This is handed to each PendingUpdate cast to StyleChangeListener, so it must be null or
     * implement that interface; any other type fails the cast in openPanel.
     */
    public Object listener;
    public StyleToolbar popupBar;

    public StylePanel optionsPanel;

    public BottomSheetPanel dismissHandle;

    /**
     * Task built by the last openPanel; hidePanel runs it and drops it unless asked to keep the
     * popup.
     */
    public PendingUpdate pendingUpdate;
    public a0_2 debounce;
    public AnnotationType currentTool;
    /** True once a tool of the owning mode was picked from its dock; see {@link #setActive}. */
    public boolean active;

    /**
     * These defaults match the values a new StyleToolbar starts with in updateToolbar.
     */
    public int colorValue = 0xFFFF5D2E;
    public float sizeValue = 4f;
    public int opacityValue = 72;

    /**
     * Does nothing until both container and host are set. Any open panel is closed first, so at
     * most one panel and one pending task exist at a time.
     */
    public static void openPanel(StyleController controller, int mode) {
        if (controller.container == null || controller.host == null) return;
        controller.hidePanel(false);

        int initialColor = controller.colorValue;
        float initialSize = controller.sizeValue;
        int initialOpacity = controller.opacityValue;
        Object localListener = controller.listener;

        // The one-element array is shared by the task and the debounce holder; the task acts only
        // while its element is false.
        boolean[] localDebounceFlag = new boolean[1];
        localDebounceFlag[0] = false;

        // The task captures the values current now, so running it later writes these same values
        // back to the controller, the toolbar and the listener.
        PendingUpdate task = new PendingUpdate(controller, localDebounceFlag, mode, initialColor, (StyleChangeListener) localListener, initialSize, initialOpacity);
        controller.pendingUpdate = task;

        a0_2 holder = new a0_2(localDebounceFlag, 24);
        controller.debounce = holder;

        AnnotationType tool = controller.currentTool;
        // Underline and strike-out tools get the finer chip set; for example, a 4 pt underline
        // then sits at the top of a 1 to 4 range.
        float[] chips = (tool == AnnotationType.UNDERLINE || tool == AnnotationType.STRIKE_OUT)
                ? StylePanel.underlineSizes : StylePanel.defaultSizes;
        Context ctx = controller.container.getContext();
        CharSequence title = mode == 1 ? ctx.getString(R.string.chrome_property_size_title)
                : mode == 2 ? ctx.getString(R.string.chrome_property_opacity_title)
                : ctx.getString(R.string.chrome_property_color_title);
        CharSequence sub = mode == 1 ? ctx.getString(R.string.chrome_property_size_subtitle)
                : mode == 2 ? ctx.getString(R.string.chrome_property_opacity_subtitle)
                : ctx.getString(R.string.chrome_property_color_subtitle);

        // The panel reports through a TaggedHolder around this controller, not through listener
        // directly.
        StylePanel p = new StylePanel(ctx, mode, controller.colorValue, controller.sizeValue, controller.opacityValue,
                new TaggedHolder(controller, 23), title, sub, chips);
        controller.optionsPanel = p;
        controller.dismissHandle = controller.host.show(p, new DockedSheetDismissListener(controller, task, p, 18));
        StyleToolbar bar = controller.popupBar;
        // The toolbar stays hidden while the sheet is up; hidePanel(true) shows it again.
        if (bar != null) bar.setVisibility(View.GONE);
    }

    /**
     * Marks whether a tool of the owning mode is in use. The docks' click handlers set it before
     * they apply the picked tool, so the style toolbar that follows belongs to an active tool.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Runs any pending task (a no-op once its flag is set) and passes state 1 to the sheet. It
     * then either forgets the panel, sheet, task and debounce holder, or, with keepPopup, keeps
     * them and shows the toolbar again. Returns whether a panel was open before the call.
     */
    public final boolean hidePanel(boolean keepPopup) {
        boolean was = optionsPanel != null;
        if (pendingUpdate != null) {
            pendingUpdate.run();
        }
        BottomSheetPanel sheet = dismissHandle;
        if (sheet != null) sheet.setState(1);
        if (!keepPopup) {
            optionsPanel = null;
            dismissHandle = null;
            pendingUpdate = null;
            debounce = null;
        }
        if (keepPopup) {
            StyleToolbar bar = popupBar;
            if (bar != null) bar.setVisibility(View.VISIBLE);
        }
        return was;
    }

    /**
     * Stores the tool and its values, closes any open panel, then builds the toolbar on first use
     * and rebuilds its tabs for this tool. Returns early, with the values stored, when container
     * is null.
     */
    public final void updateToolbar(AnnotationType type, int color, float sizePt, int opacityPct) {
        currentTool = type;
        colorValue = color;
        sizeValue = sizePt;
        opacityValue = opacityPct;
        hidePanel(false);
        ViewGroup parent = container;
        if (parent == null) return;
        boolean showSize = ToolSupport.hasSize(type);
        int ordinal = type.ordinal();
        // The opacity tab appears only for tool ordinals 4 through 6.
        boolean showOpacity = ordinal == 4 || ordinal == 5 || ordinal == 6;
        // Only an eraser with neither a size nor an opacity tab hides the bar; every other type
        // gets at least the color tab.
        if (type == AnnotationType.ERASER && !showSize && !showOpacity) {
            StyleToolbar existing = popupBar;
            if (existing != null) existing.setVisibility(View.GONE);
            return;
        }
        if (popupBar == null) {
            StyleToolbar bar = new StyleToolbar(parent.getContext());
            bar.color = 0xFFFF5D2E;
            bar.sizePt = 4f;
            bar.opacityPct = 72;
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setMinimumHeight(bar.dp(52));
            bar.setPadding(bar.dp(7), bar.dp(4), bar.dp(7), bar.dp(4));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ContextCompat.getColor(bar.getContext(), R.color.chrome_surface_1));
            bg.setCornerRadius(bar.dp(26));
            bg.setStroke(bar.dp(1), ContextCompat.getColor(bar.getContext(), R.color.chrome_hairline_strong));
            bar.setBackground(bg);
            bar.setElevation(bar.dp(10));
            popupBar = bar;
            bar.setListener(new SettingsResult(this));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            View ref = container;
            // Places the bar 10 dp above the bottom edge; container was already checked non-null
            // above.
            lp.bottomMargin = ref == null ? 0 : Math.round(10 * ref.getResources().getDisplayMetrics().density);
            container.addView(popupBar, lp);
            ViewAnimUtils.fadeIn(popupBar);
        }
        // Rebuild the tabs for the current tool
        StyleToolbar bar = popupBar;
        // The view fields are cleared before the tabs are re-added, because refresh skips null
        // fields and would otherwise still draw into the previous tool's tab views.
        bar.removeAllViews();
        bar.colorSwatch = null;
        bar.sizeBar = null;
        bar.sizeLabel = null;
        bar.opacityBar = null;
        bar.opacityLabel = null;

        int dot = bar.dp(23);
        View swatch = new View(bar.getContext());
        swatch.setLayoutParams(new LinearLayout.LayoutParams(dot, dot));
        bar.colorSwatch = swatch;
        bar.addTab(true, swatch, "Color", new TabClickListener(bar, 0));

        if (showSize) {
            bar.sizeBar = new View(bar.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bar.dp(30), bar.dp(4));
            bar.sizeBar.setLayoutParams(lp);
            // The placeholder labels are overwritten by refresh and by the setters below.
            bar.sizeLabel = bar.addTab(false, bar.sizeBar, "4 pt", new TabClickListener(bar, 1));
        }
        if (showOpacity) {
            bar.opacityBar = new View(bar.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bar.dp(23), bar.dp(23));
            bar.opacityBar.setLayoutParams(lp);
            bar.opacityLabel = bar.addTab(false, bar.opacityBar, "72%", new TabClickListener(bar, 2));
        }
        bar.refresh();
        popupBar.setColor(color);
        popupBar.setSizePt(sizePt);
        popupBar.setOpacityPct(opacityPct);
        popupBar.setVisibility(View.VISIBLE);
    }
}

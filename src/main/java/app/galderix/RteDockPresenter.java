/*
 * Decides whether the rich-text dock should show, based on whether the host is editing an editable
 * active block whose edit state has isLoading set. When the dock shows, refresh copies the current
 * TextStyle into every dock control and sizes the page and toolbar by the dock's height. When it
 * hides, refresh resets the controls once and undoes the sizing once, guarded by active and shown.
 * applyAlignment toggles the active block's listStyle and queues the change through the action
 * handler's executor. The constructor registers this object as the dock's listener and builds a
 * KeyboardHeightWatcher over root.
 */
package app.galderix;

import androidx.core.content.ContextCompat;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;
import com.syromex.pdf.editor.ui.features.text.RteDock;

import actions.BlockActions;
import app.editor.BlockEditOperation;
import app.editor.EditState;
import app.editor.MenuActionHandler;
import app.widget.ViewDragUtils;
import app.work.dispatch.TaskRunnable;
import common.Block;
import content.ContentNode;
import editor.input.EditorController;
import blocks.TextBlock;
import model.TextStyle;

/**
 * Mirrors the active text block's style onto the dock and, while the dock is visible, reserves
 * page space for it and lifts the block's context toolbar clear of it.
 */
public final class RteDockPresenter implements DockListener {
    public final EditorController host;
    public final RteDock dock;
    public final KeyboardHeightWatcher blockController;
    /**
     * Fallback height read from the chrome_dock_height dimension, used while the dock has not been
     * laid out.
     */
    public final int dockHeight;
    /** The block's context toolbar, lifted clear of the dock while it shows. */
    public final View toolbar;
    /**
     * True while a page width and toolbar offset are applied; cleared when the hidden branch
     * restores them to zero.
     */
    public boolean shown;
    /**
     * True while the dock controls reflect a style, so the hidden branch resets them only once per
     * hide.
     */
    public boolean active;
    /**
     * When set, the dock is offset by extraHeight and the reserved space grows by extraHeight.
     */
    public boolean expanded;
    public int extraHeight;

    public RteDockPresenter(EditorController host, RteDock dock, View toolbar, ViewGroup root) {
        this.host = host;
        this.dock = dock;
        this.toolbar = toolbar;
        this.blockController = new KeyboardHeightWatcher(root, this);
        this.dockHeight =  dock.getResources().getDimensionPixelSize(R.dimen.chrome_dock_height);
        dock.setListener(this);
    }

    /**
     * position is the requested listStyle. If it equals the current value, position becomes 0, so
     * calling with 1 on a bullet-list block clears the list.
     */
    public final void applyAlignment(int position) {
        ContentNode manager = host.session;
        TextBlock block = ((EditState) manager.editState).activeBlock;
        int targetAlign = block != null && block.isEditable() ? block.listStyle : 0;
        // choosing the style that is already set clears it
        if (targetAlign == position) position = 0;

        MenuActionHandler undoManager = (MenuActionHandler) manager.actionHandler;
        EditState state = undoManager.state;
        TextBlock activeBlock = state.activeBlock;
        // The block is re-read from the action handler's state; with no editable block there,
        // nothing changes.
        if (activeBlock == null || !activeBlock.isEditable()) return;

        // The previous listStyle is kept and passed in the Block record alongside the queued
        // operation. The new value is written to the block before the edit is queued.
        int oldAlign = activeBlock.listStyle;
        activeBlock.listStyle = position;
        int position1 = state.textPosition;

        undoManager.executor.queueNativeText(
                "setBlockList", activeBlock, new BlockEditOperation(activeBlock, position, 1),
                position1,
                undoManager.canvasCallback, new Block(undoManager, activeBlock, oldAlign), true
        );
        // Redraws the view and then runs the property dialogs' task runner, after the edit has
        // been queued.
        undoManager.view.invalidate();
        ((TaskRunnable) ((BlockActions) undoManager.propertyDialogs).taskRunner).run();
    }

    public final void refresh() {
        EditorController host = this.host;
        ContentNode session = host.session;

        boolean showDock = host.isEditing()
                && ((EditState) session.editState).activeBlock != null
                && ((EditState) session.editState).activeBlock.isEditable()
                && ((EditState) session.editState).isLoading;

        int[] colors = UiUtils.accentColors;
        RteDock dock = this.dock;

        if (!showDock) {
            // Resets bold, italic, underline, strike, colours, alignment, list, font, size 12 and
            // spacing 1.2x, then hides the panel.
            if (active) {
                boolean selected = false;

                dock.setTextOptionSelected(dock.boldButton, selected);
                dock.setTextOptionSelected(dock.italicButton, selected);
                dock.setTextOptionSelected(dock.underlineButton, selected);
                dock.setTextOptionSelected(dock.strikeButton, selected);

                ((GradientDrawable) dock.colourPreview.getBackground()).setColor(Color.BLACK);
                for (int i = 0; i < dock.colourSwatches.length; i++) {
                    dock.colourSwatches[i].setBackground(dock.createSwatchBackground(colors[i], false));
                }

                dock.alignLeftButton.setImageResource(R.drawable.chrome_ic_align_left);
                for (ImageView b : dock.alignButtons) {
                    b.setBackground(dock.createPillBackground(false));
                    b.setColorFilter(ContextCompat.getColor(dock.getContext(), R.color.chrome_text_2));
                }
                dock.setTextButtonSelected(dock.noneListButton, false);
                dock.setTextButtonSelected(dock.bulletListButton, false);
                dock.setTextButtonSelected(dock.numberedListButton, false);

                if (dock.fontItemViews != null) {
                    for(int i=0; i<dock.fontItemViews.length; i++) dock.setTextButtonSelected(dock.fontItemViews[i], false);
                }
                dock.sizeValueText.setText(ViewDragUtils.formatDecimal(12.0F));
                // pendingUpdate is raised only around setProgress, as in the visible branch; size
                // 12 maps to progress 12 - 6 = 6.
                dock.pendingUpdate = true;
                dock.sizeSeekBar.setProgress(Math.round(12.0F) - 6);
                dock.pendingUpdate = false;

                dock.lineSpacingButton.setText(ViewDragUtils.formatDecimal(1.2F) + "x");
                for (int i = 0; i < dock.lineSpacingViews.length; i++) {
                    dock.setTextButtonSelected(dock.lineSpacingViews[i], false);
                }

                dock.hidePanel();
                active = false;
            }
            // Visibility is set to GONE on every hidden refresh, even when the controls were
            // already reset.
            dock.setVisibility(View.GONE);

            // Page width and toolbar offset go back to 0 only if a visible refresh had applied
            // them.
            if (shown) {
                shown = false;
                host.setPageWidth(0);
                toolbar.setTranslationY(0);
            }
            return;
        }

        // active is set even when no style is available; the controls then keep their last values,
        // but the dock is still shown and sized.
        active = true;

        TextStyle style = host.getCurrentStyle();
        if (style != null) {
            TextBlock activeBlock = ((EditState) session.editState).activeBlock;
            // Despite its name, alignment holds the block's listStyle; 0, 1 and 2 select the none,
            // bullet and numbered buttons.
            int alignment = (activeBlock != null && activeBlock.isEditable()) ? activeBlock.listStyle : 0;

            dock.setTextOptionSelected(dock.boldButton, style.bold);
            dock.setTextOptionSelected(dock.italicButton, style.italic);
            dock.setTextOptionSelected(dock.underlineButton, style.underline);
            dock.setTextOptionSelected(dock.strikeButton, style.strikethrough);

            ((GradientDrawable) dock.colourPreview.getBackground()).setColor(style.color);
            int selectedIndex = -1;
            // Colours are compared with alpha forced to opaque, so 0x80FF0000 matches 0xFFFF0000.
            // Only the first 12 accent colours are checked, and with no match selectedIndex stays
            // -1, so no swatch is highlighted.
            int textColor = style.color | 0xFF000000;

            for(int i=0; i<12; i++) {
                if ((colors[i] | 0xFF000000) == textColor) {
                    selectedIndex = i;
                    break;
                }
            }

            for(int i=0; i<dock.colourSwatches.length; i++) {
                dock.colourSwatches[i].setBackground(dock.createSwatchBackground(colors[i], i == selectedIndex));
            }

            // Alignment 1, 2 and 3 pick the center, right and justify icons; any other value shows
            // left.
            dock.alignLeftButton.setImageResource(style.alignment == 1 ? R.drawable.chrome_ic_align_center :
                    style.alignment == 2 ? R.drawable.chrome_ic_align_right :
                            style.alignment == 3 ? R.drawable.chrome_ic_align_justify :
                                    R.drawable.chrome_ic_align_left);

            int[] alignValues = {0, 1, 2, 3};
            for (int i = 0; i < dock.alignButtons.length; i++) {
                boolean selected = style.alignment == alignValues[i];
                dock.alignButtons[i].setBackground(dock.createPillBackground(selected));
                dock.alignButtons[i].setColorFilter(ContextCompat.getColor(dock.getContext(), selected ? R.color.chrome_accent : R.color.chrome_text_2));
            }

            dock.setTextButtonSelected(dock.noneListButton, alignment == 0);
            dock.setTextButtonSelected(dock.bulletListButton, alignment == 1);
            dock.setTextButtonSelected(dock.numberedListButton, alignment == 2);

            if (dock.fontItemViews != null) {
                for(int i=0; i<dock.fontItemViews.length; i++) {
                    dock.setTextButtonSelected(dock.fontItemViews[i], style.fontId == dock.fontIds[i]);
                }
            }

            dock.sizeValueText.setText(ViewDragUtils.formatDecimal(style.fontSize));

            dock.pendingUpdate = true;
            // the seek bar covers font sizes 6..96
            float clampedSize = 6.0F;
            if (!(style.fontSize < 6.0F)) {
                clampedSize = 96.0F;
                if (!(style.fontSize > 96.0F)) {
                    clampedSize = style.fontSize;
                }
            }
            dock.sizeSeekBar.setProgress(Math.round(clampedSize) - 6);
            dock.pendingUpdate = false;

            // Line spacing is lineHeight divided by fontSize; for example 18 / 12 = 1.5. A
            // non-positive font size falls back to 1.2. A preset is selected when it lies within
            // 0.05 of this value.
            float currentSpacing = style.fontSize > 0f ? (style.lineHeight / style.fontSize) : 1.2F;
            dock.lineSpacingButton.setText(ViewDragUtils.formatDecimal(currentSpacing) + "x");
            for (int i = 0; i < dock.lineSpacingViews.length; i++) {
                boolean selected = Math.abs(currentSpacing - RteDock.LINE_SPACING_PRESETS[i]) < 0.05f;
                dock.setTextButtonSelected(dock.lineSpacingViews[i], selected);
            }
        }

        dock.setVisibility(View.VISIBLE);

        // The dock is lifted by dockHeight when collapsed and by extraHeight when expanded.
        dock.setTranslationY(this.expanded ? -(this.extraHeight) : -this.dockHeight);

        // width is the vertical space reserved, taken from the dock's laid-out height or
        // dockHeight if that height is 0. Expanded adds extraHeight: not laid out, with dockHeight
        // 150 and extraHeight 200, it gives 350.
        int width;
        if (this.expanded) {
            int h = dock.getHeight();
            if (h <= 0) h = this.dockHeight;
            width = h + this.extraHeight;
        } else {
            int h = dock.getHeight();
            width = h <= 0 ? this.dockHeight : h;
        }

        host.setPageWidth(width);
        // The toolbar is lifted by the same amount that is reserved for the page, so it sits above
        // the dock.
        toolbar.setTranslationY(-width);
        shown = true;
    }
}

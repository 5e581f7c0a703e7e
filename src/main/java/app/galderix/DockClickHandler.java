/*
 * Handles a click on one dock control, and the fixed action code given at construction picks the
 * command. Codes 0 to 3 and 14 open the color, align, list, line and size panels, and any other
 * code opens the font panel. Codes 4 and 5 step the font size, 7 to 9 set alignment, 10 to 13
 * toggle bold, italic, underline and strikethrough, and 6 opens the font pack dialog. Style
 * commands read the current style from the presenter's host EditorController and apply a copy with
 * one field changed. With no listener or no current style they do nothing.
 */
package app.galderix;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import chrome.SheetOverlay;

import com.syromex.pdf.editor.ui.features.text.RteDock;

import app.back.TaskRunner;
import editor.input.EditorController;
import model.TextStyle;
import callbacks.ValueCallback;

/**
 * Both fields are final, so a handler always runs the same command on the same dock.
 */
public final class DockClickHandler implements View.OnClickListener {
    public final int action;
    public final RteDock dock;

    public DockClickHandler(RteDock dock, int action) {
        this.action = action;
        this.dock = dock;
    }

    

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.showPanel("color");
                break;
            }
            case 1: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.showPanel("align");
                break;
            }
            case 2: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.showPanel("list");
                break;
            }
            case 3: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.showPanel("line");
                break;
            }
            case 4: {
                // The dock's listener is cast to RteDockPresenter to reach its host, so a listener
                // of any other type throws ClassCastException here.
                DockListener l4 = dock.listener;
                if (l4 != null) {
                    EditorController h = ((RteDockPresenter) l4).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    // One point smaller, clamped to 4..200.
                    float newSize = (float) Math.ceil(currentStyle.fontSize - 0.001) - 1f;
                    // The 0.001 offset before ceil makes a size just above a whole number count as
                    // that number: 12.4 gives 13 - 1 = 12, while 12.0 and 12.0005 both give 12 - 1
                    // = 11. A size of 4.0 gives 3, which the clamp lifts back to 4.
                    h.applyStyle(currentStyle.withFontSize(newSize < 4f ? 4f : newSize > 200f ? 200f : newSize));
                }
                break;
            }
            case 5: {
                DockListener l5 = dock.listener;
                if (l5 != null) {
                    EditorController h = ((RteDockPresenter) l5).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    // One point larger, clamped to 4..200.
                    float newSize = ((float) Math.floor(currentStyle.fontSize + 0.001)) + 1f;
                    // Adding 0.001 before floor makes a size just below a whole number count as
                    // that number: 12.4 gives 12 + 1 = 13, and 11.9995 and 12.0 both give 13. A
                    // size of 200.0 gives 201, which the clamp pulls back to 200.
                    h.applyStyle(currentStyle.withFontSize(newSize < 4f ? 4f : newSize > 200f ? 200f : newSize));
                }
                break;
            }
            case 6: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                // Walks down the ContextWrapper chain through getBaseContext until an Activity
                // turns up. A context that is not a wrapper ends the walk with no activity, and
                // then no dialog is shown.
                Context context = dock.getContext();
                Activity activity = null;
                while (true) {
                    if (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    } else {
                        break;
                    }
                }
                if (activity != null) {
                    // The task is handed to the dialog. When it runs, action 3 takes the default
                    // branch of DockFontRefreshTask and rebuilds the dock's font panel.
                    final DockFontRefreshTask factory = new DockFontRefreshTask(dock, 3);
                    // The one-element array lets the TaskRunner, built before the overlay exists,
                    // reach that overlay later. It holds null until show returns and the overlay
                    // is stored below.
                    final SheetOverlay[] ref = new SheetOverlay[1];
                    TaskRunner host = new TaskRunner(ref, 25);
                    SheetOverlay overlay = SheetOverlay.show(activity, new FontPackDialog(activity, factory, host), true, true,
                            new ValueCallback(18));
                    ref[0] = overlay;
                }
                break;
            }
            case 7: {
                DockListener l7 = dock.listener;
                // Controls 7, 8 and 9 pass alignment codes 0, 1 and 2 unchanged to the presenter.
                if (l7 != null) ((RteDockPresenter) l7).applyAlignment(0);
                break;
            }
            case 8: {
                DockListener l8 = dock.listener;
                if (l8 != null) ((RteDockPresenter) l8).applyAlignment(1);
                break;
            }
            case 9: {
                DockListener l9 = dock.listener;
                if (l9 != null) ((RteDockPresenter) l9).applyAlignment(2);
                break;
            }
            case 10: {
                DockListener l10 = dock.listener;
                if (l10 != null) {
                    EditorController h = ((RteDockPresenter) l10).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    // The style is rebuilt with every field copied and only bold inverted. Cases
                    // 11 to 13 do the same for italic, underline and strikethrough.
                    h.applyStyle(new TextStyle(currentStyle.fontId, currentStyle.fontSize, currentStyle.lineHeight,
                            currentStyle.color, currentStyle.alignment, !currentStyle.bold, currentStyle.italic,
                            currentStyle.underline, currentStyle.strikethrough));
                }
                break;
            }
            case 11: {
                DockListener l11 = dock.listener;
                if (l11 != null) {
                    EditorController h = ((RteDockPresenter) l11).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    h.applyStyle(new TextStyle(currentStyle.fontId, currentStyle.fontSize, currentStyle.lineHeight,
                            currentStyle.color, currentStyle.alignment, currentStyle.bold, !currentStyle.italic,
                            currentStyle.underline, currentStyle.strikethrough));
                }
                break;
            }
            case 12: {
                DockListener l12 = dock.listener;
                if (l12 != null) {
                    EditorController h = ((RteDockPresenter) l12).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    h.applyStyle(new TextStyle(currentStyle.fontId, currentStyle.fontSize, currentStyle.lineHeight,
                            currentStyle.color, currentStyle.alignment, currentStyle.bold, currentStyle.italic,
                            !currentStyle.underline, currentStyle.strikethrough));
                }
                break;
            }
            case 13: {
                DockListener l13 = dock.listener;
                if (l13 != null) {
                    EditorController h = ((RteDockPresenter) l13).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    h.applyStyle(new TextStyle(currentStyle.fontId, currentStyle.fontSize, currentStyle.lineHeight,
                            currentStyle.color, currentStyle.alignment, currentStyle.bold, currentStyle.italic,
                            currentStyle.underline, !currentStyle.strikethrough));
                }
                break;
            }
            case 14: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                dock.showPanel("size");
                break;
            }
            default: {
                float[] presets = RteDock.LINE_SPACING_PRESETS;
                // Any action outside 0 to 14, including a negative code, opens the font panel.
                dock.showPanel("font");
                break;
            }
        }
    }
}

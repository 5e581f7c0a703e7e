/*
 * Runs one of two engine jobs for a text edit controller and posts the result to its task queue.
 * Mode 0 comes from the constructor taking a PointF: it asks the engine for the character index at
 * that point inside the block and posts it. Mode 1 comes from the constructor taking a font
 * dialog: it loads the dialog's font from assets through FontLoader.addOnce and posts whether that
 * succeeded. point and callback hold different types in each mode, so run casts them according to
 * mode.
 */
package app.editor;

import android.content.Context;
import android.graphics.PointF;

import app.font.FontLoader;
import app.fragment.effects.SpecialEffectsHelper;
import app.jaldetro.engine.AssetFontSource;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.galderix.FontAssistDialog;
import app.util.TypedHolder;
import blocks.TextBlock;
import callbacks.FlagResultTask;

public final class PointHitTask implements Runnable {
    public final float x;
    public final float y;

    public final Object point;
    public final Object callback;

    public final int mode;
    public final TextEditController owner;
    public final EzPdfEditorEngine model;
    public final TextBlock block;

    /**
     * The font name is later read from the dialog, not from the fontName argument stored in
     * callback.
     */
    public PointHitTask(float pointDipX, float pointDipY, String fontName, EzPdfEditorEngine session, TextBlock target, FontAssistDialog fontInfoRequest, TextEditController controller) {
        this.mode = 1;
        this.owner = controller;
        this.model = session;
        this.point = fontInfoRequest;
        this.block = target;
        this.callback = fontName;
        this.x = pointDipX;
        this.y = pointDipY;
    }

    public PointHitTask(TextEditController controller, EzPdfEditorEngine session, TextBlock target, PointF pointDip, TypedHolder callback, float pointDipX, float pointDipY) {
        this.mode = 0;
        this.owner = controller;
        this.model = session;
        this.block = target;
        this.point = pointDip;
        this.callback = callback;
        this.x = pointDipX;
        this.y = pointDipY;
    }

    public final void run() {

        int mode = this.mode;
        Object point = this.point;
        TextEditController owner = this.owner;
        EzPdfEditorEngine model = this.model;
        switch (mode) {
            case 0: {
                PointF p = (PointF) point;
                float x0 = p.x;
                float y0 = p.y;
                TextBlock block2 = this.block;
                // The lookup uses the PointF's coordinates, not the x and y fields.
                int idx = model.findCharAt(x0, y0, block2);
                TextEditQueue queue = owner.taskQueue;
                queue.postTask(new com.google.android.material.datepicker.g_2(this, idx, 8));
                return;
            }
            default: {
                Context context = owner.editorView.getContext();
                FontAssistDialog dialog = (FontAssistDialog) point;

                String fontName = dialog.fontInfo.fontName;
                boolean loaded = false;
                // A missing context or font name skips loading, and false is posted.
                if (context != null && fontName != null) {
                    // For example, font name Serif gives the key asset:Serif:-1.
                    String key = SpecialEffectsHelper.concatThreeStrings("asset:", fontName, ":-1");
                    // The loader gets the application context rather than the view's context.
                    Context appContext = context.getApplicationContext().getApplicationContext();
                    AssetFontSource loader = new AssetFontSource(appContext, fontName);
                    loaded = FontLoader.addOnce(model, key, loader);
                }
                TextEditQueue queue2 = owner.taskQueue;
                queue2.postTask(new FlagResultTask(2, this, loaded));
            }
        }
    }
}

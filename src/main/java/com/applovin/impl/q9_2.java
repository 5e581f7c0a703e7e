package com.applovin.impl;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.synedor.documentreader.wordoffice.MainActivity;

import ads2.NativeAdCallback;
import app.blocks.BlockActions;
import app.callback.StampSheetCallback;
import app.comment.CommentTextCallback;
import app.style.StylePanel;
import chrome.DismissListener;
import ads2.NativeAds;
import app.databinding.ConfirmDialogBinding;
import app.jaldetro.engine.PageEdit;
import com.briteto.pdf.edit.EzPdfEditorPage;
import model.TextStyle;
import kotlin.jvm.internal.Ref;

/**
 * The native-ad callback of the home screen's exit dialog (BackPressHandler). The binding is the
 * dialog's variant-1 binding: btnCancel holds the fl_native frame and btnDelete the native_loading
 * progress bar. The ad is kept in the holder the dialog's dismiss listener reads, so dismissing
 * the dialog destroys it.
 *
 * <p>Made with (out, rect, text, style) it is instead InsertTextTask's page edit: it inserts text
 * as a new block in rect (left, top, right, bottom, page units) in style, and puts the new block's
 * index in out[0] (-1 when the page refused).
 *
 * <p>Made with (actions, sheet, callback, request) it is the dismiss listener of a visual stamp's
 * colour sheet (PdfPageView.showStampColorSheet).
 */
public final class q9_2 implements NativeAdCallback, PageEdit, DismissListener {
    public final ConfirmDialogBinding a;
    public final Dialog b;
    public final MainActivity c;
    public final Ref.ObjectRef<NativeAd> d;

    public int[] out;
    public float[] rect;
    public String text;
    public TextStyle style;

    public BlockActions actions;
    public StylePanel sheet;
    public StampSheetCallback callback;
    public CommentTextCallback request;

    public q9_2(BlockActions actions, StylePanel sheet, StampSheetCallback callback, CommentTextCallback request) {
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
        this.actions = actions;
        this.sheet = sheet;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Stamp colour sheet role: the panel closed (cancelled, or a colour was picked). Only the
     * sheet still open for this request clears the holder and tells the page view; one that
     * BlockActions.dismiss already replaced does nothing.
     */
    @Override
    public void onDismiss(int reason) {
        if (actions.sheet != sheet || actions.pendingComment != request) {
            return;
        }
        actions.sheet = null;
        actions.sheetHandle = null;
        actions.pendingComment = null;
        actions.pendingCallback = null;
        callback.onSheetClosed();
    }

    public q9_2(int[] out, float[] rect, String text, TextStyle style) {
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
        this.out = out;
        this.rect = rect;
        this.text = text;
        this.style = style;
    }

    /** Insert-text role: adds the block; letter spacing stays normal (0). */
    @Override
    public boolean apply(EzPdfEditorPage page) {
        out[0] = page.insertText(rect, text, style.fontSize, 0f, style.fontId, style.color, style.alignment,
                style.bold, style.italic, style.underline, style.strikethrough);
        return out[0] >= 0;
    }

    public q9_2(ConfirmDialogBinding binding, Dialog dialog, MainActivity activity, Ref.ObjectRef<NativeAd> adHolder) {
        this.a = binding;
        this.b = dialog;
        this.c = activity;
        this.d = adHolder;
    }

    /**
     * A null ad (no fill, or ads hidden for premium users) hides the ad frame. An ad that arrives
     * after the dialog was dismissed or the activity finished is destroyed at once, because the
     * dismiss listener has already run and nothing else would release it.
     */
    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        FrameLayout frame = (FrameLayout) a.btnCancel;
        a.btnDelete.setVisibility(View.GONE);
        if (ad == null) {
            frame.setVisibility(View.GONE);
            return;
        }
        if (!b.isShowing() || c.isFinishing() || c.isDestroyed()) {
            ad.destroy();
            return;
        }
        d.element = ad;
        NativeAds.showNative(c, ad, frame);
    }
}

package com.applovin.impl;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.synedor.documentreader.wordoffice.MainActivity;

import ads2.NativeAdCallback;
import ads2.NativeAds;
import app.databinding.ConfirmDialogBinding;
import kotlin.jvm.internal.Ref;

/**
 * The native-ad callback of the home screen's exit dialog (BackPressHandler). The binding is the
 * dialog's variant-1 binding: btnCancel holds the fl_native frame and btnDelete the native_loading
 * progress bar. The ad is kept in the holder the dialog's dismiss listener reads, so dismissing
 * the dialog destroys it.
 */
public final class q9_2 implements NativeAdCallback {
    public final ConfirmDialogBinding a;
    public final Dialog b;
    public final MainActivity c;
    public final Ref.ObjectRef<NativeAd> d;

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

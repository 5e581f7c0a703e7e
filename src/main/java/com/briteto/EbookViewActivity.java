/*
 * Shows an ebook in the vertical viewer and, when DocumentIdCodec.shouldHandleBack accepts the
 * launching intent, replaces the inherited back handling. In that case onBackPressed and
 * onBackPressedFinishImpl both route to onBackPressedImpl, which starts the exit flow only when
 * launchGate.tryStart() returns true. Otherwise each back method defers to the superclass.
 * onCreate applies the saved theme before the superclass builds the screen, then switches to full
 * screen.
 */
package com.briteto;

import app.ads2.MultiCallback;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.synedor.documentreader.wordoffice.R;
import com.sysafen.ezteditor.core.common.OneShotGate;

import ads2.AdBannerHelper;
import ads2.HandleInterstitialAds;

import docs.scan.EbookExitAdCallback;

import org.ebookdroid.ui.viewer.VerticalViewActivity;

import app.util5.AppUtils;

import codec.DocumentIdCodec;

public class EbookViewActivity extends VerticalViewActivity {

    public static final int ZERO;

    public final OneShotGate launchGate = new OneShotGate();

    static {
        ZERO = 0;
    }

    @Override
    public final void onBackPressed() {
        if (DocumentIdCodec.shouldHandleBack(getIntent())) {
            onBackPressedImpl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onBackPressedImpl() {
        if (DocumentIdCodec.shouldHandleBack(getIntent())) {
            // When tryStart returns false, the press does nothing: it neither starts another exit
            // flow nor falls through to the superclass.
            if (launchGate.tryStart()) {
                MultiCallback cb = new MultiCallback(this, 14);
                // The interstitial loads only when canShowAds allows it, and cb closes the viewer
                // once its flow is over; with no ads to show (premium) the viewer closes at once.
                if (DocumentIdCodec.canShowAds(this)) {
                    HandleInterstitialAds.load(this, new EbookExitAdCallback(this, cb));
                } else {
                    cb.onScanFinished(true);
                }
            }
        } else {
            super.onBackPressedImpl();
        }
    }

    @Override
    public final void onBackPressedFinishImpl() {
        if (DocumentIdCodec.shouldHandleBack(getIntent())) {
            onBackPressedImpl();
        } else {
            super.onBackPressedFinishImpl();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created there pick it up.
        AppUtils.applyThemeSetting(this, AppUtils.getThemePreference(this));
        super.onCreate(savedInstanceState);
        putFullScreen();
    }
    @Override
    public final void onLoadBanner(Activity activity) {
        super.onLoadBanner(activity);
        ViewGroup viewGroup = findViewById(R.id.banner);

        // A failing banner load is printed and swallowed, so an ad error cannot take down the
        // viewer.
        try {
            AdBannerHelper.loadFragmentBanner(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Shows PDFs through DocumentActivity and supplies it a ZensaTor and a banner ad provider, each
 * created with this activity. onCreate rewrites the launch intent with DocumentInputUtils before
 * the base viewer starts. onDestroy detaches the ZensaTor's preference listener, drops its
 * preferences and releases both ad objects.
 */
package com.synedor.documentreader.wordoffice;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.BannerAdProvider;
import com.sysafen.ezteditor.core.common.BannerAdProviderOwner;
import com.sysafen.ezteditor.core.common.ZensaTor;
import com.sysafen.ezteditor.core.common.ZensaTorOwner;

import app.ads3.ZensaTorImpl;

import ads.BannerAdProviderImpl;

import documents.DocumentInputUtils;

public final class PDFViewerActivity extends DocumentActivity
        implements ZensaTorOwner, BannerAdProviderOwner {

    public final ZensaTorImpl zensaTor =
            new ZensaTorImpl(this);

    public final BannerAdProviderImpl bannerAdProvider =
            new BannerAdProviderImpl(this);

    @Override
    public final ZensaTor getZensaTor() {
        return zensaTor;
    }

    @Override
    public final BannerAdProvider getBannerAdProvider() {
        return bannerAdProvider;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the base viewer reads the intent already prepared.
        DocumentInputUtils.prepareIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The listener is unregistered while the preferences are still held; setPrefs(null) comes
        // after, since once cleared they can no longer be reached to unregister it.
        ZensaTorImpl provider = zensaTor;
        SharedPreferences preferences = provider.getPrefs();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(provider.getPrefsListener());
        }
        provider.setPrefs(null);
        provider.releaseAds();
        bannerAdProvider.release();
    }
}

/*
 * Serves SheetsFragment both as a fragment-result listener and as an activity-result callback,
 * with kind choosing the handler in each role. As a fragment-result listener, kind 0 handles the
 * password result and every other kind handles the protection result. As an activity-result
 * callback, kinds 2, 3 and 4 handle open, XLSX export and ODS export, and every other kind,
 * including 0 and 1, handles PDF export.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import androidx.activity.result.ActivityResultCallback;

public final class SheetsFragmentCallback implements FragmentResultListener, ActivityResultCallback {
    public final SheetsFragment fragment;

    // Selects which handler is dispatched.
    public final int kind;

    @Override // androidx.fragment.app.FragmentResultListener
    public void onFragmentResult(String key, Bundle bundle) {
        // Every kind except 0 reaches the protection handler, including the kinds 2 to 5 that
        // onActivityResult dispatches on.
        switch (this.kind) {
            case 0:
                SheetsFragment.onPasswordResult(this.fragment, key, bundle);
                return;
            default:
                SheetsFragment.onProtectionResult(this.fragment, key, bundle);
                return;
        }
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
        switch (this.kind) {
            // The result is cast to Uri; a null result passes the cast and reaches the handler as
            // null.
            case 2:
                SheetsFragment.handleOpenResult(this.fragment, (Uri) result);
                return;
            case 3:
                SheetsFragment.handleXlsxExportResult(this.fragment, (Uri) result);
                return;
            case 4:
                SheetsFragment.handleOdsExportResult(this.fragment, (Uri) result);
                return;
            default:
                SheetsFragment.handlePdfExportResult(this.fragment, (Uri) result);
                return;
        }
    }

    public SheetsFragmentCallback(SheetsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}

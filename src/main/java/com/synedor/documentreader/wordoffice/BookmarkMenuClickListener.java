/*
 * Handles the bookmark row of the options sheet. It only logs a bookmark event and an
 * add-to-favorite click with the current screen name and file size, then dismisses the sheet; no
 * bookmark is stored by this code.
 */
package com.synedor.documentreader.wordoffice;

import android.view.View;

import com.synedor.documentreader.wordoffice.common.App;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.TrackingManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class BookmarkMenuClickListener implements View.OnClickListener {

    final FileMenuClickListener menuListener;

    final BottomSheetDialog dialog;

    public BookmarkMenuClickListener(FileMenuClickListener menuListener, BottomSheetDialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        App.trackingEvent("bookmark_office");
        TrackingManager.logEventButtonClick(
                "add_to_favorite",
                AppPreferences.getInstance().getNameScreen(),
                AppActivity.getFileSizeForEvent(menuListener.activity)
        );
        dialog.dismiss();
    }
}

/*
 * Handles the scroll mode row of the options sheet by flipping the saved scroll_mode preference
 * between 0 and 1 and applying the matching view mode to the office application.
 */
package com.synedor.documentreader.wordoffice;

import android.view.View;

import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.common.SharedPrefUtils;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.TrackingManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ScrollModeMenuClickListener implements View.OnClickListener {

    final FileMenuClickListener menuListener;

    final BottomSheetDialog dialog;

    public ScrollModeMenuClickListener(FileMenuClickListener menuListener, BottomSheetDialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        TrackingManager.logEventButtonClick(
                "page_by_page_view",
                AppPreferences.getInstance().getNameScreen(),
                AppActivity.getFileSizeForEvent(menuListener.activity)
        );
        App.trackingEvent("scroll_mode_office");
        dialog.dismiss();
        try {
            // Without an office application nothing changes, not even the preference.
            if(AppActivity.getOfficeApplication(menuListener.activity)==null){
                return;
            }
            // A stored 0 becomes 1, shows the page-by-page label and calls switchViewMode(0). Any
            // other value becomes 0, shows the scroll label and calls switchViewMode(2). The label
            // is taken from the activity, not from the dialog.
            if(SharedPrefUtils.getIntData(menuListener.activity,"scroll_mode") == 0){
                SharedPrefUtils.saveData(menuListener.activity,"scroll_mode",1);
                AppActivity.getPageByPageLabel(menuListener.activity).setText(menuListener.activity.getResources().getString(R.string.page_by_page_view));
                AppActivity.getOfficeApplication(menuListener.activity).switchViewMode(0);
            }else{
                SharedPrefUtils.saveData(menuListener.activity,"scroll_mode",0);
                AppActivity.getPageByPageLabel(menuListener.activity).setText(menuListener.activity.getResources().getString(R.string.scroll_view));
                AppActivity.getOfficeApplication(menuListener.activity).switchViewMode(2);
            }
        }catch (Exception e){}
    }
}

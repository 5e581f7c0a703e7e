/*
 * Receives callbacks from the LibreOffice-based viewer on behalf of the hosting AppActivity. Ad
 * revenue reports go to ROAS tracking and Adjust and are added to stored lifetime totals. Closing
 * a document starts a DocumentFileObserver on the open file, so a later write triggers a reload.
 * Menu selections are logged together with the file's extension.
 */
package com.synedor.documentreader.wordoffice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.synedor.documentreader.wordoffice.ads.OpenAds;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.dynamic.LibreOfficeProxy;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.TrackingManager;

import java.io.File;

class OfficeDocumentCallback implements LibreOfficeProxy.DocumentCallback {

    final AppActivity activity;

    public OfficeDocumentCallback(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdRevenueReceived(long valueMicros, String currency, String networkName, String adUnitId) {
        try {
            App.initROAS(valueMicros, currency);
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            // Converts micros to currency units, so 1,500,000 becomes 1.5. The value is computed
            // as a float and then widened, so Adjust and the impression event receive the same
            // number.
            float revenue = valueMicros / 1000000f;
            double revenueValue = revenue;
            adjustAdRevenue.setRevenue(revenueValue, currency);
            Adjust.trackAdRevenue(adjustAdRevenue);
            // From here revenue holds the new lifetime total, which is why the resettable total
            // below recomputes this impression's value from valueMicros instead of reusing
            // revenue.
            revenue = AppPreferences.getInstance().getAdLtv() + revenue;
            AppPreferences.getInstance().setAdLtv(revenue);
            AppPreferences.getInstance().setCurrency(currency);
            revenue = AppPreferences.getInstance().getResettableAdLtv() + (valueMicros / 1000000f);
            AppPreferences.getInstance().setResettableAdLtv(revenue);
            TrackingManager.logEventAdImpression("banner", adUnitId, networkName, AppPreferences.getInstance().getNameScreen(), revenueValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onDocumentClosed() {
        OpenAds.flagQC = 0;
        try {
            // The previous observer is stopped first, so the old and new observers do not both
            // trigger a reload for the same write.
            if (activity.observer != null) {
                activity.observer.stopWatching();
            }
            // If the activity has no file path, new File(null) throws and the catch only logs it,
            // leaving no active observer.
            File newFile = new File(AppActivity.getFilePath(activity));
            activity.observer = new DocumentFileObserver(this, newFile.getParent(), newFile);
            activity.observer.startWatching();
        } catch (Exception e) {
            Log.d("TANHXXXX =>>>>>", "error: " + e.getMessage());
        }
    }

    @Override
    public void onMenuItemSelected(String menuItemIdentifier) {
        Bundle params = new Bundle();
        params.putString("menu_item_id", menuItemIdentifier);
        if (AppActivity.getFilePath(activity)!=null && AppActivity.getFilePath(activity).contains(".")){
            params.putString("file_type", AppActivity.getFilePath(activity).substring(AppActivity.getFilePath(activity).lastIndexOf(".")+1));
        }
        App.trackingEvent("libre_menu_item_selected", params);
    }
}

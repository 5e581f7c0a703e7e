/*
 * Billing callbacks for the premium screen. Purchase updates and purchase history both acknowledge
 * every purchased, unacknowledged item, while product details are appended to the activity's
 * product list and then handed to the UI thread.
 */
package app.browse;

import com.synedor.documentreader.wordoffice.PremiumActivity;

import java.util.List;

import app.common.DispatchRunnable;
import app.support2.MultiRoleHandler;
import app.util3.ProductDetailsListener;
import app.util3.Purchase;
import app.util3.PurchaseHistoryListener;
import app.util3.PurchasesUpdateListener;
import app.util3.Snapshot;

public final class PremiumBillingListener implements PurchasesUpdateListener, PurchaseHistoryListener, ProductDetailsListener {

    public final PremiumActivity activity;

    public PremiumBillingListener(PremiumActivity premiumActivity) {
        this.activity = premiumActivity;
    }

    @Override
    public void onPurchasesUpdated(Snapshot snapshot, List list) {
        PremiumActivity premiumActivity = this.activity;
        // Only response code 0 is acted on; any other code leaves the list untouched.
        if (snapshot.responseCode == 0) {
            for (Purchase purchase : (List<Purchase>) list) {
                // State 1 with no acknowledgement yet is the only case acknowledged, so purchases
                // already marked acknowledged are skipped.
                if (purchase.getState() == 1 && !purchase.isAcknowledged()) {
                    premiumActivity.acknowledgePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onPurchaseHistory(Snapshot snapshot, List list) {
        PremiumActivity premiumActivity = this.activity;
        // A null history list is skipped, just as a non-zero code is.
        if (snapshot.responseCode == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                if (purchase.getState() == 1 && !purchase.isAcknowledged()) {
                    premiumActivity.acknowledgePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onProductDetails(Snapshot snapshot, MultiRoleHandler detailsHandler) {
        final PremiumActivity premiumActivity = this.activity;
        final List list = (List) detailsHandler.primary;

        if (snapshot.responseCode != 0) return;
        try {
            // A failure while appending is printed, and the list is still sent to the UI thread
            // below.
            premiumActivity.productIds.addAll(list);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        premiumActivity.runOnUiThread(new DispatchRunnable(29, premiumActivity, list));
    }
}

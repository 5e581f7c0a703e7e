/*
 * Each trial button logs an app event and an IAP click with the screen's placement, then searches
 * the activity's loaded products for the matching id and starts billing for the first match.
 */
package app.browse;

import android.view.View;

import com.synedor.documentreader.wordoffice.PremiumActivity;
import com.synedor.documentreader.wordoffice.common.App;

import java.util.Iterator;

import app.analytics2.AnalyticsLogger;
import app.util3.BillingProduct;

/**
 * Premium screen clicks: kind 0 buys the yearly trial, kind 1 the monthly
 * trial, any other kind goes back.
 */
public final class PlanClickListener implements View.OnClickListener {

    public final int kind;
    public final PremiumActivity activity;

    public PlanClickListener(PremiumActivity host, int kind) {
        this.kind = kind;
        this.activity = host;
    }


    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                PremiumActivity activity = this.activity;
                // Yearly clears purchaseReady and monthly sets it, each before any logging or
                // billing, so the flag is written even if a later step fails.
                activity.purchaseReady = false;
                try {
                    App.logEvent("yearly_click");
                    AnalyticsLogger.logIapClick(activity.placement, "yearly_trial");
                    // Linear search over productIds: the loop stops after the first match
                    // launches, and if no product has this id nothing is launched, though the
                    // click is still logged.
                    Iterator iterator = activity.productIds.iterator();
                    while (iterator.hasNext()) {
                        BillingProduct billingProduct = (BillingProduct) iterator.next();
                        if (billingProduct.productId.equals("yearly_trial")) {
                            activity.launchBillingFlow(billingProduct);
                            break;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            }
            case 1: {
                PremiumActivity activity = this.activity;
                activity.purchaseReady = true;
                try {
                    App.logEvent("monthly_click");
                    AnalyticsLogger.logIapClick(activity.placement, "monthly_trial");
                    Iterator iterator = activity.productIds.iterator();
                    while (iterator.hasNext()) {
                        BillingProduct billingProduct = (BillingProduct) iterator.next();
                        if (billingProduct.productId.equals("monthly_trial")) {
                            activity.launchBillingFlow(billingProduct);
                            break;
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            }
            default: {
                // Kinds other than 0 and 1 route through the back dispatcher, so registered back
                // callbacks run as for a system back.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}

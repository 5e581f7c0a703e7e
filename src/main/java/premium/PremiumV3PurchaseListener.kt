/*
 * Serves as all three billing callbacks for PremiumV3Activity. On response code 0, both purchase
 * callbacks pass each purchase with state 1 that is not yet acknowledged to
 * activity.handlePurchase. Product details received on code 0 are appended to activity.purchases,
 * which PremiumV3ClickListener searches by selectedPlan. TaskRunner code 15 then runs on the UI
 * thread with only the newly received list.
 */
package premium

import app.support2.MultiRoleHandler
import app.task2.TaskRunner
import app.util3.Purchase as ActionFragment
import app.util3.ProductDetailsResponseListener
import app.util3.PurchasesResponseListener
import app.util3.PurchasesUpdatedListener
import app.util3.Snapshot
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity

class PremiumV3PurchaseListener(val activity: PremiumV3Activity) :
    PurchasesResponseListener, ProductDetailsResponseListener, PurchasesUpdatedListener {

    override fun onPurchasesResponse(
        billingResult: Snapshot?,
        purchases: List<ActionFragment>?
    ) {
        // A null billingResult or purchases list throws NullPointerException here;
        // onPurchasesUpdated skips a null list.
        if (billingResult!!.responseCode == 0) {

            for (purchase in purchases!!) {

                if (purchase.state == 1) {

                    if (!purchase.isAcknowledged) {

                        activity.handlePurchase(purchase)

                    }
                }


            }
        }

    }

    override fun onPurchasesUpdated(
        billingResult: Snapshot?,
        purchases: List<ActionFragment>?
    ) {
        if (billingResult!!.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {

                if (purchase.state == 1) {

                    if (!purchase.isAcknowledged) {

                        activity.handlePurchase(purchase)

                    }
                }

            }
        }

    }

    override fun onProductDetailsResponse(
        billingResult: Snapshot,
        result: MultiRoleHandler
    ) {

        val productDetailsList = result.productDetailsList

        if (billingResult.responseCode == 0) {


            try {
                // Appends rather than replaces, so a repeated response duplicates entries; a
                // failure is logged, and the UI task still runs.
                activity.purchases.addAll(productDetailsList)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            activity.runOnUiThread(
                TaskRunner(15,productDetailsList,activity)
            )
        }

    }

}

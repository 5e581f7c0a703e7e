/*
 * Handles clicks on PremiumV2Activity controls, with action picking the behaviour. Action 1 closes
 * the screen. Action 0 logs yearly_click and starts billing for the product with id yearly_trial.
 * Any other value opens PremiumV3Activity with from_v2 set to true and closes this screen.
 */
package premium

import android.content.Intent
import android.view.View
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.iap.PremiumV2Activity
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity

class PremiumV2ClickListener(val activity: PremiumV2Activity, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            1 -> {

                activity.finish()
            }

            0 -> {

                try {

                    App.logEvent("yearly_click")

                    try {
                        // items is filled by PremiumV2PurchaseListener when product details
                        // arrive; before that, the loop finds nothing and the click does nothing
                        // beyond the log. Every entry with a matching id launches a flow.
                        for (productDetails in activity.items) {
                            if (productDetails.productId == "yearly_trial") {
                                activity.launchBillingFlow(productDetails)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            else -> {

                activity.startActivity(
                    Intent(
                        activity,
                        PremiumV3Activity::class.java
                    )
                        .putExtra("from_v2", true)
                )
                activity.finish()
            }
        }
    }

}

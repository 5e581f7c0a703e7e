/*
 * Handles clicks on PremiumV3Activity controls, dispatching on action. isLoading works as the
 * free-trial toggle. Actions 3 and 4 select the yearly or monthly plan, picking its trial id while
 * the toggle is on. Action 2 flips the toggle, keeps selectedPlan on the matching variant and,
 * when turning the toggle on, starts billing at once. Action 0 buys whatever selectedPlan names, 1
 * opens a fixed web page, and other values close the screen.
 */
package premium

import android.content.Intent
import android.net.Uri
import android.view.View
import app.task2.TaskRunner
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.iap.PremiumV2Activity
import com.synedor.documentreader.wordoffice.iap.PremiumV3Activity
import ads2.ActivityTracker

class PremiumV3ClickListener(val activity: PremiumV3Activity, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {


            0 -> {

                try {

                    App.logEvent("purchase_click")

                    try {
                        for (productDetails in activity.purchases) {
                            // Matches by product id against purchases, which
                            // PremiumV3PurchaseListener fills; if no product has loaded or none
                            // matches, nothing launches.
                            if (productDetails.productId == activity.selectedPlan) {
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


            4 -> {
                val monthlyPlanTemp : String = if (activity.isLoading) {
                    activity.monthlyTrialPlan
                } else {
                    activity.monthlyPlan
                }
                activity.selectedPlan = monthlyPlanTemp
                activity.updatePlanSelection()
            }


            3 -> {

                val yearlyPlanTemp: String = if (activity.isLoading) {
                    activity.yearlyTrialPlan
                } else {
                    activity.yearlyPlan
                }

                activity.selectedPlan = yearlyPlanTemp
                activity.updatePlanSelection()
            }

            2 -> {
                val originalYearlyPlan = activity.yearlyPlan
                val originalYearlyTrialPlan = activity.yearlyTrialPlan

                activity.isLoading = !activity.isLoading
                activity.getBinding().switchFreeTrial.isChecked = activity.isLoading

                // onClick runs on the UI thread, so runOnUiThread executes TaskRunner right away:
                // it sees the flipped isLoading but the selectedPlan from before the remap below.
                activity.runOnUiThread(TaskRunner(15, activity.purchases, activity))

                if (activity.isLoading) {

                    try {
                        // Yearly stays yearly and anything else becomes monthly: a selectedPlan
                        // equal to yearlyPlan becomes yearlyTrialPlan, while monthlyPlan, or any
                        // other id, becomes monthlyTrialPlan.
                        activity.selectedPlan =
                            if (activity.selectedPlan != originalYearlyPlan) activity.monthlyTrialPlan else originalYearlyTrialPlan

                        App.logEvent("enable_trial_click")

                        try {
                            for (productDetails in activity.purchases) {
                                if (productDetails.productId == activity.selectedPlan) {
                                    activity.launchBillingFlow(productDetails)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                } else {
                    // Reverse mapping: yearlyTrialPlan becomes yearlyPlan, and any other id
                    // becomes monthlyPlan.
                    activity.selectedPlan =
                        if (activity.selectedPlan != originalYearlyTrialPlan) activity.monthlyPlan else originalYearlyPlan
                }

            }


            1 -> {
                val appUrl = "https://developer.example/home"
                if(appUrl.startsWith("https://") || appUrl.startsWith("http://")) {
                    ActivityTracker.skipNextStart = true
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
                }
            }
            else -> {
                // Unless this screen came from v2 or should return to its caller,
                // PremiumV2Activity is opened first, so leaving this screen lands there.
                if (!activity.fromV2 && !activity.returnToCaller) {
                    activity.startActivity(Intent(activity, PremiumV2Activity::class.java))
                }
                activity.finish()
            }
        }
    }

}

package com.synedor.documentreader.wordoffice.iap

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import ads2.ActivityTracker
import app.common.BlockMessage
import com.synedor.documentreader.wordoffice.databinding.ActivityPremiumV2Binding
import app.dispatch.CallbackDispatcher
import app.support2.MultiHolder
import app.support2.TaskHandler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import premium.PremiumV2ClickListener
import premium.PremiumV2PurchaseListener
import java.util.ArrayList

class PremiumV2Activity : AppCompatActivity() {
    lateinit var binding: ActivityPremiumV2Binding
    lateinit var billingClient: BillingClient
    var items: java.util.ArrayList<ProductDetails> = ArrayList()
    var isBilling: MultiHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        binding = ActivityPremiumV2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, BlockMessage(12))

        intent.getBooleanExtra("from_v3", false)

        isBilling = MultiHolder(this)

        try {
            items = ArrayList()

            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(PremiumV2PurchaseListener(this))
                .build()
            try {
                // The connection opens asynchronously. A failure here leaves billingClient built
                // but not connected.
                billingClient.startConnection(TaskHandler(this, 28))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding.btnStartFreeTrial.setOnClickListener(PremiumV2ClickListener(this, 0))
        binding.icClose.setOnClickListener(PremiumV2ClickListener(this, 1))
        binding.viewAllPlans.setOnClickListener(PremiumV2ClickListener(this, 2))
    }

    override fun onResume() {
        super.onResume()
        try {
            // This runs on every resume, so subscriptions bought or changed while the activity was
            // hidden are picked up. If the builder threw in onCreate, billingClient is
            // uninitialised and the access throws, which is caught here.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build(), PremiumV2PurchaseListener(this)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun launchBillingFlow(skuDetails: ProductDetails) {
        try {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            builder.setProductDetails(skuDetails)

            // Only the first subscription offer is used. A product without offer details throws
            // here, and no billing flow is launched.
            val offer = skuDetails.subscriptionOfferDetails!![0]

            builder.setOfferToken(offer.offerToken)
            val productDetailsList = ImmutableList.of(builder.build())

            val params: BillingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsList)
                .build()

            // The flag stays set even if launchBillingFlow then throws.
            ActivityTracker.isBillingFlowLaunched = true
            billingClient.launchBillingFlow(this, params)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Play Billing refunds purchases that are not acknowledged within three days. The result goes
     * to the CallbackDispatcher.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params, CallbackDispatcher(24, this, purchase))
    }

    companion object {
        const val INITIAL_FLAG = 0
    }
}

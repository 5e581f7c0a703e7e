/*
 * Premium purchase screen that builds a billing client and starts its connection when created,
 * then queries "subs" purchases on every resume. The three buttons each get a
 * PremiumV2ClickListener holding this activity and the index 0, 1 or 2, and billing updates go to
 * PremiumV2PurchaseListener instances. onResume, launchBillingFlow and acknowledgePurchase all use
 * the client built in onCreate.
 */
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
import app.pdf.storage.TaggedHolder
import app.util3.AcknowledgeParams
import app.util3.BillingConnector as BillingClient
import app.util3.BillingClientBuilder
import app.util3.BillingFlowParams
import app.util3.BillingProduct as ProductDetails
import app.util3.ProductParams
import app.util3.Purchase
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
            // onCreate replaces the list, so each created activity starts with no products.
            items = ArrayList()

            val clientBuilder = BillingClientBuilder(this)
            clientBuilder.pendingPurchases = true
            clientBuilder.purchasesUpdatedListener = PremiumV2PurchaseListener(this)
            billingClient = clientBuilder.build()
            // billingClient is assigned before startConnection, so a throw here still leaves the
            // client set for the later methods.
            try {
                billingClient.startConnection(shared.TaggedHolder(this, 28))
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
        // Runs on every resume. If the client was never built, reading the lateinit field throws
        // and this catch absorbs it.
        try {
            val paramsBuilder = TaggedHolder(20)
            paramsBuilder.text = "subs"
            billingClient.queryPurchases(paramsBuilder.buildPurchaseParams(), PremiumV2PurchaseListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun launchBillingFlow(skuDetails: ProductDetails) {
        try {
            val builder = MultiHolder()
            builder.setSource(skuDetails)

            // Only the first offer's token is used; a null or empty offers list throws here, the
            // catch absorbs it, and no flow is launched.
            val offer = skuDetails.offers!![0]

            builder.secondary = offer.offerToken
            val productDetailsList = ImmutableList.of(ProductParams(builder))

            val flowParamsBuilder = BillingFlowParams.newBuilder()
            flowParamsBuilder.primary = ArrayList(productDetailsList)
            val params: BillingFlowParams = flowParamsBuilder.build()

            // Set only after params build without error, just before launchFlow; an earlier throw
            // leaves it unchanged.
            ActivityTracker.skipNextStart = true
            billingClient.launchFlow(this, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgeParams()
        // The token comes from the given purchase, and the result goes to a CallbackDispatcher
        // holding this activity and that same purchase.
        params.purchaseToken = purchase.purchaseToken
        billingClient.acknowledge(params, CallbackDispatcher(24, this, purchase))
    }

    companion object {
        const val INITIAL_FLAG = 0
    }
}

/*
 * Shows a subscription purchase screen and drives its billing. onCreate inflates the layout, reads
 * two intent flags, builds a billing connector with pending purchases enabled and a
 * PremiumV3PurchaseListener, starts its connection, wires six views to listeners and paints the
 * default plan. launchBillingFlow turns a product's first offer into flow parameters and opens the
 * purchase UI. handlePurchase acknowledges a purchase by its token. onResume queries "subs"
 * purchases on every resume, with results going to the same listener class used for purchase
 * updates.
 */
package com.synedor.documentreader.wordoffice.iap

import android.os.Bundle
import android.text.TextUtils

import androidx.core.view.ViewCompat

import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.internal.play_billing.zzbl

import app.back.EdgeToEdgeHelper

import app.pdf.storage.TaggedHolder

import base.BaseActivity

import app.support2.MultiHolder

import ads2.ActivityTracker

import app.util3.AcknowledgeParams
import app.util3.BillingConnector as BillingClient
import app.util3.BillingClientBuilder
import app.util3.BillingFlowParams
import app.util3.BillingProduct
import app.util3.ProductParams
import app.util3.Purchase

import com.synedor.documentreader.wordoffice.databinding.ActivityPremiumV3Binding

import callbacks.ValueCallback


import app.dispatch.CallbackDispatcher

import vision.text.OptionalModuleHelper

import app.pdf.render2.CallbackHolder

import premium.PremiumV3PurchaseListener
import premium.PremiumV3ClickListener

class PremiumV3Activity : BaseActivity() {

    /**
     * Both flags come from the launching intent in onCreate and stay false when the extra is
     * absent.
     */
    var fromV2 = false
    var returnToCaller = false
    var isLoading = false

    /**
     * Assigned only inside onCreate's try block, after the builder is configured.
     */
    lateinit var billingClient: BillingClient
    /**
     * Replaced with a fresh empty list in onCreate before the connector is built.
     */
    var purchases = ArrayList<BillingProduct>()
    lateinit var purchaseHelper: MultiHolder
    val yearlyTrialPlan = "yearly_trial"
    val monthlyTrialPlan = "monthly_trial"
    val monthlyPlan = "monthly"
    val yearlyPlan = "yearly"

    /**
     * Starts as the yearly plan, so the first updatePlanSelection call marks yearly as checked.
     */
    var selectedPlan = yearlyPlan
    private lateinit var binding: ActivityPremiumV3Binding

    companion object {
        /**
         * Passed as flag 0 to the first click listener; the other views get the values 1 to 5.
         */
        private const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EdgeToEdgeHelper.enable(this)

        binding = ActivityPremiumV3Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // Attach the insets listener to the root view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ValueCallback(13))

        fromV2 = intent.getBooleanExtra("from_v2", false)

        returnToCaller =
            intent.getBooleanExtra("premium_return_to_caller", false)

        purchaseHelper = MultiHolder(this)

        // Set up the billing client
        try {

            purchases = ArrayList()
            val clientBuilder = BillingClientBuilder(this)
            // Pending purchases and the purchase listener are set on the builder before build(),
            // so the connector is created with them.
            clientBuilder.pendingPurchases = true
            clientBuilder.helper = OptionalModuleHelper(18)
            clientBuilder.purchasesUpdatedListener = PremiumV3PurchaseListener(this)
            billingClient = clientBuilder.build()
            // startConnection has its own catch, so a failed connection is logged while
            // billingClient stays assigned for later calls.
            try {
                billingClient.startConnection(CallbackHolder(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Every view gets the same listener class with a distinct flag from 0 to 5, so the
        // listener tells clicks apart by that number.
        binding.btnStart.setOnClickListener(PremiumV3ClickListener(this, DEFAULT_FLAG))
        binding.subTerms.setOnClickListener(PremiumV3ClickListener(this, 1))
        binding.btnEnableTrial.setOnClickListener(PremiumV3ClickListener(this, 2))
        binding.btnYearly.setOnClickListener(PremiumV3ClickListener(this, 3))
        binding.btnMonthly.setOnClickListener(PremiumV3ClickListener(this, 4))
        binding.icClose.setOnClickListener(PremiumV3ClickListener(this, 5))

        updatePlanSelection()
    }

    /**
     * Yearly and yearly_trial count as yearly; any other value, such as "monthly_trial", takes the
     * else branch and marks monthly as checked.
     */
    fun updatePlanSelection() {
        if (selectedPlan == yearlyPlan || selectedPlan == yearlyTrialPlan) {
            binding.rdButtonYearly.setImageResource(R.drawable.ic_premium_check)
            binding.rdButtonMonthly.setImageResource(R.drawable.ic_premium_uncheck)

            binding.btnYearly.setBackgroundResource(R.drawable.bg_premium_selected)
            binding.btnMonthly.setBackgroundResource(R.drawable.bg_premium_unselect)
        } else {
            binding.rdButtonYearly.setImageResource(R.drawable.ic_premium_uncheck)
            binding.rdButtonMonthly.setImageResource(R.drawable.ic_premium_check)

            binding.btnYearly.setBackgroundResource(R.drawable.bg_premium_unselect)
            binding.btnMonthly.setBackgroundResource(R.drawable.bg_premium_selected)
        }
    }

    fun getBinding(): ActivityPremiumV3Binding {
        return binding
    }

    /**
     * Only the first offer is used. A null offers list, an empty list or an empty offer token each
     * throw, and the catch prints the trace without launching a flow.
     */
    fun launchBillingFlow(productInfo: BillingProduct) {
        try {
            val paramsBuilder = MultiHolder()
            paramsBuilder.setSource(productInfo)
            val offerToken = productInfo.offers!![0].offerToken
            if (TextUtils.isEmpty(offerToken)) {
                throw IllegalArgumentException("offerToken can not be empty")
            }
            paramsBuilder.secondary = offerToken
            zzbl.zzc(
                paramsBuilder.primary,
                "ProductDetails is required for constructing ProductDetailsParams."
            )
            val productDetailsParamsList =
                listOf(ProductParams(paramsBuilder))

            val flowParamsBuilder = BillingFlowParams.newBuilder()
            flowParamsBuilder.primary = ArrayList(productDetailsParamsList)
            val billingFlowParams = flowParamsBuilder.build()

            // Suppress app resume handling for the billing flow
            ActivityTracker.skipNextStart = true

            // Launch the billing flow
            val billingResult = billingClient.launchFlow(this, billingFlowParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null token throws IllegalArgumentException to the caller, since nothing here catches it.
     * The acknowledgement result goes to CallbackDispatcher with code 25, this activity and the
     * purchase.
     */
    fun handlePurchase(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException(
            "Purchase token must be set"
        )
        val acknowledgePurchaseParams = AcknowledgeParams()
        acknowledgePurchaseParams.purchaseToken = purchaseToken

        billingClient.acknowledge(
            acknowledgePurchaseParams,
            CallbackDispatcher(25, this, purchase)
        )

    }

    override fun onResume() {
        super.onResume()
        try {
            val paramsBuilder = TaggedHolder(20)
            // Limits the query to the "subs" product type; it runs again on each resume, including
            // the first one after onCreate.
            paramsBuilder.text = "subs"
            billingClient.queryPurchases(paramsBuilder.buildPurchaseParams(), PremiumV3PurchaseListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Creates a billing client and starts connecting as soon as it is constructed, then forwards each
 * answer to one BillingUpdatesListener. Setup is reported only when the response is OK, so queries
 * should start from onBillingClientSetupFinished. As the client's PurchasesUpdatedListener, this
 * class also receives purchase results and passes them on without the response code. The listener
 * therefore sees only the list, which can be null.
 */
package com.apps.loancalculatorapp.Subscription

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Connects the billing client and hands its answers to the listener.
 */
class BillingManager(private val activity: Activity, private val listener: BillingUpdatesListener) :
    PurchasesUpdatedListener {

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onPurchasesUpdated(purchases: List<Purchase>?)
        fun onQueryCurrentPurchases(purchases: List<Purchase?>?)
        fun onSkuDetailsResponse(skuDetailsList: List<SkuDetails>?)
    }

    /**
     * The billing library requires enablePendingPurchases before build.
     */
    private val billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other response code makes no call, so the listener never starts its queries.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingClientSetupFinished()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        listener.onPurchasesUpdated(purchases)
    }

    fun queryPurchases() {
        // Asks only for subscription purchases. The response code is dropped and only the list
        // reaches the listener.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
            listener.onQueryCurrentPurchases(purchases)
        }
    }

    fun querySkuDetails(skus: List<String>) {
        // Queries the given ids as subscriptions. The response code is dropped, so on an error the
        // listener gets whatever list the client returns, possibly null.
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
            listener.onSkuDetailsResponse(skuDetailsList)
        }
    }

    fun launchPurchaseFlow(skuDetails: SkuDetails) {
        // Uses the activity given at construction to show the purchase screen. The outcome comes
        // back through onPurchasesUpdated above.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }
}

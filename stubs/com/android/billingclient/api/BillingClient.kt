// Stand-in for Google Play's billing client (com.android.billingclient.api), because the Play
// Store's billing service can't be had here. Only the members that the app calls, in the client's
// shapes. It connects at once and holds no purchase, so it answers unpaid; only a test's own call
// to BillingClient.recordPurchase makes the queries and the purchase flow return a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val originalJson: String, val signature: String) {
    val skus: ArrayList<String>
        get() {
            val ids = JSONObject(originalJson).getJSONArray("productIds")
            return ArrayList((0 until ids.length()).map { ids.getString(it) })
        }
}

class SkuDetails(val originalJson: String) {
    val sku: String get() = JSONObject(originalJson).getString("productId")
    val type: String get() = JSONObject(originalJson).getString("type")
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.SUBS
        fun setSkusList(skusList: List<String>) = apply { skus = skusList }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Ignored here and not required by build, unlike the real client, which refuses to build
         * without it.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val handler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Always reports OK; the real client can report an error or a lost connection.
        handler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val found = purchases.filter { JSONObject(it.originalJson).optString("type") == skuType }
        handler.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), found.toMutableList()) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.map {
            // Invents details for any id, holding only id and type; the real client returns only
            // configured products, with prices.
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).toString())
        }
        handler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList()) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = purchases.filter { it.skus.contains(params.skuDetails.sku) }
        handler.post {
            // Without a recorded purchase, this reports USER_CANCELED and shows nothing; the real
            // client shows the purchase screen and reports the user's choice.
            if (bought.isEmpty()) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), bought.toMutableList())
        }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        private val purchases = ArrayList<Purchase>()

        @JvmStatic fun newBuilder(context: Context) = Builder(context)

        /** For tests only: records that the user bought this product. */
        @JvmStatic fun recordPurchase(sku: String, skuType: String) {
            purchases.add(Purchase(JSONObject().put("productIds", JSONArray().put(sku)).put("type", skuType).toString(), ""))
        }

        /** For tests only: forgets every recorded purchase. */
        @JvmStatic fun clearPurchases() = purchases.clear()
    }
}

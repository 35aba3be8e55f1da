/*
 * Shows the two ad-removal subscription plans and buys the one tapped. Control runs through
 * BillingManager callbacks. Construction connects the client, setup completion asks for the plans'
 * details, and the details response fills the list. A tap starts the purchase flow, whose outcome
 * arrives in onPurchasesUpdated. A purchase naming either plan sets the stored subscription flag
 * and tells MainActivity through its live data.
 */
package com.apps.loancalculatorapp.Subscription

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.SettingsPreference

/**
 * Lists the two plans that remove the ads and starts the purchase of the one tapped.
 */
class SubscriptionActivity : AppCompatActivity(), BillingManager.BillingUpdatesListener {

    private val plans = listOf("remove.advertisement.monthly", "remove.advertisement.yearly")
    /**
     * Keeps the details in the order they are shown, so a list position indexes it directly. It is
     * empty until the query answers.
     */
    private var skuDetailsList: List<SkuDetails> = emptyList()
    private lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.subscriptions)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Until the details arrive the list has no adapter and no rows, so no position can be
        // clicked.
        findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
            billingManager.launchPurchaseFlow(skuDetailsList[position])
        }
        showStatus()
        // Created after setContentView, because its callbacks lead to findViewById on this
        // activity.
        billingManager = BillingManager(this, this)
    }

    private fun showStatus() {
        findViewById<TextView>(R.id.status).text =
            if (SettingsPreference.getInstance().subscription) "You are subscribed: no ads are shown"
            else "Choose a plan to remove the ads"
    }

    override fun onBillingClientSetupFinished() {
        billingManager.querySkuDetails(plans)
    }

    override fun onSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
        // A null answer leaves an empty list rather than the previous entries.
        this.skuDetailsList = skuDetailsList ?: emptyList()
        // Rows show the raw product ids in the order of skuDetailsList, which keeps row positions
        // and list indices in step.
        findViewById<ListView>(R.id.list).adapter =
            ArrayAdapter(this, R.layout.list_item_settings, this.skuDetailsList.map { it.sku })
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        // Any purchase naming either plan counts. A null list, or one holding only other products,
        // shows the not-completed toast.
        if (purchases != null && purchases.any { purchase -> purchase.skus.any { it in plans } }) {
            SettingsPreference.getInstance().subscription = true
            // postValue hands the value to MainActivity's observers on the main thread.
            MainActivity.isSubscribedLive.postValue(true)
            showStatus()
        } else {
            Toast.makeText(this, "The purchase was not completed", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onQueryCurrentPurchases(purchases: List<Purchase?>?) {
    }
}

/*
 * Checks how subscription state moves between the BillingClient's recorded purchases, the
 * SettingsPreference flag, MainActivity's static isSubscribedLive and the banner. Resuming
 * MainActivity queries purchases, and buying a plan in SubscriptionActivity sets the flag only
 * when the billing flow returns a purchase. Billing callbacks are posted to the main looper, so
 * each step idles before checking.
 */
package com.apps.loancalculatorapp

import android.os.Looper
import android.view.View
import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.Activities.SettingsActivity
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.apps.loancalculatorapp.Subscription.SubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private val settings = SettingsPreference.getInstance()

    /**
     * Clears static state before and after each test, since the recorded purchase list and
     * isSubscribedLive outlive a single test.
     */
    @Before
    @After
    fun forgetPurchases() {
        BillingClient.clearPurchases()
        MainActivity.isSubscribedLive.value = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun resumingTheMainScreenStoresWhetherTheUserIsSubscribed() {
        // A stale true with no recorded purchase must be turned back to false by the purchase
        // query.
        settings.subscription = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertFalse(settings.subscription)

        val settingsScreen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settingsScreen.findViewById<View>(R.id.adView).visibility)
        BillingClient.recordPurchase("remove.advertisement.yearly", BillingClient.SkuType.SUBS)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertTrue(settings.subscription)
        // The settings screen opened earlier hides its banner without being recreated.
        assertEquals(View.GONE, settingsScreen.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun tappingAPlanSubscribesOnlyOnceItIsBought() {
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        idle()
        val plans = activity.findViewById<ListView>(R.id.list)
        assertEquals("remove.advertisement.monthly", plans.adapter.getItem(0))
        assertEquals("remove.advertisement.yearly", plans.adapter.getItem(1))
        // Position 1 is the yearly plan; with nothing recorded, launchBillingFlow answers
        // USER_CANCELED, so neither flag changes.
        plans.performItemClick(null, 1, 1)
        idle()
        assertFalse(settings.subscription)
        assertFalse(MainActivity.isSubscribedLive.value!!)

        BillingClient.recordPurchase("remove.advertisement.yearly", BillingClient.SkuType.SUBS)
        plans.performItemClick(null, 1, 1)
        idle()
        assertTrue(settings.subscription)
        assertTrue(MainActivity.isSubscribedLive.value!!)
    }
}

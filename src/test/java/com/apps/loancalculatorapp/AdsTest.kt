/*
 * Robolectric tests of how ads hold back or let through the move from the main screen to the
 * summary screen. The first three tap the fab and check which activity starts. With an
 * interstitial ready, nothing starts until the main looper runs, and then the summary opens. A
 * subscribed user reaches the summary at once. The last test counts "AppOpenAd shown" log lines
 * under the tag "Ads" around a stop and restart of the activity.
 */
package com.apps.loancalculatorapp

import android.os.Looper
import android.view.View
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.Activities.SummaryActivity
import com.apps.loancalculatorapp.Core.AppContent
import com.apps.loancalculatorapp.Session.SettingsPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Runs the queued main-looper tasks that are due. The tests use it to let the ad's callbacks
     * happen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interstitialOpensTheSummaryOnlyWhenDismissedThenLoadsTheNext() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains the start recorded during setup, so later asserts see only starts caused by the
        // click.
        shadowOf(activity).nextStartedActivity
        // Two rounds: the second passes only if another interstitial was loaded after the first
        // dismissal and again holds the summary back until the looper runs.
        for (time in 1..2) {
            activity.findViewById<View>(R.id.fab).performClick()
            assertNull(shadowOf(activity).nextStartedActivity)
            idle()
            assertEquals(SummaryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aScreenOpenedBeforeTheNextInterstitialLoadsOpensAtOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).nextStartedActivity
        activity.findViewById<View>(R.id.fab).performClick()
        // Runs the dismissal, but not the load of the next ad that it asks for.
        while (shadowOf(activity).peekNextStartedActivity() == null) shadowOf(Looper.getMainLooper()).runOneTask()
        // Discards the summary start from the first click.
        shadowOf(activity).nextStartedActivity
        // No looper run follows, so the summary must start during the click itself.
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals(SummaryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun subscribedUserGoesStraightToTheSummary() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Set after setup, so the flag is read when the fab is clicked.
        SettingsPreference.getInstance().subscription = true
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals(SummaryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesToTheForegroundUnlessSubscribed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppContent.refreshStatus = false
        val shown = { ShadowLog.getLogsForTag("Ads").count { it.msg == "AppOpenAd shown" } }
        val before = shown()
        // Takes the only activity through stop and back to start, which AppOpenManager counts as a
        // return to the foreground.
        controller.pause().stop().restart().start()
        assertEquals(before + 1, shown())

        SettingsPreference.getInstance().subscription = true
        controller.pause().stop().restart().start()
        // The same round trip with the flag set must leave the count unchanged.
        assertEquals(before + 1, shown())
    }
}

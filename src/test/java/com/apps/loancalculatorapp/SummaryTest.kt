/*
 * Checks the summary rows shown for a stored loan, with and without an extra payment, and that the
 * settings screen's mail report sends the same rows. storeLoan fills AppPreference directly, and
 * summaryRows opens the summary through MainActivity's FAB and reads its list.
 */
package com.apps.loancalculatorapp

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.Activities.SettingsActivity
import com.apps.loancalculatorapp.Activities.SummaryActivity
import com.apps.loancalculatorapp.Fragments.SettingsFragment
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.ExtraPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SummaryTest {

    @Before
    fun storeLoan() {
        val appPreference = AppPreference.getInstance()
        appPreference.PROPERTY_VALUE = 250000.0
        appPreference.downPayment = 50000.0
        appPreference.PRINCIPAL = 200000.0
        appPreference.INTEREST = 6.0
        appPreference.LOAN_TERM = 360
        // Only year, month and day are set, so the start keeps the current time of day.
        val start = Calendar.getInstance()
        start.set(2020, Calendar.JANUARY, 1)
        appPreference.timestamp = start.timeInMillis
    }

    private fun summaryRows(): List<String> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clears the private mInterstitialAd field by reflection; the summary intent is then
        // expected right after the click, without idling. Renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.set(main, null)
        main.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val list = Robolectric.buildActivity(SummaryActivity::class.java, intent).setup().get().findViewById<ListView>(R.id.list)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
    }

    @Test
    fun fabOpensTheSummaryOfTheStoredLoan() {
        val rows = summaryRows()
        assertTrue(rows.toString(), "Payment : ($)1199.1" in rows)
        // 360 monthly payments starting in January 2020 end 359 months later, in December 2049.
        assertTrue(rows.toString(), "Payoff Date : Dec 01,2049" in rows)
        assertTrue(rows.none { it.startsWith("Time Saved") })
    }

    @Test
    fun anExtraPaymentBringsThePayoffDateForward() {
        ExtraPreference.getInstance().extraPayment = 1000.0
        val rows = summaryRows()
        assertTrue(rows.toString(), "Payoff Date : Feb 01,2030" in rows)
        // The loan is paid off after 122 payments, January 2020 plus 121 months; 360 − 122 = 238
        // months saved, which is 19 years 10 months. Rows are compared exactly, including "Months"
        // and the trailing space.
        assertTrue(rows.toString(), "Actual Term : 10 years 2 months" in rows)
        assertTrue(rows.toString(), "Time Saved : 19 years 10 Months " in rows)
    }

    @Test
    fun mailReportSendsTheSameRows() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        val mail = fragment.findPreference("mailTo")
        // Calls the preference's click listener directly instead of clicking the list.
        mail.onPreferenceClickListener.onPreferenceClick(mail)
        // The started intent is a chooser whose EXTRA_INTENT carries the send intent.
        val send = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Loan Calculator", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Summary:\n\n" + summaryRows().joinToString("") { it + "\n" }, send.getStringExtra(Intent.EXTRA_TEXT))
    }
}

/*
 * Fills the loan form on MainActivity and presses calculate. It then checks what was stored in
 * AppPreference, the payment text, the tabs and the amortization table, and that incomplete or
 * non-numeric input is refused.
 */
package com.apps.loancalculatorapp

import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.Fragments.TableFragment
import com.apps.loancalculatorapp.Session.AppPreference
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * values go to the fields in the order of ids: property value, down payment, rate, term in
     * years, extra payment, prepayment and its payment number; passing fewer than seven values
     * throws.
     */
    private fun enter(vararg values: String) {
        val ids = intArrayOf(
            R.id.property_value, R.id.down_payment, R.id.interest_rate, R.id.loan_term,
            R.id.extra_payment, R.id.prepayment, R.id.prepayment_number
        )
        for (i in ids.indices) activity.findViewById<EditText>(ids[i]).setText(values[i])
        activity.findViewById<TextView>(R.id.calculate).performClick()
        // Runs the work posted by the calculation before the checks read its results.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun calculateStoresTheLoanShowsThePaymentAndFillsTheTable() {
        // 250000 − 50000 gives the 200000 principal, and a 30-year term gives 360 monthly
        // payments.
        enter("250000", "50000", "6", "30", "0", "0", "0")
        val appPreference = AppPreference.getInstance()
        assertEquals(200000.0, appPreference.PRINCIPAL, 0.0)
        assertEquals(360, appPreference.LOAN_TERM)
        assertEquals("Payment per period: $1199.1", activity.findViewById<TextView>(R.id.payment).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.details_tabs)
        for (i in 0..3) assertEquals(activity.ICONS[i], shadowOf(tabs.getTabAt(i)!!.icon).createdFromResId)
        val table = activity.supportFragmentManager.fragments.filterIsInstance<TableFragment>().single()
        // The list holds one row beyond the 360 payments.
        assertEquals(1 + 360, (table.view as ListView).adapter.count)
    }

    @Test
    fun anEmptyOrNonNumericFieldIsRefused() {
        enter("250000", "", "6", "30", "0", "0", "0")
        assertEquals("Please enter a number in every field", ShadowToast.getTextOfLatestToast())
        enter("250000", "50000", "six", "30", "0", "0", "0")
        // Neither refused entry may store anything, not even the property value that comes first.
        assertEquals(0.0, AppPreference.getInstance().PROPERTY_VALUE, 0.0)
    }
}

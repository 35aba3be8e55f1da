/*
 * Checks the amortization schedule computed from the loan stored in the AppPreference singleton.
 * The @Before step stores 200000 at 6 % over 360 months, and each test changes the extra-payment,
 * prepayment, frequency or rate settings it needs. schedule then builds a fresh LoanCalculation
 * that reads those settings and writes its totals back into AppPreference.
 */
package com.apps.loancalculatorapp

import androidx.preference.PreferenceManager
import com.apps.loancalculatorapp.Others.LoanCalculation
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.ExtraPreference
import com.apps.loancalculatorapp.Session.PrepayPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoanCalculationTest {

    private val appPreference = AppPreference.getInstance()

    @Before
    fun storeLoan() {
        appPreference.PRINCIPAL = 200000.0
        appPreference.INTEREST = 6.0
        appPreference.LOAN_TERM = 360
    }

    private fun schedule(): LoanCalculation = LoanCalculation().apply { setAmortizationData() }

    @Test
    fun monthlyPaymentOverTheWholeTerm() {
        val calculation = schedule()
        // A rate of 6 % a year is 0.005 a month, and 200000 × 0.005 / (1 − 1.005^−360) ≈ 1199.10.
        assertEquals(1199.10, calculation.payment, 0.005)
        assertEquals(360, calculation.amortData.size)
        assertEquals(0.0, calculation.amortData.last()!!.balance, 0.0)
        assertEquals(calculation.expense, appPreference.totalInterest, 0.01)
        assertEquals(calculation.total, calculation.expense + 200000.0, 0.01)
    }

    @Test
    fun extraPaymentAndPrepaymentEndSoonerWithLessInterest() {
        ExtraPreference.getInstance().extraPayment = 200.0
        PrepayPreference.getInstance().prepayment = 10000.0
        PrepayPreference.getInstance().prepaymentNumber = 12
        val calculation = schedule()
        val rows = calculation.amortData
        assertTrue(rows.size < 360)
        // Index 11 is the twelfth payment, the one prepaymentNumber names: the 200 extra plus the
        // 10000 prepayment.
        assertEquals(10200.0, rows[11]!!.extra, 0.0)
        assertEquals(200000.0, rows.sumOf { it!!.principal + it.extra }, 0.01)
        assertEquals(rows.sumOf { it!!.extra }, appPreference.totalExtra, 0.01)
        // Copied before amortDataWithOutExtra is read, because totalInterest is afterwards
        // expected to hold the plain schedule's interest, equal to expense.
        val interestWithExtra = appPreference.totalInterest
        assertTrue(interestWithExtra < calculation.expense)
        assertEquals(360, calculation.amortDataWithOutExtra.size)
        assertEquals(calculation.expense, appPreference.totalInterest, 0.01)
    }

    @Test
    fun weeklyAndYearlyFrequencyGiveTheirNumberOfPayments() {
        val settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        settings.edit().putString("payment_frequency", "1").commit()
        // Weekly over 30 years is 30 × 52 = 1560 payments; yearly is 30 payments, each 200000 ×
        // 0.06 / (1 − 1.06^−30) ≈ 14529.78.
        assertEquals(1560, schedule().amortData.size)
        settings.edit().putString("payment_frequency", "3").commit()
        assertEquals(30, schedule().amortData.size)
        assertEquals(14529.78, LoanCalculation().payment, 0.01)
    }

    @Test
    fun zeroRatePaysThePrincipalInEqualParts() {
        appPreference.INTEREST = 0.0
        // With no interest, each payment is 200000 / 360 ≈ 555.56.
        assertEquals(200000.0 / 360, schedule().payment, 1e-9)
        assertEquals(0.0, appPreference.totalInterest, 0.0)
    }
}

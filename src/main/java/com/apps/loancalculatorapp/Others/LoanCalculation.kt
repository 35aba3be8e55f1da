/*
 * Computes the payment and the amortization schedule of the loan held in AppPreference, in periods
 * set by the payment frequency setting. Every property reads the stores afresh, so results follow
 * the latest saved inputs. Building a schedule also writes totalInterest and totalExtra back to
 * AppPreference, so whichever schedule ran last decides those totals.
 */
package com.apps.loancalculatorapp.Others

import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.ExtraPreference
import com.apps.loancalculatorapp.Session.PrepayPreference
import com.apps.loancalculatorapp.Session.SettingsPreference
import java.util.Calendar

class AmortData(
    val timestamp: Long?,
    val payment: Double,
    val principal: Double,
    val interest: Double,
    val extra: Double,
    val balance: Double
)

/**
 * The payment plan of the stored loan, in periods of the payment frequency setting.
 */
class LoanCalculation {

    private val appPreference = AppPreference.getInstance()

    var amortData: List<AmortData?> = ArrayList()

    // "3" yearly, "2" monthly, else weekly.
    private val periodsPerYear: Int
        get() = when (SettingsPreference.getInstance().getPAYMENT_FREQUENCY()) {
            "3" -> 1
            "2" -> 12
            else -> 52
        }

    /**
     * The term in months becomes a number of periods, truncated: 360 months is 360 monthly, 1560
     * weekly or 30 yearly payments.
     */
    private val numberOfPayments: Int
        get() = (appPreference.LOAN_TERM / 12.0 * periodsPerYear).toInt()

    /**
     * The yearly percentage per period: 6 percent paid monthly gives 0.005.
     */
    private val rate: Double
        get() = appPreference.INTEREST / 100 / periodsPerYear

    val payment: Double
        get() {
            val n = numberOfPayments
            if (n == 0) return 0.0
            val r = rate
            // With no interest, the principal is split evenly. Otherwise the annuity formula
            // applies, so 100000 at 0.005 over 360 periods gives about 599.55.
            return if (r == 0.0) appPreference.PRINCIPAL / n
            else appPreference.PRINCIPAL * r / (1 - Math.pow(1 + r, -n.toDouble()))
        }

    val total: Double
        get() = payment * numberOfPayments

    val expense: Double
        get() = total - appPreference.PRINCIPAL

    fun setAmortizationData() {
        val prepayPreference = PrepayPreference.getInstance()
        amortData = schedule(
            ExtraPreference.getInstance().extraPayment,
            prepayPreference.prepayment,
            prepayPreference.prepaymentNumber
        )
    }

    val amortDataWithOutExtra: List<AmortData?>
        get() = schedule(0.0, 0.0, 0)

    /**
     * One row per payment until the balance is paid; stores the totals of interest and extra.
     */
    private fun schedule(extra: Double, prepayment: Double, prepaymentNumber: Int): List<AmortData?> {
        val rows = ArrayList<AmortData?>()
        val n = numberOfPayments
        val r = rate
        // The payment stays fixed for every row; extras end the loop sooner instead of lowering
        // the payment.
        val payment = payment
        val field = when (periodsPerYear) {
            1 -> Calendar.YEAR
            12 -> Calendar.MONTH
            else -> Calendar.WEEK_OF_YEAR
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = appPreference.timestamp
        var balance = appPreference.PRINCIPAL
        var totalInterest = 0.0
        var totalExtra = 0.0
        var k = 1
        // The loop ends at the last period of the term or once the balance is under half a cent,
        // whichever comes first.
        while (k <= n && balance > 0.005) {
            val interest = balance * r
            // Capping at the balance keeps the last payment from paying more than is owed; with
            // 100000 at 0.005, the first row is 500 interest and 99.55 principal.
            val principal = Math.min(payment - interest, balance)
            // The extra, plus the prepayment in period prepaymentNumber, is capped at what remains
            // after the principal part. A number of 0 never matches, because k starts at 1.
            val paidExtra = Math.min(extra + if (k == prepaymentNumber) prepayment else 0.0, balance - principal)
            balance -= principal + paidExtra
            if (balance < 0.005) balance = 0.0
            totalInterest += interest
            totalExtra += paidExtra
            // The stored payment is principal plus interest, and the extra goes in its own field.
            // The first row carries the start date.
            rows.add(AmortData(calendar.timeInMillis, principal + interest, principal, interest, paidExtra, balance))
            calendar.add(field, 1)
            k++
        }
        appPreference.totalInterest = totalInterest
        appPreference.totalExtra = totalExtra
        return rows
    }
}

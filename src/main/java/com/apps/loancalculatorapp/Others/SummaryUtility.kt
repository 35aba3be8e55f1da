/*
 * Builds the loan summary as ordered title-to-text pairs from the stored loan, the settings and a
 * fresh amortization run, and joins them into a mail body. summaryData walks the titles in
 * AppContent.summaryValue and picks each value by index. Money rows get the currency symbol in
 * parentheses and pass through formatValue. One Calendar carries state between cases: row 8 reads
 * the start date, row 9 moves it to the payoff date, and rows 10 and 11 measure from there. Its
 * LoanCalculation calls also rewrite totalInterest and totalExtra in AppPreference, so the rows
 * that read those stores depend on which schedule ran last.
 */
package com.apps.loancalculatorapp.Others

import android.content.Context
import com.apps.loancalculatorapp.Core.AppContent
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.SettingsPreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * The summary rows, which the summary screen shows and the mail report of SettingsFragment sends.
 */
class SummaryUtility(context: Context) {

    /**
     * Only the resources are kept, for the currency symbol array.
     */
    private val resources = context.resources

    /**
     * Builds one "key : value" line per summary entry under a "Summary:" heading.
     */
    val mailBody: String
        get() {
            // Reading summaryData here reruns the whole computation, including its writes to
            // AppPreference.
            var body = "Summary:\n\n"
            for ((key, value) in summaryData) {
                body += key.toString() + " : " + value.toString() + "\n"
            }
            return body
        }
    /**
     * Every read recomputes everything: one schedule before the loop, and two more in row 15 when
     * extras or prepayments are set.
     */
    val summaryData: Map<String?, Any?>
        get() {
            val appPreference = AppPreference.getInstance()
            val settingsPreference = SettingsPreference.getInstance()
            // LinkedHashMap keeps insertion order, so the mail lists rows in
            // AppContent.summaryValue order. Entries whose value stays null are never added.
            val map: MutableMap<String?, Any?> = LinkedHashMap()
            // This instance's amortData gives the payoff date. Its setAmortizationData call also
            // sets totalInterest and totalExtra to the with-extras totals, which rows 12 to 14
            // read.
            val loanCalculation = LoanCalculation()
            // This fills amortData before the loop, because case 9 reads its last row.
            loanCalculation.setAmortizationData()
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(appPreference.timestamp)
            val sdf = SimpleDateFormat("MMM dd,yyyy")
            // Both flags are read once. Wherever rows depend on them, extras are checked before
            // prepayments, and both lead to the same output.
            val hasExtra = ExtraUtility().hasExtra()
            val hasPrepay = PrepayUtility().hasPrepay()
            for (i in AppContent.summaryValue.indices) {
                // A case that leaves value null drops its row, as rows 11, 14 and 15 do when there
                // are no extras or prepayments.
                var value: String? = null
                // Each index from 0 to 15 has its own case. An index added to summaryValue without
                // one would fall to else and show its own number.
                when (i) {
                    // getCURRENCY_FORMAT() must parse to an index inside R.array.currency_symbols.
                    // The same lookup prefixes every money row.
                    0 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        appPreference.PROPERTY_VALUE
                    )

                    1 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        appPreference.downPayment
                    )

                    // Row 2 shows PRINCIPAL, which calculate sets to the property value less the
                    // down payment.
                    2 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        appPreference.PRINCIPAL
                    )

                    // The rate takes no currency symbol, so 6.5 shows as "6.5%".
                    3 -> value = formatValue(appPreference.INTEREST) + "%"
                    // LOAN_TERM is in months. Term setting "1" shows whole years, truncated, so 30
                    // months reads "2 Years".
                    4 -> if (settingsPreference.getTERM() == "1") value = (appPreference.LOAN_TERM / 12.0).toInt()
                        .toString() + " Years" else value = appPreference.LOAN_TERM.toString() + " Months"

                    // Payment, expense and total each come from a fresh LoanCalculation, so they
                    // describe the plain schedule without extras.
                    5 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        LoanCalculation().payment.toFloat().toDouble()
                    )

                    // Expense is the total less the principal, which is the interest of the plain
                    // schedule. Row 12 can differ from it when extras cut the interest.
                    6 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        LoanCalculation().expense.toFloat().toDouble()
                    )

                    7 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        LoanCalculation().total.toFloat().toDouble()
                    )

                    // Row 8 reads the calendar before case 9 moves it, so it shows the start date.
                    8 -> value = sdf.format(calendar.time)
                    // With extras or prepayments, the end date is the timestamp of the last
                    // amortization row, so amortData must not be empty. Otherwise the date comes
                    // from the term. Frequency "3" adds whole years, "2" adds months and anything
                    // else adds weeks, each minus 1 so the start counts as the first payment. For
                    // example, 360 months monthly from Jan 2020 adds 359 months, giving Dec 2049.
                    // Weekly adds 360 / 12 * 52 - 1 = 1559 weeks.
                    9 -> {
                        // The last row's timestamp is the date of the final payment, which extras
                        // can bring before the end of the term.
                        if (hasExtra) {
                            calendar.setTimeInMillis(loanCalculation.amortData[loanCalculation.amortData.size - 1]!!.timestamp!!)
                        } else if (hasPrepay) {
                            calendar.setTimeInMillis(loanCalculation.amortData[loanCalculation.amortData.size - 1]!!.timestamp!!)
                        } else {
                            // Setting MONTH or WEEK_OF_YEAR past its range relies on Calendar
                            // being lenient by default, which carries the excess into later years
                            // when the time is read.
                            if (settingsPreference.getPAYMENT_FREQUENCY() == "3") {
                                // Years truncate, so a 30-month term adds 2 - 1 = 1 year.
                                val year = (appPreference.LOAN_TERM / 12.0f).toInt()
                                calendar[Calendar.YEAR] = calendar[Calendar.YEAR] + year - 1
                            } else if (settingsPreference.getPAYMENT_FREQUENCY() == "2") calendar[Calendar.MONTH] =
                                calendar[Calendar.MONTH] + appPreference.LOAN_TERM - 1 else {
                                // Weeks are the term in years times 52, truncated, which matches
                                // the row count of the weekly schedule.
                                val week = (appPreference.LOAN_TERM / 12.0f * 52).toInt()
                                calendar[Calendar.WEEK_OF_YEAR] = calendar[Calendar.WEEK_OF_YEAR] + week - 1
                            }
                        }
                        value = sdf.format(calendar.time)
                    }

                    // This branch reads the calendar that case 9 moved to the payoff date. The
                    // loop runs indices in ascending order, so 9 must stay before 10 and 11.
                    // Adding 1 counts both the first and last month: Jan 2020 to Jun 2025 gives 5
                    // years 6 months.
                    10 -> {
                        if (hasExtra) {
                            // calendar_from is a separate calendar set to the start date, so the
                            // shared calendar keeps the payoff date.
                            val calendar_from = Calendar.getInstance()
                            calendar_from.setTimeInMillis(appPreference.timestamp)
                            var year_diff = calendar.get(Calendar.YEAR) - calendar_from
                                .get(Calendar.YEAR)
                            var month_diff =
                                calendar.get(Calendar.MONTH) - calendar_from.get(Calendar.MONTH) + 1
                            // A negative month difference borrows a year. Dec 2020 to Mar 2025
                            // gives 2 - 11 + 1 = -8, so the result is 4 years 4 months.
                            if (month_diff < 0) {
                                year_diff = year_diff - 1
                                month_diff += 12
                            }
                            value = "$year_diff years $month_diff months"
                        } else if (hasPrepay) {
                            // This branch counts the same way as the one above.
                            val calendar_from = Calendar.getInstance()
                            calendar_from.setTimeInMillis(appPreference.timestamp)
                            var year_diff = calendar.get(Calendar.YEAR) - calendar_from
                                .get(Calendar.YEAR)
                            var month_diff =
                                calendar.get(Calendar.MONTH) - calendar_from.get(Calendar.MONTH) + 1
                            if (month_diff < 0) {
                                year_diff = year_diff - 1
                                month_diff += 12
                            }
                            value = "$year_diff years $month_diff months"
                        } else {
                            // Without extras or prepayments, the loan runs its full term, shown
                            // the same way as row 4.
                            if (settingsPreference.getTERM() == "1") value = (appPreference.LOAN_TERM / 12.0).toInt()
                                .toString() + " Years" else value = appPreference.LOAN_TERM.toString() + " Months"
                        }
                    }

                    // Remaining months = LOAN_TERM - elapsed months. A negative month_diff needs
                    // no adjustment here because year_diff * 12 + month_diff gives the same total
                    // either way. For example, 360 - (5 * 12 + 6) = 294 shows "24 years 6 Months".
                    // With neither extras nor prepayments, value stays null and the row is left
                    // out.
                    11 -> if (hasExtra) {
                        val calendar_from = Calendar.getInstance()
                        calendar_from.setTimeInMillis(appPreference.timestamp)
                        val year_diff = calendar.get(Calendar.YEAR) - calendar_from
                            .get(Calendar.YEAR)
                        val month_diff =
                            calendar.get(Calendar.MONTH) - calendar_from.get(Calendar.MONTH) + 1
                        val actual_months: Int = appPreference.LOAN_TERM - (year_diff * 12 + month_diff)
                        value = "${actual_months / 12} years ${actual_months % 12} Months "
                    } else if (hasPrepay) {
                        val calendar_from = Calendar.getInstance()
                        calendar_from.setTimeInMillis(appPreference.timestamp)
                        val year_diff = calendar.get(Calendar.YEAR) - calendar_from
                            .get(Calendar.YEAR)
                        val month_diff =
                            calendar.get(Calendar.MONTH) - calendar_from.get(Calendar.MONTH) + 1
                        val actual_months: Int = appPreference.LOAN_TERM - (year_diff * 12 + month_diff)
                        value = "${actual_months / 12} years ${actual_months % 12} Months "
                    }

                    // totalInterest here comes from the with-extras schedule built before the
                    // loop.
                    12 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        appPreference.totalInterest
                    )

                    // Extras pay down the principal, so principal plus interest is the whole
                    // amount paid.
                    13 -> value = "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                        appPreference.PRINCIPAL + appPreference.totalInterest
                    )

                    // Total extra counts every extra and prepayment actually paid, after the
                    // schedule's caps.
                    14 -> if (hasExtra) value =
                        "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                            appPreference.totalExtra
                        ) else if (hasPrepay) value =
                        "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                            appPreference.totalExtra
                        )

                    // The amortDataWithOutExtra value read here is discarded. totalInterest is
                    // read after it and again after setAmortizationData, and the difference is
                    // shown as the interest saved. The second call also leaves totalInterest
                    // holding the with-extras total.
                    15 -> {
                        // oldInterest is the plain schedule's interest and new_interest the
                        // with-extras one, so 115838 less 90000 shows 25838.
                        if (hasExtra) {
                            LoanCalculation().amortDataWithOutExtra
                            val oldInterest: Double = appPreference.totalInterest
                            LoanCalculation().setAmortizationData()
                            val new_interest: Double = appPreference.totalInterest
                            value =
                                "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                                    oldInterest - new_interest
                                )
                        } else if (hasPrepay) {
                            LoanCalculation().amortDataWithOutExtra
                            val oldInterest: Double = appPreference.totalInterest
                            LoanCalculation().setAmortizationData()
                            val new_interest: Double = appPreference.totalInterest
                            value =
                                "(" + resources.getStringArray(R.array.currency_symbols)[settingsPreference.getCURRENCY_FORMAT().toInt()] + ")" + formatValue(
                                    oldInterest - new_interest
                                )
                        }
                    }

                    else -> value = i.toString()
                }
                value?.let {
                    // Keys come from summaryValue, so a row's label and its case share the same
                    // index.
                    val key: String = AppContent.summaryValue[i]
                    map[key] = it
                }
            }
            return map
        }

    /**
     * This rounds to two decimals and then trims trailing zeros, so 10.50 becomes "10.5" and 10.00
     * becomes "10". String.format uses the default locale. Where that locale writes a decimal
     * comma no dot appears, so both decimals are kept.
     */
    fun formatValue(value: Double): String {
        // limit to 2 digits.
        var formatted = String.format("%.2f", value)

        // remove trailing zeros if necessary.
        if (formatted.indexOf(".") >= 0) {
            // With a dot present, stripping trailing zeros stops at the dot, so 100.00 becomes
            // "100." and then "100", never "1".
            formatted = formatted.replace("0*$".toRegex(), "") // 10.0000 become 10.

            // if number ends up with dot, remove that.
            formatted = formatted.replace("\\.$".toRegex(), "")
        }
        // Negative numbers keep their sign, so -5.50 becomes "-5.5".
        return formatted
    }
}

/*
 * Holds app-wide mutable flags and the summary row titles in a singleton object, which every
 * screen shares for the life of the process.
 */
package com.apps.loancalculatorapp.Core

object AppContent {
    var currentPage = 0

    // MainActivity.onRestart recreates the screen while this is true.
    var refreshStatus = true

    // Row titles of the summary, indexed 0 to 15 by SummaryUtility.summaryData.
    val summaryValue = arrayOf(
        "Property Value", "Down Payment", "Loan Amount", "Interest Rate", "Loan Term", "Payment",
        "Expense", "Total", "Start Date", "Payoff Date", "Actual Term", "Time Saved",
        "Total Interest", "Total Paid", "Total Extra", "Interest Saved"
    )
}

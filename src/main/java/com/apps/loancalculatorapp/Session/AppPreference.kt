/*
 * Keeps the loan inputs and totals in one preference file through a singleton whose properties
 * read and write storage on every access, with no cached copy. LoanStore holds the file handle and
 * the double-as-string conversion, and other singletons extend it to share the same file. Each
 * instance must have setSharedPreferences called with a context before any property is used.
 * Writes use apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package com.apps.loancalculatorapp.Session

import android.content.Context
import android.content.SharedPreferences

/**
 * The "LoanCalculatorPref" store, which Reset clears and backup writes. Doubles are kept as
 * strings so that they come back exactly.
 */
open class LoanStore {

    /**
     * Assigned only by setSharedPreferences. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var sharedPreferences: SharedPreferences

    fun setSharedPreferences(context: Context) {
        sharedPreferences = context.getSharedPreferences("LoanCalculatorPref", Context.MODE_PRIVATE)
    }

    /**
     * An absent key reads as "0" and gives 0.0. A stored string that is not a number throws
     * NumberFormatException.
     */
    protected fun getDouble(key: String): Double = sharedPreferences.getString(key, "0")!!.toDouble()

    protected fun putDouble(key: String, value: Double) {
        // Double.toString gives the shortest string that parses back to the same double, so 0.1 is
        // stored as "0.1" and read back bit for bit.
        sharedPreferences.edit().putString(key, value.toString()).apply()
    }
}

class AppPreference private constructor() : LoanStore() {

    // The start date; none stored yet reads as now.
    var timestamp: Long
        get() = sharedPreferences.getLong("timestamp", System.currentTimeMillis())
        set(value) = sharedPreferences.edit().putLong("timestamp", value).apply()

    var PROPERTY_VALUE: Double
        get() = getDouble("property_value")
        set(value) = putDouble("property_value", value)

    var downPayment: Double
        get() = getDouble("down_payment")
        set(value) = putDouble("down_payment", value)

    var PRINCIPAL: Double
        get() = getDouble("principal")
        set(value) = putDouble("principal", value)

    // Per cent a year.
    var INTEREST: Double
        get() = getDouble("interest")
        set(value) = putDouble("interest", value)

    var totalInterest: Double
        get() = getDouble("total_interest")
        set(value) = putDouble("total_interest", value)

    var totalExtra: Double
        get() = getDouble("total_extra")
        set(value) = putDouble("total_extra", value)

    // In months.
    var LOAN_TERM: Int
        get() = sharedPreferences.getInt("loan_term", 0)
        set(value) = sharedPreferences.edit().putInt("loan_term", value).apply()

    companion object {
        // Created eagerly once per process and shared by every caller, so the handle set by one
        // caller serves all of them.
        private val instance = AppPreference()

        fun getInstance(): AppPreference = instance
    }
}

/*
 * Keeps the prepayment amount and its payment number under separate keys in the LoanCalculatorPref
 * file inherited from LoanStore, so Reset and backup cover them. Both read as 0 until set, and
 * this instance needs its own setSharedPreferences call before first use.
 */
package com.apps.loancalculatorapp.Session

/**
 * The one prepayment: its amount and the number of the payment it is paid with.
 */
class PrepayPreference private constructor() : LoanStore() {

    var prepayment: Double
        get() = getDouble("prepayment")
        set(value) = putDouble("prepayment", value)

    var prepaymentNumber: Int
        get() = sharedPreferences.getInt("prepayment_number", 0)
        set(value) = sharedPreferences.edit().putInt("prepayment_number", value).apply()

    companion object {
        private val instance = PrepayPreference()

        fun getInstance(): PrepayPreference = instance
    }
}

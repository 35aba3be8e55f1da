/*
 * Stores the per-payment extra amount under its own key in the LoanCalculatorPref file it inherits
 * from LoanStore, so Reset and backup cover it too. This instance needs its own
 * setSharedPreferences call before use.
 */
package com.apps.loancalculatorapp.Session

/**
 * The extra payment made with every payment.
 */
class ExtraPreference private constructor() : LoanStore() {

    var extraPayment: Double
        get() = getDouble("extra_payment")
        set(value) = putDouble("extra_payment", value)

    companion object {
        private val instance = ExtraPreference()

        fun getInstance(): ExtraPreference = instance
    }
}

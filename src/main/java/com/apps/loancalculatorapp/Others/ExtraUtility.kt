/*
 * Reports whether a positive extra payment per period is stored; zero means none.
 */
package com.apps.loancalculatorapp.Others

import com.apps.loancalculatorapp.Session.ExtraPreference

class ExtraUtility {
    fun hasExtra(): Boolean = ExtraPreference.getInstance().extraPayment > 0
}

/*
 * Reports whether a positive one-time prepayment is stored; zero means none.
 */
package com.apps.loancalculatorapp.Others

import com.apps.loancalculatorapp.Session.PrepayPreference

class PrepayUtility {
    fun hasPrepay(): Boolean = PrepayPreference.getInstance().prepayment > 0
}

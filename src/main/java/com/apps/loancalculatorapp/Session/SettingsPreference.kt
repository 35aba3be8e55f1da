package com.apps.loancalculatorapp.Session

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The values of the settings screen (res/xml/pref_settings.xml) in the default shared preferences.
 */
class SettingsPreference private constructor() {

    private lateinit var sharedPreferences: SharedPreferences

    fun setSettingsSharedPreference(context: Context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    var subscription: Boolean
        get() = sharedPreferences.getBoolean("subscription", false)
        set(value) = sharedPreferences.edit().putBoolean("subscription", value).apply()

    // Index into R.array.currency_symbols.
    fun getCURRENCY_FORMAT(): String = sharedPreferences.getString("currency", "0")!!

    // "1" years, else months.
    fun getTERM(): String = sharedPreferences.getString("term", "1")!!

    // "3" yearly, "2" monthly, else weekly.
    fun getPAYMENT_FREQUENCY(): String = sharedPreferences.getString("payment_frequency", "2")!!

    companion object {
        private val instance = SettingsPreference()

        fun getInstance(): SettingsPreference = instance
    }
}

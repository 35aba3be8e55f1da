/*
 * Wraps two preference files behind one singleton: the default shared preferences, which the
 * settings screen writes, and a separate file for the subscription flag.
 * setSettingsSharedPreference sets both handles together and must run before any getter or the
 * flag is touched. List settings come back as their stored strings, each with its own default, so
 * callers compare strings rather than numbers.
 */
package com.apps.loancalculatorapp.Session

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The values of the settings screen (res/xml/pref_settings.xml) in the default shared preferences,
 * and the subscription in a store of its own, which Reset leaves alone.
 */
class SettingsPreference private constructor() {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var subscriptionPreferences: SharedPreferences

    fun setSettingsSharedPreference(context: Context) {
        // This is the file androidx preference screens write to by default, so the keys read below
        // are the keys of the settings entries.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        subscriptionPreferences = context.getSharedPreferences("SubscriptionPref", Context.MODE_PRIVATE)
    }

    /**
     * Read by AppOpenManager before each app-open ad and by SubscriptionActivity for its status
     * line. It stays false until a purchase sets it.
     */
    var subscription: Boolean
        get() = subscriptionPreferences.getBoolean("subscription", false)
        set(value) = subscriptionPreferences.edit().putBoolean("subscription", value).apply()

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

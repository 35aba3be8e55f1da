/*
 * Sets up the whole app at process start: onCreate binds four preference singletons to the
 * application context, then sets up ads. The preferences come first, so they are ready before the
 * ad code or any screen reads them.
 */
package com.apps.loancalculatorapp.Core

import android.app.Application
import com.apps.loancalculatorapp.Session.AppPreference
import com.apps.loancalculatorapp.Session.ExtraPreference
import com.apps.loancalculatorapp.Session.PrepayPreference
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.apps.loancalculatorapp.ad_manager.AppOpenManager
import com.google.android.gms.ads.MobileAds

class AppCore : Application()

{

    /**
     * This stays null until setUpAd runs from onCreate.
     */
    var appOpenManager: AppOpenManager? = null
    override fun onCreate() {
        super.onCreate()
        init()
        setUpAd()


    }
    private fun init() {
        SettingsPreference.getInstance().setSettingsSharedPreference(applicationContext)
        AppPreference.getInstance().setSharedPreferences(applicationContext)
        ExtraPreference.getInstance().setSharedPreferences(applicationContext)
        PrepayPreference.getInstance().setSharedPreferences(applicationContext)
    }

    fun setUpAd(){
        MobileAds.initialize(this) { }
        // All ads play muted from the start.
        MobileAds.setAppMuted(true)
        appOpenManager = AppOpenManager(this)
    }

}

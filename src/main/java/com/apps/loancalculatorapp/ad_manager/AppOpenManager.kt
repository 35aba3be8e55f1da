/*
 * Counts started activities through lifecycle callbacks it registers on construction, and treats
 * the count going from zero to one as the app coming to the foreground. At that moment it shows
 * the loaded app-open ad, provided one is loaded, none is already on screen and the user is not
 * subscribed. One ad is requested at construction. After each shown ad is dismissed, it is dropped
 * and a new one requested.
 */
package com.apps.loancalculatorapp.ad_manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Shows an app-open ad when the app comes to the foreground, unless the user is subscribed.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Holds the single loaded ad. It is null while loading, after a failed load, and while a
     * replacement loads after a dismissal.
     */
    private var appOpenAd: AppOpenAd? = null
    private var startedActivities = 0
    /**
     * Set just before show and cleared on dismissal, so another foreground event during the ad
     * does not show it twice.
     */
    private var isShowingAd = false

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        AppOpenAd.load(application, application.getString(R.string.app_open_id), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    appOpenAd = null
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        // A subscribed user skips the ad, but it stays loaded.
        if (ad == null || isShowingAd || SettingsPreference.getInstance().subscription) return
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowingAd = false
                fetchAd()
            }
        })
        isShowingAd = true
        ad.show(activity)
    }

    // The first activity started while none was: the app comes to the foreground.
    override fun onActivityStarted(activity: Activity) {
        // The test reads the count before incrementing. For example, 0 shows the ad and leaves 1.
        // Moving between activities starts the new one before the old one stops, so the count goes
        // 1, 2, 1 and no ad shows.
        if (startedActivities++ == 0) showAdIfAvailable(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

// Stand-in for the Google Mobile Ads SDK's initialization listener (see ../MobileAds.kt).
package com.google.android.gms.ads.initialization

/**
 * Empty here; the SDK's version maps each adapter to its status.
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

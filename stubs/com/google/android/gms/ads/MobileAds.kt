// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), because no ad server can be
// had here. Only the members that the app calls, in the SDK's shapes; ads load later on the main
// looper and are blank.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Calls back before initialize returns; the real SDK calls back when initialization
        // finishes.
        listener.onInitializationComplete(object : InitializationStatus {})
    }

    /**
     * Does nothing here, unlike the real call, which mutes ad audio.
     */
    @JvmStatic
    fun setAppMuted(muted: Boolean) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = javaClass.simpleName + "($code, $message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** A banner: a plain strip with the word "Ad" once an ad is loaded. */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Shows a fixed label at once; the real banner fetches an ad over the network.
     */
    fun loadAd(adRequest: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        minHeight = (50 * resources.displayMetrics.density).toInt()
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
    }
}

/**
 * What a full-screen ad does here: shown once, then reported dismissed on the main looper. A second
 * show fails.
 */
open class FullScreenAd {
    private var callback: FullScreenContentCallback? = null
    private var shown = false

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown"))
            return
        }
        shown = true
        Log.i("Ads", javaClass.simpleName + " shown")
        callback?.onAdShowedFullScreenContent()
        Handler(Looper.getMainLooper()).post { callback?.onAdDismissedFullScreenContent() }
    }
}

/*
 * Holds app-wide helpers behind a lazily created singleton: one toast at a time, device name and
 * count formatting, and a fullscreen ad. loadFacebookAd starts loading the Facebook interstitial.
 * If that load fails, it creates and loads an AppNext interstitial instead, and showInterstitial
 * later shows whichever is ready. isAdLoading is set when a load starts and cleared on error,
 * display or dismissal.
 */
package com.pelberel.appsio.utils

import android.content.Context
import android.os.Build
import android.widget.Toast
import com.appnext.ads.interstitial.Interstitial
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.pelberel.appsio.R
import kotlin.math.ln
import kotlin.math.pow

class Utils {

    var toast: Toast? = null
    private var fullscreenAd: InterstitialAd? = null
    private var appNextAd: Interstitial? = null
    var isAdLoading: Boolean = false

    /**
     * Prefers the Facebook ad when it is loaded and still valid. If that ad is invalidated or not
     * loaded, the AppNext ad is shown only once it has loaded, and otherwise nothing is shown.
     */
    fun showInterstitial() {

        Const.getInstance()!!.detailOpenCount = 1
        if (fullscreenAd != null && fullscreenAd!!.isAdLoaded()) {
            if (fullscreenAd!!.isAdInvalidated()) {
                if (appNextAd != null) {
                    if (appNextAd!!.isAdLoaded)
                        appNextAd!!.showAd()
                }
            } else {
                fullscreenAd!!.show()
            }
        } else if (appNextAd != null) {
            if (appNextAd!!.isAdLoaded)
                appNextAd!!.showAd()
        }
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "samsung" and model "SM-G950F" give "Samsung SM-G950F". A model
        // that already starts with the manufacturer, compared case-insensitively, is returned
        // alone so the brand is not repeated.
        return if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    fun showToast(context: Context, msg: String?) {
        // Cancelling the previous toast keeps messages from queuing up; a null or empty msg only
        // cancels.
        if (toast != null) {
            toast!!.cancel()
        }
        if (msg != null && msg.isNotEmpty()) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }

    private fun capitalize(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }
        val first = str[0]
        return if (Character.isUpperCase(first)) {
            str
        } else Character.toUpperCase(first).toString() + str.substring(1)
    }

    fun loadFacebookAd(context: Context) {

        // Instantiate the interstitial ad
        fullscreenAd = InterstitialAd(context, context.resources.getString(R.string.facebook_fullscreen_detail_click))
        // Set the listener
        fullscreenAd!!.setAdListener(object : InterstitialAdListener {
            override fun onError(ad: Ad, adError: AdError) {

                isAdLoading = false
                // The fallback ad is created only here, after the Facebook load has failed.
                appNextAd =
                        Interstitial(context, context.resources.getString(R.string.app_next_interstitial))
                // loading the ad itself
                appNextAd?.loadAd()
            }

            override fun onInterstitialDisplayed(ad: Ad) {
                isAdLoading = false
                Const.getInstance()!!.detailOpenCount = 1
            }

            override fun onInterstitialDismissed(ad: Ad) {
                isAdLoading = false
                Const.getInstance()!!.detailOpenCount = 1
            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }

        })
        isAdLoading = true
        fullscreenAd!!.loadAd()
    }

    fun formatCount(count: Long): String {
        if (count < 1000) return "" + count
        // exp counts thousand-groups: 1500 gives ln1500/ln1000 ≈ 1.06, so exp is 1 and the result
        // is "1.5k". 2,500,000 gives exp 2 and "2.5M".
        val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
        return String.format("%.1f%c", count / 1000.0.pow(exp.toDouble()), "kMGTPE"[exp - 1])
    }

    companion object {

        @Volatile
        private var instance: Utils? = null

        fun getInstance(): Utils? {
            if (instance == null) {
                synchronized(Utils::class.java) {
                    if (instance == null) setInstance(Utils())
                }
            }
            return instance
        }

        private fun setInstance(instance: Utils) {
            Companion.instance = instance
        }

    }

}

/*
 * Shows a web page in a WebView under a toolbar with an up arrow, loading the address returned by
 * ServiceHelper's getPriKey. Back, from the system button or the toolbar's home item, steps back
 * through the WebView history before leaving the screen. Links with phone, SMS, MMS or mail
 * schemes go to other apps through ACTION_VIEW, while every other link loads in the same WebView
 * with the progress bar shown until the page finishes.
 */
package com.pelberel.appsio

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.pelberel.appsio.serviceHalper.ServiceHelper
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicy : BaseActitivy() {
    var webview: WebView? = null
    var progressBar: ProgressBar? = null

    var termsOfUse = false



    override fun onBackPressed() {
        if (webview!!.canGoBack()) {
            webview!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""

        // A missing extra leaves the flag false.
        termsOfUse = intent.getBooleanExtra(termsOfUseKey, false)

        webview = findViewById<View>(R.id.webViewPrivacy) as WebView
        progressBar = findViewById<View>(R.id.progressBarPrivacy) as ProgressBar
        setupWebView()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // The home arrow reuses onBackPressed, so it also walks the WebView history before
        // closing.
        if (menuItem!!.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        webview!!.settings.javaScriptEnabled = true
        webview!!.webViewClient = object : WebViewClient() {
            // Errors get no handling here; the progress bar is hidden only in onPageFinished.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar!!.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // These schemes are handed to whatever app the system picks; returning true keeps
                // the WebView from trying to load them.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith(
                        "mailto:"
                    ) || url.startsWith("mms:") || url.startsWith("mmsto:")
                ) {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    return true
                }
                // Other URLs are loaded by hand and true is returned, so navigation stays in this
                // WebView and the bar reappears for each new page.
                view.loadUrl(url)
                progressBar!!.visibility = View.VISIBLE
                return true
            }
        }
        val serviceHelper=ServiceHelper.getInstance()

        // Whatever string getPriKey returns is loaded as the starting URL; !! throws if
        // getInstance returned null.
        webview!!.loadUrl(serviceHelper!!.getPriKey())
    }

    companion object {
        /**
         * Extra key callers set to pass the terms-of-use flag that onCreate reads into termsOfUse.
         */
        var termsOfUseKey = "is_terms_of_use"


    }
}

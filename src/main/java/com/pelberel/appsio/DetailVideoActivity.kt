/*
 * Plays one video passed in the launching intent and lets the user like, share, download, cancel a
 * download or report it, with ad loading woven around those actions. onCreate reads the VideoModel
 * and source from the extras, sets up the Jzvd player, raises the shared open counter and wires
 * the cards, then loads a Facebook native banner that falls back to an AppNext banner on error.
 * Like taps and finished downloads share the actionCount and interstitialDue values in Const, so
 * loadFacebookInterstitial and showInterstitialAd take turns across those actions, and a Facebook
 * interstitial error loads an AppNext interstitial in its place. The downloading flag, changed
 * through setDownloading, blocks back navigation, stops a second download from starting and
 * decides whether showControls reveals the download card.
 */
package com.pelberel.appsio

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.appnext.ads.interstitial.Interstitial
import com.appnext.banners.BannerAdRequest
import com.appnext.banners.BannerListener
import com.appnext.banners.BannerSize
import com.appnext.banners.BannerView
import com.appnext.core.AppnextAdCreativeType
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.serviceHalper.DownloaderHelper
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.appsio.utils.Utils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class DetailVideoActivity : BaseActitivy() {
    /**
     * Facebook interstitial. loadFacebookInterstitial destroys and replaces it on each call, and
     * onDestroy destroys it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only when the Facebook interstitial reports an error, or through setAppNextInterstitial;
     * showInterstitialAd shows it only once it has loaded.
     */
    private var appNextInterstitial: Interstitial? = null
    /**
     * Assigned only in onCreate from the intent extras, so every other method relies on onCreate
     * having found them.
     */
    private lateinit var videoModel: VideoModel
    /**
     * Compared with Const typeSaved to hide the like and download cards; it stays 0 when the
     * intent has no extras.
     */
    private var fromSource = 0
    private var dbHandler: DatabaseHandler? = null
    /**
     * True from the moment a granted download starts until its onComplete or onFailure callback
     * runs.
     */
    private var downloading = false
    /**
     * Kept in a field because onAdLoaded reads the ad's texts from it and registers its views.
     */
    private var nativeBannerAd: NativeBannerAd? = null

    /**
     * Builds the report dialog, in which the radio listeners write the chosen type into two locals
     * that the submit listener captures, then checks the fields and posts the report through
     * reportApi.
     */
    fun showReportDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_report)
        dialog.setTitle("")
        // These defaults match the Other option, so a report sent without touching the radio
        // buttons is labeled Other.
        var reportType = 3
        var reportLabel = "Other"
        (dialog.findViewById<View>(R.id.rbCopy) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                reportType = 1
                reportLabel = "Copy Right"
            }
        }
        (dialog.findViewById<View>(R.id.rbSexual) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                reportType = 2
                reportLabel = "Sexual"
            }
        }
        (dialog.findViewById<View>(R.id.rbOther) as RadioButton).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                reportType = 3
                reportLabel = "Other"
            }
        }
        (dialog.findViewById<View>(R.id.txtCancel) as TextView).setOnClickListener { dialog.dismiss() }
        (dialog.findViewById<View>(R.id.txtSubmit) as TextView).setOnClickListener {
            // Fields are checked in the order name, email, message, and only the first empty one
            // gets a toast while the dialog stays open; because of trim(), a field holding only
            // spaces counts as empty.
            var name: String =
                (dialog.findViewById<View>(R.id.edtName) as EditText).getText().toString().trim()
            if (name.isNotEmpty()) {
                var email: String =
                    (dialog.findViewById<View>(R.id.edtEmail) as EditText).getText().toString()
                        .trim()
                if (email.isNotEmpty()) {
                    var message: String =
                        (dialog.findViewById<View>(R.id.edtTellUs) as EditText).getText().toString()
                            .trim()
                    if (message.isNotEmpty()) {
                        Utils.getInstance()!!.showToast(this, "Reporting...")
                        // The typed text gets the video id, report label, app version, OS release
                        // and device name appended, each part separated by " ==== ", so "Bad
                        // audio" becomes "Bad audio ==== VIDEO_ID: <id> ==== (REPORT_TYPE: Other)
                        // ==== ...".
                        message =
                            message + " ==== " + "VIDEO_ID: " + videoModel.videoId + " ==== " + "(REPORT_TYPE: " + reportLabel + ")" + " ==== " + "(APP_VER: " + "1.0.10" + " ::: OS: " + Build.VERSION.RELEASE + " ::: DEVICE: " + Utils.getInstance()!!
                                .getDeviceName() + ")"
                        // The keys email, name and message form the request body sent with the
                        // token.
                        val dataBody: HashMap<String, String> = HashMap<String, String>()
                        dataBody.put("email", email)
                        dataBody.put("name", name)
                        dataBody.put("message", message)
                        val service: ServiceHelper.ExtraServices =
                            ServiceHelper.getInstance()!!.getExtraServices()
                        // enqueue runs the call in the background, so the dialog is dismissed
                        // below before any response arrives.
                        service.reportApi(ServiceHelper.getInstance()!!.getToken(), dataBody)
                            .enqueue(object : Callback<ResponseBody?> {
                                override fun onResponse(
                                    call: Call<ResponseBody?>,
                                    response: Response<ResponseBody?>
                                ) {
                                    try {
                                        // Retrofit leaves body() null for an unsuccessful status,
                                        // so such a reply ends here without a toast; an exception
                                        // while reading the body is caught and only printed.
                                        if (response.body()?.string() == null) {
                                            return
                                        }
                                        Utils.getInstance()!!
                                            .showToast(this@DetailVideoActivity, "Report submitted")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                // Called when the request could not be carried out at all, for
                                // example without a network.
                                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                                    Utils.getInstance()!!
                                        .showToast(this@DetailVideoActivity, "Failed to submit your report")
                                }
                            })
                        // The callbacks toast on the activity, so closing the dialog here does not
                        // stop their messages from showing.
                        dialog.dismiss()
                    } else {
                        Utils.getInstance()!!.showToast(this, "Please enter message")
                    }
                } else {
                    Utils.getInstance()!!.showToast(this, "Please enter email")
                }
            } else {
                Utils.getInstance()!!.showToast(this, "Please enter name")
            }
        }
        // The layout params are set after show(), giving the dialog the full screen width and a
        // height that fits its content.
        dialog.show()
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.getWindow()!!.setAttributes(lp)
    }

    /**
     * Back is refused while a download runs. When this screen is the only one in its task,
     * MainActivity is started before finishing, so leaving does not close the app.
     */
    override fun onBackPressed() {
        if (downloading) {
            Utils.getInstance()!!.showToast(this, "Please wait while downloading")
        } else {
            if (isTaskRoot) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Reads the extras, sets the toolbar title, applies the open-count ad rule, prepares the
     * player, then wires the like, share, download and cancel cards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_video)
        val intent: Intent = getIntent()
        val data: Bundle? = intent.getExtras()
        // Without extras, videoModel stays uninitialized and reading videoTitle below throws.
        if (data != null) {
            videoModel =
                data.get(Const.getInstance()!!.extraVideoModeKey) as VideoModel
            // getInt returns 0 when this key is absent.
            fromSource = data.getInt("extra_from_identofyer")
        }
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        val actionBar: ActionBar? = getSupportActionBar()
        // The toolbar set just above is what makes the action bar non-null here.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(videoModel.videoTitle)
        dbHandler = DatabaseHandler(this)
        // Every screen open raises the open count by one until it reaches 4, and from then on
        // it is never raised here. For example, at 3 a Facebook ad is loaded, unless one is
        // already loading, and the count becomes 4, so the next open shows the interstitial.
        if (Const.getInstance()!!.detailOpenCount >= 4) {
            // From 4 opens on, every open calls showInterstitial and the counter is left as it is.
            Utils.getInstance()!!.showInterstitial()
        } else if (Const.getInstance()!!.detailOpenCount >= 3) {
            if (!Utils.getInstance()!!.isAdLoading) {
                Utils.getInstance()!!.loadFacebookAd(this)
            }
            Const.getInstance()!!.detailOpenCount = Const.getInstance()!!.detailOpenCount + 1
        } else {
            Const.getInstance()!!.detailOpenCount = Const.getInstance()!!.detailOpenCount + 1
        }
        (findViewById<View>(R.id.viewPlayer) as JzvdStd).setUp(
            videoModel.videoPath,
            "",
            0
        )
        // Glide puts the thumbnail into the player's own thumbnail view, which shows before
        // playback starts.
        Glide.with(this).load(videoModel.thumbImage)
            .into((findViewById<View>(R.id.viewPlayer) as JzvdStd).thumbImageView)
        // Saved videos hide the like and download cards. INVISIBLE keeps their layout space, and
        // showControls repeats this check because it makes the cards visible again.
        if (fromSource == Const.getInstance()!!.typeSaved) {
            (findViewById<View>(R.id.cardLike) as CardView).setVisibility(View.INVISIBLE)
            (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(View.INVISIBLE)
        }
        // Auto-play is off unless the preference was stored as true.
        val isAutoPlay: Boolean =
            MyPreference.getInstance()!!.getBoolean(MyPreference.getInstance()!!.autoPlayKey, false)!!
        if (isAutoPlay) {
            (findViewById<View>(R.id.viewPlayer) as JzvdStd).startVideo()
        }
        (findViewById<View>(R.id.viewPlayer) as JzvdStd).setChangeViewLister(object :
            JzvdStd.ChangeViewOption {
            override fun a() {
                hideControls()
            }

            override fun b() {
                showControls()
            }
        })
        // Sets the icon from the database before the first tap.
        refreshLikeIcon()
        loadAds()
        (findViewById<View>(R.id.cardLike) as CardView).setOnClickListener(View.OnClickListener {
            // The tap toggles the favorite: adding grows the card to 1.2 in 70 ms and back in 60
            // ms, and removing shrinks it to 0.8 in 100 ms and back in 60 ms.
            if (!dbHandler!!.isFavorite(videoModel.videoId)) {
                dbHandler!!.addFavorite(videoModel)
                (findViewById<View>(R.id.cardLike) as CardView).animate().scaleY(1.2f).scaleX(1.2f)
                    .withEndAction {
                        (findViewById<View>(R.id.cardLike) as CardView).animate().scaleY(1.0f)
                            .scaleX(1.0f).setDuration(60.toLong()).start()
                    }.setDuration(70.toLong()).start()
            } else {
                dbHandler!!.removeFavorite(videoModel.videoId)
                (findViewById<View>(R.id.cardLike) as CardView).animate().scaleY(0.8f).scaleX(0.8f)
                    .withEndAction {
                        (findViewById<View>(R.id.cardLike) as CardView).animate().scaleY(1.0f)
                            .scaleX(1.0f).setDuration(60.toLong()).start()
                    }.setDuration(100.toLong()).start()
            }
            // Runs after the database change so the icon shows the new state.
            refreshLikeIcon()
            // Show a loaded interstitial, or count actions until it is time to load one
            if (Const.getInstance()!!.interstitialDue) {
                showInterstitialAd()
            } else {
                // Const holds the counter, so like taps and finished downloads share it. Starting
                // from 0, two actions raise it to 2 and the third resets it, loads an interstitial
                // and sets interstitialDue. The next action then shows that ad.
                if (Const.getInstance()!!.actionCount >= 2) {
                    Const.getInstance()!!.actionCount = 0
                    loadFacebookInterstitial()
                    Const.getInstance()!!.interstitialDue = true
                } else {
                    Const.getInstance()!!.actionCount = Const.getInstance()!!.actionCount + 1
                }
            }
        })
        (findViewById<View>(R.id.cardShare) as CardView).setOnClickListener(View.OnClickListener { downloadVideo(true) })
        (findViewById<View>(R.id.cardDownload) as CardView).setOnClickListener(View.OnClickListener {
            // Each download tap starts a new Facebook interstitial load, which destroys and
            // replaces the instance held in interstitialAd.
            loadFacebookInterstitial()
            downloadVideo(false)
        })
        (findViewById<View>(R.id.cardCancel) as CardView).setOnClickListener(View.OnClickListener {
            // Cancels through the shared DownloaderHelper; the card swap back is left to the
            // download callbacks.
            DownloaderHelper.getInstance()!!.cancelDownload()
            Utils.getInstance()!!.showToast(this, "Download canceled")
        })
    }

    /**
     * Inflates the menu that holds the report item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        inflater.inflate(R.menu.report_menu, menu)
        return true
    }

    /**
     * Releases the Facebook interstitial before the activity goes away.
     */
    override fun onDestroy() {
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Home goes through onBackPressed so the download check and task-root handling apply to it as
     * well. Report pauses playback before opening the dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_Report -> {
                Jzvd.goOnPlayOnPause()
                showReportDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses playback whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Tells the server the video was downloaded once more. The callbacks are empty, so the result
     * is ignored; downloadVideo calls this only for a newly written file.
     */
    fun addToDownloadCount() {
        val service: ServiceHelper.ExtraServices = ServiceHelper.getInstance()!!.getExtraServices()
        service.addCount(
            ServiceHelper.getInstance()!!.getToken(),
            videoModel.videoId
        ).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {}
        })
    }

    /**
     * Gives other code the AppNext interstitial this activity created or was given.
     */
    fun getAppNextInterstitial(): Interstitial? {
        return appNextInterstitial
    }

    /**
     * Shrinks the three action cards to scale 0 and fades the toolbar out over 100 ms, setting
     * each to GONE when its animation ends; the cancel card is not touched.
     */
    fun hideControls() {
        (findViewById<View>(R.id.cardDownload) as CardView).animate().scaleX(0f).scaleY(0f)
            .setDuration(100).withEndAction {
                (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(
                    View.GONE
                )
            }.start()
        (findViewById<View>(R.id.cardShare) as CardView).animate().scaleX(0f).scaleY(0f)
            .setDuration(100).withEndAction {
                (findViewById<View>(R.id.cardShare) as CardView).setVisibility(
                    View.GONE
                )
            }.start()
        (findViewById<View>(R.id.cardLike) as CardView).animate().scaleX(0f).scaleY(0f)
            .setDuration(100).withEndAction {
                (findViewById<View>(R.id.cardLike) as CardView).setVisibility(
                    View.GONE
                )
            }.start()
        (findViewById<View>(R.id.toolbar) as Toolbar).animate().alpha(0f).setDuration(100)
            .withEndAction {
                (findViewById<View>(R.id.toolbar) as Toolbar).setVisibility(
                    View.GONE
                )
            }.start()
    }

    /**
     * Read by downloadVideo so that taps during a running download are ignored.
     */
    fun isDownloading(): Boolean {
        return downloading
    }

    /**
     * Only the native banner is requested here; the AppNext banner is loaded only from its error
     * callback.
     */
    fun loadAds() {
        loadNativeBannerAd()
    }

    /**
     * AppNext banner used as the fallback. Once loaded, it replaces whatever the ad container
     * held; a failed load leaves the container as it is.
     */
    fun loadBannerAd() {
        val bannerView: BannerView = BannerView(this)
        bannerView.setPlacementId(resources.getString(R.string.app_next_banner))
        bannerView.setBannerSize(BannerSize.BANNER)
        bannerView.setBannerListener(object : BannerListener() {
            override fun onAdLoaded(s: String?, appnextAdCreativeType: AppnextAdCreativeType?) {
                super.onAdLoaded(s, appnextAdCreativeType)
                (findViewById<View>(R.id.layoutAdContainer) as RelativeLayout).removeAllViews()
                (findViewById<View>(R.id.layoutAdContainer) as RelativeLayout).addView(bannerView)
            }
        })
        val request: BannerAdRequest = BannerAdRequest()
        bannerView.loadAd(request)
    }

    /**
     * Each call destroys the previous Facebook interstitial and starts loading a new one.
     * onAdLoaded does nothing, so a loaded ad waits until the next like or download calls
     * showInterstitialAd.
     */
    fun loadFacebookInterstitial() {
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(this, resources.getString(R.string.facebook_fullscreen_ads))
        interstitialAd!!.setAdListener(object : InterstitialAdListener {
            // Clearing interstitialDue here sends the next like or download back into counting
            // instead of showing another interstitial.
            override fun onInterstitialDisplayed(ad: Ad?) {
                Const.getInstance()!!.interstitialDue = false
            }

            override fun onError(ad: Ad?, error: AdError?) {
                // On a Facebook error, an AppNext interstitial is created and loaded so that
                // showInterstitialAd has an alternative.
                appNextInterstitial =
                    Interstitial(this@DetailVideoActivity, resources.getString(R.string.app_next_interstitial))
                appNextInterstitial?.loadAd()
            }

            override fun onAdClicked(ad: Ad?) {}

            override fun onLoggingImpression(ad: Ad?) {}

            override fun onAdLoaded(ad: Ad?) {}

            override fun onInterstitialDismissed(ad: Ad?) {}
        })
        interstitialAd!!.loadAd()
    }

    /**
     * The ad layout is inflated at once but filled only in onAdLoaded; on error, the AppNext
     * banner is loaded instead.
     */
    fun loadNativeBannerAd() {
        nativeBannerAd = NativeBannerAd(
            this,
            resources.getString(R.string.facebook_native_banner_upload_screen)
        )
        val adView: View = LayoutInflater.from(this)
            .inflate(R.layout.facebook_ad_details_native_banner, null)
        nativeBannerAd!!.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                loadBannerAd()
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onAdLoaded(ad: Ad) {
                // Drops any earlier view registration before the views are registered again below.
                if (nativeBannerAd != null) {
                    nativeBannerAd!!.unregisterView()
                }

                // Set the Text.
                (adView.findViewById<View>(R.id.native_ad_title) as TextView).setText(nativeBannerAd!!.getAdvertiserName())
                (adView.findViewById<View>(R.id.native_ad_social_context) as TextView).setText(
                    nativeBannerAd!!.getAdSocialContext()
                )
                (adView.findViewById<View>(R.id.native_ad_call_to_action) as Button).setText(
                    nativeBannerAd!!.getAdCallToAction()
                )
                (adView.findViewById<View>(R.id.native_ad_sponsored_label) as TextView).setText(
                    nativeBannerAd!!.getSponsoredTranslation()
                )

                // Add the AdChoices view
                val adChoicesContainer: RelativeLayout =
                    adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                // The AdChoices icon is built for this ad and placed in the layout's own
                // container.
                val adOptionsView: AdChoicesView = AdChoicesView(
                    this@DetailVideoActivity,
                    nativeBannerAd,
                    true
                )
                adChoicesContainer.addView(adOptionsView)

                // Register the title, the CTA button and the container to listen for clicks.
                val clickableViews: MutableList<View> = ArrayList()
                clickableViews.add(adView.findViewById(R.id.native_ad_title))
                clickableViews.add(adView.findViewById(R.id.native_ad_call_to_action))
                clickableViews.add(adView.findViewById(R.id.layoutFbNativeContainer))
                nativeBannerAd!!.registerViewForInteraction(
                    adView.findViewById<RelativeLayout>(R.id.layoutFbNativeContainer),
                    adView.findViewById<MediaView>(R.id.native_ad_icon),
                    clickableViews
                )
                (adView.findViewById<View>(R.id.layoutFbNativeContainer) as RelativeLayout).setVisibility(
                    View.VISIBLE
                )
                (findViewById<View>(R.id.layoutAdContainer) as RelativeLayout).removeAllViews()
                (findViewById<View>(R.id.layoutAdContainer) as RelativeLayout).addView(adView)
            }

            override fun onLoggingImpression(ad: Ad) {}
            override fun onMediaDownloaded(ad: Ad) {}
        })

        nativeBannerAd!!.loadAd()
    }

    /**
     * Chooses the liked or unliked icon from the stored favorite state of this video.
     */
    fun refreshLikeIcon() {
        if (dbHandler!!.isFavorite(videoModel.videoId)) {
            (findViewById<View>(R.id.imgLike) as ImageView).setImageResource(R.drawable.ic_liked)
        } else {
            (findViewById<View>(R.id.imgLike) as ImageView).setImageResource(R.drawable.ic_like)
        }
    }

    /**
     * If interstitialAd exists and isAdLoaded() is true, isAdInvalidated() decides between showing
     * the AppNext interstitial (only when it has loaded) and calling show(). In every other case
     * only a loaded AppNext interstitial is shown, and nothing happens if neither ad is ready.
     */
    fun showInterstitialAd() {
        if (interstitialAd != null && interstitialAd!!.isAdLoaded()) {
            if (interstitialAd!!.isAdInvalidated()) {
                if (appNextInterstitial != null) {
                    if (appNextInterstitial!!.isAdLoaded()) {
                        appNextInterstitial!!.showAd()
                    }
                }
            } else {
                interstitialAd!!.show()
            }
        } else {
            if (appNextInterstitial != null) {
                if (appNextInterstitial!!.isAdLoaded()) {
                    appNextInterstitial!!.showAd()
                }
            }
        }
    }

    /**
     * Reverses hideControls, scaling the cards back to 1 and fading the toolbar in over 100 ms.
     */
    fun showControls() {
        // During a download the cancel card stands where the download card was.
        (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(if (downloading) View.INVISIBLE else View.VISIBLE)
        (findViewById<View>(R.id.cardShare) as CardView).setVisibility(View.VISIBLE)
        (findViewById<View>(R.id.cardLike) as CardView).setVisibility(View.VISIBLE)
        (findViewById<View>(R.id.cardDownload) as CardView).animate().scaleX(1f).scaleY(1f)
            .setDuration(100).start()
        (findViewById<View>(R.id.cardShare) as CardView).animate().scaleX(1f).scaleY(1f)
            .setDuration(100).start()
        (findViewById<View>(R.id.cardLike) as CardView).animate().scaleX(1f).scaleY(1f)
            .setDuration(100).start()
        // Runs after the cards were forced visible, so saved videos keep the like and download
        // cards hidden.
        if (fromSource == Const.getInstance()!!.typeSaved) {
            (findViewById<View>(R.id.cardLike) as CardView).setVisibility(View.INVISIBLE)
            (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(View.INVISIBLE)
        }
        (findViewById<View>(R.id.toolbar) as Toolbar).setVisibility(View.VISIBLE)
        (findViewById<View>(R.id.toolbar) as Toolbar).animate().alpha(1f).setDuration(100).start()
    }

    /**
     * Pauses playback and asks for storage permission; the download starts only inside the granted
     * callback, and only when no download is already running.
     */
    fun downloadVideo(shareNow: Boolean) {
        Jzvd.goOnPlayOnPause()
        checkStoragePermission(object : BaseActitivy.CheckPermissionDelegat {
            override fun onPermissionGranted() {
                if (!isDownloading()) {
                    setDownloading(true)
                    // For a plain download, any download the shared helper still holds is
                    // cancelled first; sharing skips this step.
                    if (!shareNow) {
                        DownloaderHelper.getInstance()!!.cancelDownload()
                    }
                    (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(View.INVISIBLE)
                    (findViewById<View>(R.id.cardCancel) as CardView).setVisibility(View.VISIBLE)
                    DownloaderHelper.getInstance()!!
                        .startDownlaod(this@DetailVideoActivity, videoModel, object : ModelDelegate.DownloadDelegate {
                            // Each progress value goes straight to the progress bar.
                            override fun onProgress(progress: Int) {
                                (findViewById<View>(R.id.progressBar) as ProgressBar).setProgress(
                                    progress
                                )
                            }

                            // alreadyExist means the file was already on the device: a share skips
                            // the toast, and only a newly written file shows "Download complete"
                            // and raises the server count.
                            override fun onComplete(alreadyExist: Boolean, videoFile: File) {
                                setDownloading(false)
                                if (alreadyExist) {
                                    if (!shareNow) {
                                        Utils.getInstance()!!
                                            .showToast(this@DetailVideoActivity, "Already downloaded")
                                    }
                                } else {
                                    Utils.getInstance()!!
                                        .showToast(this@DetailVideoActivity, "Download complete")
                                    addToDownloadCount()
                                }
                                // The same counter and flag as the like tap, so likes and
                                // downloads together decide when an interstitial is loaded and
                                // shown.
                                if (Const.getInstance()!!.interstitialDue) {
                                    showInterstitialAd()
                                } else {
                                    if (Const.getInstance()!!
                                            .actionCount >= 2
                                    ) {
                                        Const.getInstance()!!.actionCount = 0
                                        loadFacebookInterstitial()
                                        Const.getInstance()!!.interstitialDue = true
                                    } else {
                                        Const.getInstance()!!
                                            .actionCount = Const.getInstance()!!.actionCount + 1
                                    }
                                }
                                // The bar is reset to 0 for the next download.
                                val progress = findViewById<View>(R.id.progressBar) as ProgressBar
                                progress.progress = 0
                                // For a share, the downloaded file is sent as a video stream
                                // through the system chooser.
                                if (shareNow) {
                                    val share = Intent(Intent.ACTION_SEND).apply {
                                        type = "video/*"
                                        putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile))
                                    }
                                    startActivity(Intent.createChooser(share, "Share with"))
                                }
                                (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(
                                    View.VISIBLE
                                )
                                (findViewById<View>(R.id.cardCancel) as CardView).setVisibility(
                                    View.INVISIBLE
                                )
                            }

                            // A failed download clears the flag, resets the bar and swaps the
                            // cancel card back for the download card.
                            override fun onFailure() {
                                setDownloading(false)
                                (findViewById<View>(R.id.progressBar) as ProgressBar).setProgress(0)
                                (findViewById<View>(R.id.cardDownload) as CardView).setVisibility(
                                    View.VISIBLE
                                )
                                (findViewById<View>(R.id.cardCancel) as CardView).setVisibility(
                                    View.INVISIBLE
                                )
                            }
                        })
                }
            }
        })
    }

    /**
     * The only setter of the flag; downloadVideo sets it when a download starts and clears it in
     * both callbacks.
     */
    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    /**
     * Lets other code supply the AppNext interstitial that showInterstitialAd falls back to.
     */
    fun setAppNextInterstitial(appNextInterstitial: Interstitial?) {
        this.appNextInterstitial = appNextInterstitial
    }
}

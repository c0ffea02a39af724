/*
 * Lets the user pick one MP4 video from the gallery, preview it, and upload it with a generated
 * thumbnail as a multipart request, while showing banner and fullscreen ads around it.
 * onActivityResult checks the picked file's extension and size, stores videoPath and fills the
 * preview; the upload card then calls uploadVideo, which writes a JPEG thumbnail on a background
 * thread and then, on the main thread, enqueues a Retrofit call whose progress drives the progress
 * bar. videoPath, uploading and uploadCall are shared across these steps: an empty videoPath
 * blocks the upload, a true uploading blocks back navigation, and uploadCall lets the cancel icon
 * stop the request. After a successful upload the selection is cleared and an interstitial is
 * shown if one has loaded.
 */
package com.pelberel.appsio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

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
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.pelberel.appsio.customProgressRetrofit.ProgressRequestBody
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.Utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import net.alhazmy13.mediapicker.Video.VideoPicker

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadActivity : BaseActitivy() {

    /**
     * Path of the chosen video. An empty string means nothing is selected, and the upload card
     * checks this before it calls uploadVideo.
     */
    internal var videoPath = ""
    /**
     * Set true in onPostExecute once the request is being built, and set false on success, failure
     * or cancel; while it is true, onBackPressed refuses to leave the screen.
     */
    internal var uploading = false
    /**
     * Created in loadInterstitialAd and loaded again after each dismissal, so a fresh ad can be
     * shown after the next upload.
     */
    internal var fullscreenAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Kept so the cancel icon can cancel the request in flight; it is first assigned when an
     * upload reaches onPostExecute.
     */
    internal var uploadCall: Call<ResponseBody>? = null
    internal lateinit var adView: LinearLayout
    /**
     * Stays null unless the fullscreen ad reports an error, since the only place it is created is
     * that onError callback.
     */
    internal var interstitial: Interstitial?= null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 53213 is the video picker's request code
        if (requestCode == 53213 && resultCode == Activity.RESULT_OK) {
            // data is asserted non-null. Only the first path in the returned list is used, and an
            // empty list leaves the screen unchanged.
            val mList = data!!.getStringArrayListExtra("EXTRA_VIDEO_PATH")

            if (mList.size > 0) {
                val temp = mList[0]
                // The suffix check ignores case, so a file ending in ".MP4" passes too.
                if(isMp4File(temp)){

                    // An oversized file is rejected inside isSizeWithinLimit, which shows its own
                    // toast, so this if has no else branch.
                    if(isSizeWithinLimit(temp)){

                        videoPath = temp

                        // Width and height are read from the file's own metadata, and the
                        // retriever is released before the UI is updated.
                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(this, Uri.fromFile(File(videoPath)))
                        val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        retriever.release()

                        // A video whose metadata lacks a size counts as 0 by 0.
                        val ht = Integer.parseInt(height ?: "0")
                        val wdth = Integer.parseInt(width ?: "0")

                        // The video's orientation (landscape when wider than high) is marked
                        // selected and the other is reset. clearVideoSelection returns both to the
                        // unselected colors.
                        val selected = if (wdth > ht) R.id.txtLandscape else R.id.txtPortrait
                        // For a 1920 by 1080 video, wdth > ht is true, so Landscape is selected. A
                        // 1080 by 1920 video, a square one, or one with no size metadata (0 by 0)
                        // all select Portrait, because the comparison is strict.
                        val other = if (wdth > ht) R.id.txtPortrait else R.id.txtLandscape
                        findViewById<TextView>(selected).setBackgroundColor(Color.parseColor("#858585"))
                        findViewById<TextView>(selected).setTextColor(Color.parseColor("#FFFFFF"))

                        findViewById<TextView>(other).setBackgroundColor(Color.parseColor("#00000000"))
                        findViewById<TextView>(other).setTextColor(Color.parseColor("#727272"))

                        // setUp points the player at the local path with an empty title, and Glide
                        // loads a frame of the same file into the player's thumbnail view.
                        findViewById<JzvdStd>(R.id.mediaPlayer).visibility = View.VISIBLE

                        findViewById<JzvdStd>(R.id.mediaPlayer).setUp(temp, "", 0)

                        Glide.with(this)
                                .load(temp)
                                .into(findViewById<JzvdStd>(R.id.mediaPlayer).thumbImageView)

                        findViewById<TextView>(R.id.txtVideoName).setText(File(videoPath).name)
                        findViewById<TextView>(R.id.txtVideoName).visibility = View.VISIBLE

                        // The cancel icon is shown and both tips are hidden. clearVideoSelection
                        // reverses exactly these visibility changes.
                        findViewById<ImageView>(R.id.imgCancel).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtSizeTip).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.txtSelectTip).visibility = View.INVISIBLE

                    }

                }else{
                    Utils.getInstance()!!.showToast(this, "Select only mp4 video file")
                }

            }
        }
    }


    /**
     * The toolbar up button also ends here, through onOptionsItemSelected, so neither route can
     * leave the screen in the middle of an upload.
     */
    override fun onBackPressed() {

        if (uploading) {
            Utils.getInstance()!!.showToast(this, "Please wait while uploading")
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""

        // Storage permission is requested first through the base class. Only once it is granted
        // does the builder open the gallery picker limited to MP4, and the picker's result arrives
        // in onActivityResult.
        findViewById<ConstraintLayout>(R.id.clUpload).setOnClickListener {
            checkStoragePermission(object : CheckPermissionDelegat {
                override fun onPermissionGranted() {
                    VideoPicker.Builder(this@UploadActivity)
                            .mode(VideoPicker.Mode.GALLERY)
                            .extension(VideoPicker.Extension.MP4)
                            .enableDebuggingMode(true)
                            .build()
                }
            })
        }

        findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            clearVideoSelection()
        }

        // Upload starts only when a video is selected, meaning videoPath is not empty.
        findViewById<CardView>(R.id.cardUpload).setOnClickListener {
            if (videoPath.length > 0) {
                Utils.getInstance()!!.showToast(this, "Uploading...")
                uploadVideo()
            } else {
                Utils.getInstance()!!.showToast(this, "Please select mp4 file for upload")
            }
        }

        // The controls are restored and the progress is reset before the call is cancelled. A
        // cancelled Retrofit call reports through onFailure, which hides the same views again and
        // shows the failure toast. Nothing happens while uploadCall is still null.
        findViewById<ImageView>(R.id.imgCancelUpload).setOnClickListener {
            if (uploadCall != null) {
                uploading = false

                findViewById<CardView>(R.id.cardUpload).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressUpload).progress = 0
                findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
                findViewById<ImageView>(R.id.imgCancelUpload).visibility = View.GONE
                uploadCall?.cancel()
            }
        }


        // Both ad loads start when the screen is created, and their results arrive later through
        // listeners.
        loadNativeBannerAd()
        loadInterstitialAd()
    }

    /**
     * Releases every video player instance when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos();
    }


    /**
     * home is routed to onBackPressed so that the upload guard applies. The super call still runs
     * and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pauses any playing preview when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause();
    }

    /**
     * Returns the screen to the no-selection state. It empties videoPath, so the upload card
     * refuses to upload, unselects both orientation labels, resets and hides the player, clears
     * the title field and shows the tips again. It is called from the cancel icon and after a
     * successful upload.
     */
    fun clearVideoSelection() {

        videoPath = ""

        findViewById<TextView>(R.id.txtPortrait).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.txtPortrait).setTextColor(Color.parseColor("#727272"))

        findViewById<TextView>(R.id.txtLandscape).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.txtLandscape).setTextColor(Color.parseColor("#727272"))

        findViewById<JzvdStd>(R.id.mediaPlayer).reset()
        findViewById<JzvdStd>(R.id.mediaPlayer).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.txtVideoName).setText("")

        findViewById<EditText>(R.id.edtTitle).getText().clear()

        findViewById<TextView>(R.id.txtVideoName).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.imgCancel).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txtSizeTip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtSelectTip).visibility = View.VISIBLE

    }

    /**
     * Shows the ads label and requests a Facebook native banner. On success the ad is inflated
     * into nativeAdLayout; on error an Appnext banner is loaded into rlAds instead.
     */
    private fun loadNativeBannerAd() {
        findViewById<TextView>(R.id.txtAds).visibility = View.VISIBLE

        val nativeBannerAd = NativeBannerAd(this, resources.getString(R.string.facebook_native_banner_upload_screen))
        nativeBannerAd.setAdListener(object : NativeAdListener {
            override fun onLoggingImpression(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onMediaDownloaded(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {

                // Fall back to an Appnext banner when the Facebook ad fails
                val bannerView = BannerView(this@UploadActivity)
                bannerView.setPlacementId(resources.getString(R.string.app_next_banner))
                bannerView.setBannerSize(BannerSize.BANNER)

                bannerView.setBannerListener(object : BannerListener() {
                    override fun onAdLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {
                        super.onAdLoaded(bannerId, creativeType)

                        // Once the fallback banner loads, the native layout and the label are
                        // hidden and rlAds is emptied before the banner is added, so the container
                        // holds only this banner.
                        findViewById<NativeAdLayout>(R.id.nativeAdLayout).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.txtAds).visibility = View.INVISIBLE
                        findViewById<RelativeLayout>(R.id.rlAds).removeAllViews()
                        findViewById<RelativeLayout>(R.id.rlAds).addView(bannerView)

                    }
                })

                bannerView.loadAd(BannerAdRequest())
            }

            override fun onAdLoaded(ad: Ad) {
                // Ignores a load callback for any ad other than the one requested here.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return
                }

                inflateNativeBannerAd(nativeBannerAd)
            }

        })

        nativeBannerAd.loadAd();
    }

    /**
     * Only creates and loads the fullscreen ad. Showing it is left to showInterstitialIfReady
     * after an upload succeeds.
     */
    private fun loadInterstitialAd() {

        fullscreenAd = com.facebook.ads.InterstitialAd(this, resources.getString(R.string.facebook_fullscreen_ads))
        fullscreenAd!!.setAdListener(object : com.facebook.ads.InterstitialAdListener {

            override fun onLoggingImpression(ad: Ad?) {

            }

            override fun onInterstitialDisplayed(ad: Ad?) {

            }

            // A dismissed ad cannot be shown again, so a new one is loaded straight away.
            override fun onInterstitialDismissed(ad: Ad?) {
                fullscreenAd!!.loadAd()
            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onAdLoaded(ad: Ad?) {

            }

            // The Appnext interstitial is created only when the fullscreen ad fails, which is why
            // interstitial can stay null for the whole session.
            override fun onError(ad: Ad?, adError: AdError?) {

                interstitial = Interstitial(this@UploadActivity, resources.getString(R.string.app_next_interstitial))
                interstitial?.loadAd()

            }

        })

        fullscreenAd!!.loadAd()
    }


    /**
     * Hides the upload card and shows the progress bar and cancel icon, then builds the request in
     * two stages. doInBackground writes a JPEG thumbnail of the video to a file; onPostExecute, on
     * the main thread, builds the multipart parts and enqueues the call. Both Retrofit callbacks
     * restore the controls and reset uploading. The annotation silences the lint warning about the
     * anonymous AsyncTask holding the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private fun uploadVideo() {

        findViewById<CardView>(R.id.cardUpload).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progressUpload).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgCancelUpload).visibility = View.VISIBLE

        val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(videoPath))

        MultipartBody.Part.createFormData("uploaded_file", File(videoPath).name, reqFile)


            object : AsyncTask<Void, Void, File>() {

                override fun doInBackground(vararg voids: Void): File {

                    // The thumbnail can be null. In that case compress is skipped and bb is empty,
                    // so an empty file is written and uploaded as the thumbnail.
                    val bMap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)

                    val bytes = ByteArrayOutputStream()
                    bMap?.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
                    val bb = bytes.toByteArray()

                    var f: File? = null
                    // The thumbnail goes in a folder named after the app under external storage.
                    // Its .temp subfolder is deleted and recreated on every upload, so it only
                    // ever holds this single file named "a".
                    val imagePath = Environment.getExternalStorageDirectory().toString() + "/" + Const.getInstance()!!.appName
                    val myDir = File(imagePath)
                    if (!myDir.exists()) {
                        myDir.mkdir()
                    }

                    val dir = File(myDir, ".temp")
                    if (dir.exists()) {
                        dir.deleteRecursively()
                    }
                    dir.mkdir()

                    f = File(dir, "a")
                    // Write errors are only printed. f is returned either way, and the upload goes
                    // on with whatever was written.
                    try {
                        if (!f.exists()) {
                            f.createNewFile()
                        }
                        FileOutputStream(f).use { it.write(bb) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return f

                }

                override fun onPostExecute(videoThumbnail: File?) {
                    super.onPostExecute(videoThumbnail)

                    // The non-null assertion holds because doInBackground always returns a File.
                    val fileThumbnail = RequestBody.create(MediaType.parse("multipart/form-data"), videoThumbnail!!)
                    val bodyThumnail = MultipartBody.Part.createFormData("uploaded_file_thum", videoThumbnail.name, fileThumbnail)

                    var bodyPart: MultipartBody.Part? = null
                    // uploading becomes true only here, after the thumbnail stage, so back
                    // navigation still works while the thumbnail is being made.
                    uploading = true
                    val fileBody = ProgressRequestBody(File(videoPath), "video/*", object : ProgressRequestBody.UploadCallbacks {

                        override fun onProgress(progress: Int) {
                            findViewById<ProgressBar>(R.id.progressUpload).progress = progress
                        }
                    })
                    bodyPart = MultipartBody.Part.createFormData("uploaded_file", File(videoPath).name, fileBody)

                    // The service is chosen by Const's cursor. The request sends the token, a
                    // fixed description, the version code and the signature hash as text parts,
                    // followed by the video under "uploaded_file" and the thumbnail under
                    // "uploaded_file_thum".
                    uploadCall = ServiceHelper.getInstance()!!.getFileUploadService(Const.getInstance()!!.cursor).uploadMultipleFiles(
                            ServiceHelper.getInstance()!!.getToken(),
                            RequestBody.create(MediaType.parse("text/plain"), "video from mobile"),
                            RequestBody.create(MediaType.parse("text/plain"), Const.getInstance()!!.appVersionCode),
                            RequestBody.create(MediaType.parse("text/plain"), Const.getInstance()!!.signatureHash),
                            bodyPart,
                            bodyThumnail)


                    // The call is enqueued asynchronously, and Retrofit on Android delivers these
                    // callbacks on the main thread, so the view updates inside them run there.
                    uploadCall?.enqueue(object : Callback<ResponseBody> {
                        // On a response the controls return to idle, the selection is cleared,
                        // uploading is reset, and then an interstitial is attempted.
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                            findViewById<CardView>(R.id.cardUpload).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
                            findViewById<ImageView>(R.id.imgCancelUpload).visibility = View.GONE

                            Utils.getInstance()!!.showToast(this@UploadActivity, "Video uploaded for review")
                            clearVideoSelection()
                            uploading = false

                            showInterstitialIfReady(true)
                        }

                        // A network failure or a cancel ends here. The selection is kept, so the
                        // same video can be sent again.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                            findViewById<CardView>(R.id.cardUpload).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressUpload).visibility = View.GONE
                            findViewById<ImageView>(R.id.imgCancelUpload).visibility = View.GONE

                            Utils.getInstance()!!.showToast(this@UploadActivity, "Uploading failed")
                            uploading = false
                        }
                    })

                }
            }.execute()

    }


    /**
     * For example, "clip.mov" returns false and "clip.mp4" returns true.
     */
    fun isMp4File(path : String) : Boolean{
        if(path.endsWith(".mp4", true)){
            return true
        }
        return false
    }

    /**
     * Fills the native banner layout with the loaded ad. Any earlier view binding is removed
     * first. The layout is inflated without being attached and then added to nativeAdLayout, and
     * the options view is placed first in the choices container. The text fields are filled, and
     * the title and call-to-action are registered as the clickable views. The call-to-action is
     * made INVISIBLE, which keeps its space, when the ad has none.
     */
    fun inflateNativeBannerAd(nativeBannerAd: NativeBannerAd) {

        nativeBannerAd!!.unregisterView();

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(this)

        // Inflate the Ad view.
        val adView = inflater.inflate(R.layout.native_banner_ad_layout, findViewById<NativeAdLayout>(R.id.nativeAdLayout), false) as LinearLayout

        this.adView = adView
        findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)

        // Add the AdOptionsView
        val adChoicesView = AdOptionsView(this, nativeBannerAd, findViewById<NativeAdLayout>(R.id.nativeAdLayout))
        adView.findViewById<RelativeLayout>(R.id.ad_choices_container).removeAllViews()
        adView.findViewById<RelativeLayout>(R.id.ad_choices_container).addView(adChoicesView, 0)

        // Create native UI using the ad metadata.
        val adIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)

        // Set the Text.
        nativeAdCallToAction.text = nativeBannerAd!!.getAdCallToAction()
        nativeAdCallToAction.visibility = if ((nativeBannerAd!!.hasCallToAction())) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd!!.getAdvertiserName()
        nativeAdSocialContext.text = nativeBannerAd!!.getAdSocialContext()
        sponsoredLabel.text = nativeBannerAd!!.getSponsoredTranslation()

        // Register the Title and CTA button to listen for clicks.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd!!.registerViewForInteraction(adView, adIconView, clickableViews)


    }


    /**
     * Size in MB is bytes / 1024 / 1024, and only values strictly above 8 are rejected. For
     * example, 8,388,608 bytes is exactly 8.0 and passes, while 8,389,632 bytes is about 8.001 and
     * is rejected with a toast. A path with no file has length 0 and passes.
     */
    fun isSizeWithinLimit(path: String): Boolean {

        val file = File(path)
        val fileSizeInBytes = file.length()
        val file_size = fileSizeInBytes / 1024.0 / 1024.0
        if (file_size > 8) {
            Utils.getInstance()!!.showToast(this, "Please select video with in 8mb")
            return false
        }
        return true

    }

    /**
     * Shows at most one interstitial, and nothing when no ad has loaded. The Appnext ad is only
     * tried when the fullscreen ad is not usable, and it exists only after the fullscreen ad has
     * reported an error.
     */
    fun showInterstitialIfReady(isFromUpload : Boolean){

        // Prefer the loaded Facebook interstitial, otherwise fall back to Appnext
        if (fullscreenAd != null && fullscreenAd!!.isAdLoaded()) {
            // When isAdInvalidated() is true, only the Appnext ad may be shown. When it is false,
            // show() is called on the Facebook ad instead.
            if (fullscreenAd!!.isAdInvalidated()) {
                if (interstitial != null) {
                    if (interstitial?.isAdLoaded!!) {
                        interstitial?.showAd()
                    }
                }
                return
            }
            fullscreenAd!!.show()
            return
        }

        // This is reached when the fullscreen ad is null or still loading, or has failed.
        if (interstitial != null) {
            if (interstitial?.isAdLoaded!!) {
                interstitial?.showAd()
            }
        }

    }
}

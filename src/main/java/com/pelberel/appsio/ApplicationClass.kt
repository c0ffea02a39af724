/*
 * Sets up the app process: it creates shared singletons, starts ad SDKs and push messaging, clears
 * a temp folder on external storage, begins a native ad batch load, and fetches promo banners from
 * a JSON endpoint. Screens register one-shot listeners. When ads or banners arrive, each
 * registered listener is called once and the list is emptied, so a listener added after delivery
 * is never called and must read the stored lists itself. The static accessor returns this instance
 * only after onCreate has stored it.
 */
package com.pelberel.appsio

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import androidx.multidex.MultiDex
import cn.jzvd.Jzvd
import com.appnext.core.AppnextAdCreativeType
import com.appnext.nativeads.AdLoader
import com.appnext.nativeads.NativeAdListener
import com.appnext.nativeads.NativeAdRequest
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.onesignal.OneSignal
import com.pelberel.appsio.model.PromoBannerModel
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.JZExoPlayer
import com.pelberel.appsio.utils.MyPreference
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplicationClass : Application {
    var nativeAdsManager: NativeAdsManager? = null
    /**
     * True until the first Facebook load error, so onAdError retries the batch load once before
     * switching to Appnext.
     */
    private var facebookAdPending = true
    /**
     * Becomes true when the Appnext load starts, which happens only after two Facebook load
     * errors.
     */
    var nativeAdRetry = false
    /**
     * One-shot listeners, shared by both ad networks and emptied after the first delivery from
     * either one, so each is called at most once.
     */
    private var adLoadedListeners: ArrayList<AdLoaded> = ArrayList<AdLoaded>()

    val facebookNativeAds: ArrayList<NativeAd> = ArrayList<NativeAd>()
    var appnextNativeAds: ArrayList<com.appnext.nativeads.NativeAd> = ArrayList<com.appnext.nativeads.NativeAd>()
    var promoBanners: ArrayList<PromoBannerModel> = ArrayList<PromoBannerModel>()
    var promoBannerListeners: ArrayList<PromoBannerLoadedListerner> = ArrayList<PromoBannerLoadedListerner>()

    constructor()

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // Must come after super.attachBaseContext, because the install needs the base context.
        MultiDex.install(this)
    }

    fun addPromoBannerListener(promoBannerLoadedListerner: PromoBannerLoadedListerner) {
        promoBannerListeners.add(promoBannerLoadedListerner)
    }

    fun addAdLoadedListener(adLoaded: AdLoaded) {
        adLoadedListeners.add(adLoaded)
    }

    fun loadAppnextNativeAd() {
        AdLoader.load(
            this,
            resources.getString(R.string.app_next_netive_id),
            NativeAdRequest(),
            object : NativeAdListener() {
                override fun onAdLoaded(nativeAd: com.appnext.nativeads.NativeAd, creativeType: AppnextAdCreativeType) {
                    super.onAdLoaded(nativeAd, creativeType)
                    // The ad is appended before listeners are called, so they can see it in the
                    // list. Only the first ad notifies, since the listeners are then cleared;
                    // later ads are appended silently.
                    appnextNativeAds.add(nativeAd)
                    if (adLoadedListeners.size > 0) {
                        val size = adLoadedListeners.size
                        for (i in 0 until size) {
                            if (adLoadedListeners.get(i) != null) {
                                adLoadedListeners.get(i).onAdLoaded()
                            }
                        }
                        adLoadedListeners.clear()
                    }
                }
            },
            10
        )
    }

    fun loadPromoBanners() {
        // The call is enqueued and handled asynchronously in the Retrofit callback. A failure is
        // dropped with no retry, so banner listeners are never called.
        val getDownloadURL = ServiceHelper.getInstance()!!.getPromoServices().promoBanenr()
        getDownloadURL.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {}
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    // A null body skips all parsing, so no banners are added and no listener is
                    // called.
                    val string = response.body()?.string()
                    if (string != null) {
                        val array =
                            JSONObject(string).optJSONArray("promo_banner")
                        val length = array.length()
                        for (i in 0 until length) {
                            val promoBannerModel = PromoBannerModel()
                            val optJSONObject = array.optJSONObject(i)
                            promoBannerModel.title = optJSONObject.optString("app_Title")
                            promoBannerModel.description = optJSONObject.optString("app_icon")
                            promoBannerModel.buttonText = optJSONObject.optString("app_description")
                            promoBannerModel.actionUrl = optJSONObject.optString("app_banner")
                            promoBannerModel.imageUrl = optJSONObject.optString("app_labal")
                            promoBannerModel.packageName = optJSONObject.optString("app_detail")
                            promoBannerModel.backgroundColor = optJSONObject.optString("app_botton")
                            promoBannerModel.iconUrl = optJSONObject.optString("app_pakage")
                            promoBannerModel.clickUrl = optJSONObject.optString("button_color")
                            promoBannerModel.label = optJSONObject.optString("button_textColor")
                            promoBannerModel.endDate = optJSONObject.optString("link")
                            // Each call appends to the shared list; nothing here resets it.
                            promoBanners.add(promoBannerModel)
                        }
                        if (promoBannerListeners != null && promoBannerListeners.size > 0) {
                            val iterator: MutableIterator<*> = promoBannerListeners.iterator()
                            while (iterator.hasNext()) {
                                (iterator.next() as PromoBannerLoadedListerner).onPromoBannerLoaded()
                            }
                            // Cleared after notifying, so each listener fires once.
                            promoBannerListeners.clear()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        // Stored before any other setup, so code run later in onCreate can already reach the
        // instance through getInstance.
        instance = this
        // Both singletons must exist before prepareTempDirectory and loadPromoBanners, which
        // dereference their getInstance results with a non-null assertion.
        Const.getOrCreateInstance()
        ServiceHelper.getOrCreateInstance()
        AudienceNetworkAds.b(this)
        AudienceNetworkAds.initialize(this)
        OneSignal.startInit(this).init()
        if (Build.VERSION.SDK_INT >= 18) {
            // Replaces the VM policy with a fresh one
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
        MyPreference.getInstance()!!.init(this)
        prepareTempDirectory()
        Jzvd.setMediaInterface(JZExoPlayer())
        // Asks Facebook for a batch of 7 native ads for the configured placement.
        nativeAdsManager = NativeAdsManager(
            this, resources.getString(
                R.string.facebook_native_video_list
            ), 7
        )
        nativeAdsManager!!.loadAds()
        nativeAdsManager!!.setListener(object : NativeAdsManager.Listener {
            override fun onAdsLoaded() {
                // Only signals readiness; ads stay inside nativeAdsManager.
                if (adLoadedListeners.size > 0) {
                    val size = adLoadedListeners.size
                    for (i in 0 until size) {
                        if (adLoadedListeners.get(i) != null) {
                            adLoadedListeners.get(i).onAdLoaded()
                        }
                    }
                    adLoadedListeners.clear()
                }
            }

            override fun onAdError(adError: AdError?) {
                // Retry Facebook once, then fall back to Appnext
                if (facebookAdPending) {
                    facebookAdPending = false
                    nativeAdsManager!!.loadAds()
                } else {
                    // The flag is set before the Appnext load starts, so it stays true even if
                    // that load also fails.
                    nativeAdRetry = true
                    loadAppnextNativeAd()
                }
            }
        })
        // Runs alongside the ad loads; its listener list is independent of the ad listeners.
        loadPromoBanners()
    }

    // Creates the app folder on external storage and removes its leftover temp folder
    fun prepareTempDirectory() {
        try {
            // Builds the folder from the external storage root and the app name. The hidden .temp
            // folder inside it is removed on every start.
            val path = Environment.getExternalStorageDirectory().toString() + "/" + Const.getInstance()!!.appName
            val temp = File(path)
            if (!temp.exists()) {
                // mkdir creates only the last path segment, and its result is ignored.
                temp.mkdir()
            }
            val finalTemp = File(temp, ".temp")
            if (finalTemp.exists()) {
                finalTemp.deleteRecursively()
            }
        } catch (e: Exception) {
            // Errors such as a denied storage access are printed and swallowed, so app start
            // continues.
            e.printStackTrace()
        }
    }

    /**
     * Called without data; listeners read the ad lists or nativeAdsManager themselves.
     */
    interface AdLoaded {
        fun onAdLoaded()
    }

    interface PromoBannerLoadedListerner {
        fun onPromoBannerLoaded()
    }

    companion object {
        private var instance: ApplicationClass? = null

        @Synchronized
        fun getInstance(): ApplicationClass? {
            // Null until onCreate has run.
            return instance
        }
    }
}

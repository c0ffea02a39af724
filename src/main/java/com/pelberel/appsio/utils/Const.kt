/*
 * Holds app-wide messages, numeric codes, intent keys and a few mutable counters and flags in one
 * lazily created instance. The values are instance properties, so callers reach them through
 * getOrCreateInstance(). The same double-checked locking as in ServiceHelper makes sure only one
 * instance is built.
 */
package com.pelberel.appsio.utils

class Const {

   companion object{
       @Volatile
       private var instance : Const? = null

       fun getInstance(): Const? = instance
       private fun setInstance(instance: Const) {
           Companion.instance = instance
       }

       fun getOrCreateInstance(): Const? {
           if (getInstance() == null) synchronized(Const::class.java) {
               if (getInstance() == null) setInstance(Const())
           }
           return getInstance()
       }
   }

    val networkErrorMessage : String = "Please try again later"
    val noDataMessage : String = "No data found"


    //CODE
    val unsetValue : Int = -1
    /**
     * Screen type codes stay below 50, and the row codes start at 50, so the two sets never share
     * a value.
     */
    val typeHome : Int = 2
    val typePopular : Int = 3
    val typeCategory : Int = 4
    val typeSortMode : Int = 5
    val typeSaved : Int = 8
    val typeLiked : Int = 9
    val typeFollowing : Int = 10
    val typeNotification : Int = 12
    val rowVideo : Int = 50
    val rowLoading : Int = 51
    val rowAd : Int = 52
    val rowRate : Int = 53
    val rowPromoBanner : Int = 54

    //Stage
    var stageOne : Int = 1
    /**
     * The stage values are var, so any holder of the shared instance can change them for every
     * other caller.
     */
    var stageTwo : Int = 2
    var stageThree : Int = 3

    val appName : String = "PelbeRel"
    val playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.tiktok.video.status"

    /**
     * Mutable fields like this one are shared state; a change made anywhere is seen by every
     * caller of the instance.
     */
    var cursor : Int = 0
    val extraPositionKey: String = "extra_position"
    val extraListKey: String = "extra_list"
    val extraVideoModeKey: String = "extra_video_mode"
    val extraFilterValueKey: String = "extra_filter_value"
    val extraUserModelKey: String = "extra_user_model"
    val broadcastRefreshKey: String = "brodcast_refrash_saved_status"
    var interstitialDue : Boolean = true
    var actionCount : Int = 0
    var detailOpenCount : Int = 1

    val newVersionMessage : String = "New version of app available on play store please update for more interesting features.!"
    /**
     * The backslash escapes the dollar sign, so the value is the literal text _$_ and not a string
     * template.
     */
    val separator: String = "_\$_"
    /**
     * Stored as a String, so comparisons with numeric version codes need a conversion.
     */
    val appVersionCode : String = "268"
    val signatureHash: String = "YOUR_SIGNATURE_HASH"
}

package com.pelberel.appsio.utils

class Const {

   companion object{
       @Volatile
       private var instance : Const? = null

       fun getInstance(): Const? = instance
       private fun setInstance(instance: Const) {
           Companion.instance = instance
       }

       /**
        * Every caller shares one instance, so changes to its var fields are visible everywhere.
        */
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
    val code2 : Int = 2
    val code3 : Int = 3
    val code4 : Int = 4
    val code5 : Int = 5
    val code8 : Int = 8
    val code9 : Int = 9
    val code10 : Int = 10
    val code12 : Int = 12
    val code50 : Int = 50
    val code51 : Int = 51
    val code52 : Int = 52
    val code53 : Int = 53
    val code54 : Int = 54

    //Stage
    var stageOne : Int = 1
    var stageTwo : Int = 2
    var stageThree : Int = 3

    val appName : String = "PelbeRel"
    val playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.tiktok.video.status"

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
     * The backslash escapes the template sign, so the value is the three characters _$_.
     */
    val separator: String = "_\$_"
    /**
     * Held as a String; parse it before any numeric comparison.
     */
    val appVersionCode : String = "268"
    val signatureHash: String = "YOUR_SIGNATURE_HASH"
}

/*
 * Wraps one private SharedPreferences file behind a lazily created singleton for reading and
 * writing int and boolean values under the keys declared here. init(context) must run before any
 * save, since saves dereference prefs with !! and throw NullPointerException otherwise, while
 * reads just return null until then.
 */
package com.pelberel.appsio.utils

import android.content.Context
import android.content.SharedPreferences

class MyPreference {

    private var prefs: SharedPreferences? = null
    val rateAppCountKey = "pref_rate_app_count"
    val rateDisplayCountKey = "pref_rate_displya_count"
    val rateIsNaverKey = "pref_rate_is_naver"
    val shareAppKey = "pref_share_app"
    val autoPlayKey = "pref_auto_play"

    fun saveInt(key: String, value: Int) {
        val editor = prefs!!.edit()
        editor.putInt(key, value)
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit()
    }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("VID_KING_PREF", Context.MODE_PRIVATE)
    }

    fun getInt(key: String, defaultValue: Int): Int? {
        return prefs?.getInt(key, defaultValue)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return prefs?.getBoolean(key, defaultValue)
    }

    fun saveBoolean(key: String, value: Boolean) {
        val editor = prefs!!.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    companion object {

        @Volatile
        private var instance: MyPreference? = null

        fun getInstance(): MyPreference? {
            if (instance == null) {
                synchronized(MyPreference::class.java) {
                    if (instance == null) setInstance(MyPreference())
                }
            }
            return instance
        }

        private fun setInstance(instance: MyPreference) {
            Companion.instance = instance
        }
    }
}

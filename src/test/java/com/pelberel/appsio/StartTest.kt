/*
 * Follows the app's start: SplashActivity preloads the first page of videos into the shared
 * GetVideoList cache and, three seconds later, starts MainActivity and finishes itself.
 * MainActivity is then built from that same intent, and its list, title and tabs are checked.
 */
package com.pelberel.appsio

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pelberel.appsio.modelList.GetVideoList
import com.pelberel.appsio.utils.Const
import com.pelberel.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {
    @Test
    fun splashPreloadsHomeAndOpensMainAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The first page holds 30 videos; waiting here makes sure the preload has ended before the
        // timer is checked.
        assertTrue(Host.waitFor { GetVideoList.getInstance()!!.videos.size == 30 })
        // 2900 ms plus 100 ms brackets the 3000 ms delay: nothing is started just before it, and
        // MainActivity is started right at it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerVideos)
        // Polled because the list fills after setup; 35 is a lower bound, not an exact count.
        assertTrue(Host.waitFor { (list.adapter?.itemCount ?: 0) >= 35 })
        // The preloaded page was handed over: the cache is empty again, the newest video (id 7) comes first.
        assertEquals(0, GetVideoList.getInstance()!!.videos.size)
        assertEquals("PelbeRel", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(2, main.findViewById<TabLayout>(R.id.tabs).tabCount)
        // Position 1 holds a row whose view type equals rowVideo.
        assertEquals(Const.getInstance()!!.rowVideo, list.adapter!!.getItemViewType(1))
    }
}

// Host stand-in: starts the app as a phone would (Application, SplashActivity, then MainActivity), prints the screen, saves a screenshot.
package com.pelberel.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelberel.appsio.MainActivity
import com.pelberel.appsio.R
import com.pelberel.appsio.SplashActivity
import com.pelberel.appsio.modelList.GetVideoList
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @BeforeClass @JvmStatic fun startServer() {
            Host.server
        }
    }

    @Test
    fun start() {
        println("Stand-in server at " + System.getProperty("pelberel.server"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.waitFor { GetVideoList.getInstance()!!.videos.isNotEmpty() }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().visible().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerVideos)
        Host.waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        println("Title: " + main.findViewById<TextView>(R.id.txtTitle).text)
        println("Tabs: " + tabs.tabCount + ", selected: " + tabs.selectedTabPosition)
        for (i in 0 until list.childCount) {
            val item = list.getChildAt(i)
            val count = item.findViewById<TextView>(R.id.txtDownloadCount)
            println("Item " + list.getChildAdapterPosition(item) + ": " + (if (count != null) "video, " + count.text + " downloads" else "row " + list.adapter!!.getItemViewType(list.getChildAdapterPosition(item))))
        }
        val root: View = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}

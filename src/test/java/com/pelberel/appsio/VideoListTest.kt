/*
 * Checks the video lists on MainActivity's two tabs and on SearchByFilterActivity against the test
 * server's data. Helpers build each screen, take a fragment's root view, poll its RecyclerView
 * until it holds a given number of rows while advancing the main looper, and fake scrolls, taps
 * and pull-to-refresh. Assertions go by adapter counts and view types: a first page shows as 36
 * rows, one leading row followed by five runs of six type-50 rows, each run closed by a type-52
 * row. Further tests cover paging near the end, refresh, recreation and a reload that fails.
 */
package com.pelberel.appsio

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.modelList.GetVideoList
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

class VideoListTest : AppTest() {
    /**
     * One full run: six rows of type 50, then one of type 52.
     */
    private val ad = listOf(50, 50, 50, 50, 50, 50, 52)

    /**
     * Advances the main looper's clock by ms and runs whatever falls due.
     */
    private fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    private fun types(l: RecyclerView) = (0 until l.adapter!!.itemCount).map { l.adapter!!.getItemViewType(it) }
    private fun last(l: RecyclerView) = (l.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
    /**
     * Fragment i's root view; the tests take the fragment manager's order as the tab order.
     */
    private fun page(a: FragmentActivity, i: Int) = a.supportFragmentManager.fragments[i].view!!

    private fun main(): MainActivity {
        // Clears the shared cache that SplashActivity fills, so no page preloaded by another test
        // is handed to the new screen.
        GetVideoList.getInstance()!!.videos.clear()
        return Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    private fun category(id: Int): View {
        // Category screen extras: extra_from_identofyer set to 4, a title and the filter id.
        val i = Intent().putExtra("extra_from_identofyer", 4).putExtra("extra_title", "C")
            .putExtra(Const.getInstance()!!.extraFilterValueKey, id)
        return page(Robolectric.buildActivity(SearchByFilterActivity::class.java, i).setup().visible().get(), 0)
    }

    private fun list(v: View, count: Int): RecyclerView {
        val l = v.findViewById<RecyclerView>(R.id.recyclerVideos)
        // Polls with a 100 ms idle on each try, since loading only completes on the main looper as
        // time passes.
        assertTrue(Host.waitFor { idle(); l.adapter!!.itemCount == count })
        return l
    }

    /** Scrolls so that pos is on screen; the scroll listener hears two state changes at once, as in a fling. */
    private fun scrollTo(l: RecyclerView, pos: Int) {
        l.scrollToPosition(pos); idle()
        // scrollToPosition alone changes no scroll state; smoothScrollBy then stopScroll gives the
        // listener a settling and then an idle change.
        l.smoothScrollBy(0, 1); l.stopScroll()
    }

    /** What the pull-down gesture does: the spinner shows and the layout's listener is told. */
    private fun swipe(v: View) {
        val s = v.findViewById<SwipeRefreshLayout>(R.id.swipeToLoadAgain).apply { isRefreshing = true }
        // Setting isRefreshing from code does not call the listener, so the private mListener is
        // read by reflection and called directly.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(s) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun tapped(a: FragmentActivity, l: RecyclerView, pos: Int): Intent {
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null and
        // the !! fails.
        l.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun homeAndPopularTabsListVideosFromTheServer() {
        val pref = MyPreference.getInstance()!!
        // Preference values are set before MainActivity is built; with them, home shows 37 rows.
        pref.saveInt(pref.rateAppCountKey, 4); pref.saveBoolean(pref.rateIsNaverKey, false)
        val main = main()
        assertEquals(2, main.findViewById<ViewPager>(R.id.videosPager).adapter!!.count)
        val home = list(page(main, 0), 37)
        // The first two rows are types 53 and 54 in either order; those 2 plus six type-50 rows
        // put the first 52 at index 8.
        assertEquals(setOf(53, 54), types(home).take(2).toSet())
        assertEquals(52, types(home)[8])
        // Position 2 is the first row after the two leading ones, the newest video (id 7).
        var intent = tapped(main, home, 2)
        assertEquals(DetailVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(7, (intent.getSerializableExtra(Const.getInstance()!!.extraVideoModeKey) as VideoModel).videoId)
        assertEquals(2, intent.getIntExtra("extra_from_identofyer", 0))
        // Tapping the type-53 row sends an ACTION_VIEW intent, sets rateIsNaverKey to true and
        // removes that row, leaving 36.
        assertEquals(Intent.ACTION_VIEW, tapped(main, home, types(home).indexOf(53)).action)
        assertEquals(true, pref.getBoolean(pref.rateIsNaverKey, false))
        assertEquals(36, home.adapter!!.itemCount)

        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(1)!!.view.performClick()
        assertEquals("Popular", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        // Tab 0 is now tinted with the unselected color and tab 1 with the selected one, both
        // using SRC_IN.
        for ((i, c) in listOf(R.color.unselected_tab, R.color.selected_tab).withIndex())
            assertEquals(PorterDuffColorFilter(ContextCompat.getColor(main, c), PorterDuff.Mode.SRC_IN), tabs.getTabAt(i)!!.icon!!.colorFilter)
        val popular = list(page(main, 1), 36)
        // Popular has a single leading type-54 row, so its 36 rows are 1 + 5 × 7.
        assertEquals(54, types(popular)[0])
        intent = tapped(main, popular, 1)
        assertEquals(34, (intent.getSerializableExtra(Const.getInstance()!!.extraVideoModeKey) as VideoModel).videoId)
        assertEquals(3, intent.getIntExtra("extra_from_identofyer", 0))

        val toTop = page(main, 1).findViewById<View>(R.id.imgToTheTop)
        // Scrolling to row 24 shows the to-top button; tapping it hides the button and, after 300
        // ms, brings the list back near the top.
        scrollTo(popular, 24)
        assertEquals(View.VISIBLE, toTop.visibility)
        toTop.performClick(); idle(300)
        assertEquals(View.GONE, toTop.visibility)
        assertTrue(last(popular) < 20)
        // Reaching row 35 loads the next page (47 rows); a refresh then drops back to the first
        // page of 36.
        scrollTo(popular, 35)
        list(page(main, 1), 47)
        swipe(page(main, 1))
        list(page(main, 1), 36)
        // Category 3 lists nothing, so its screen shows the error text instead.
        val error = category(3).findViewById<TextView>(R.id.txtError)
        assertTrue(Host.waitFor { error.visibility == View.VISIBLE })
        assertEquals("No status found!", error.text.toString())
    }

    private fun popular(): RecyclerView {
        val main = main()
        // Selects tab 1 first; the popular page is then polled until it holds 36 rows.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        return list(page(main, 1), 36)
    }

    @Test
    fun adSlotFollowsEverySixVideosAndEndsOnlyAFullPage() {
        val popular = popular()
        // First page: the leading 54, then five full runs.
        assertEquals(listOf(54) + List(5) { ad }.flatten(), types(popular))
        scrollTo(popular, 35)
        assertTrue(Host.waitFor { popular.adapter!!.itemCount == 47 })
        // The next page adds 11 rows: one full run, then four type-50 rows with no 52 after them.
        assertEquals(ad + listOf(50, 50, 50, 50), types(popular).drop(36))
        // Category 1 gives 28 rows: the 54, three full runs and six type-50 rows; that page holds
        // 24 type-50 rows in all, and its last six get no 52.
        assertEquals(listOf(54) + ad + ad + ad + List(6) { 50 }, types(list(category(1), 28)))
    }

    @Test
    fun nextPageOnlyNearTheEndOnceAtATimeWhileTheServerHasMore() {
        val popular = popular()
        scrollTo(popular, 30)
        // Row 30 or 31 is the last on screen, still short of the end.
        assertTrue(last(popular) in 30..31)
        // The condition never holds, so the looper is idled until waitFor's 1500 ms run out; the
        // count staying at 36 shows no page was requested yet.
        Host.waitFor(1500) { idle(); false }
        assertEquals(36, popular.adapter!!.itemCount)
        val inserted = ArrayList<Int>()
        popular.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { inserted.add(count) }
        })
        scrollTo(popular, 35)
        // While the next page loads, a type-51 row sits at the end.
        assertEquals(51, types(popular).last())
        assertTrue(Host.waitFor { idle(); popular.adapter!!.itemCount == 47 })
        // First one row is inserted (the 51), then 11; the count ends at 47 = 36 + 11, so the 51
        // row was removed again.
        assertEquals(listOf(1, 11), inserted)
        Host.waitFor(1500) { idle(); false }
        // A second wait shows no further page was loaded.
        assertEquals(47, popular.adapter!!.itemCount)
        scrollTo(popular, 46)
        assertEquals(51, types(popular).last())
        // At the end of the second page a 51 row shows up again and then goes away, and the count
        // stays at 47, so no third page was added.
        assertTrue(Host.waitFor { idle(); 51 !in types(popular) })
        scrollTo(popular, 46)
        // Scrolling to the end once more adds nothing.
        assertEquals(47, popular.adapter!!.itemCount)
        swipe(popular.parent as View)
        // A refresh resets paging: back to 36 rows, and the next page loads again from row 35.
        assertTrue(Host.waitFor { idle(); popular.adapter!!.itemCount == 36 })
        scrollTo(popular, 35)
        assertTrue(Host.waitFor { idle(); popular.adapter!!.itemCount == 47 })
    }

    @Test
    fun aRecreatedScreenListsTheSameVideos() {
        val filter = Intent().putExtra("extra_from_identofyer", 4).putExtra("extra_title", "C")
            .putExtra(Const.getInstance()!!.extraFilterValueKey, 1)
        // recreate() rebuilds the activity after setup; the title and list must come back the
        // same.
        val byCategory = Robolectric.buildActivity(SearchByFilterActivity::class.java, filter).setup().visible().recreate().get()
        assertEquals("C", byCategory.findViewById<TextView>(R.id.txtTitle).text.toString())
        list(byCategory.findViewById(android.R.id.content), 28)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().recreate().get()
        // Here home holds 36 rows, with the newest video (id 7) at position 1.
        val home = list(page(main, 0), 36)
        assertEquals(7, (tapped(main, home, 1).getSerializableExtra(Const.getInstance()!!.extraVideoModeKey) as VideoModel).videoId)
    }

    @Test
    fun aReloadThatFailsKeepsTheItemsShown() {
        val v = category(1)
        val l = list(v, 28)
        // Moving the data file away makes the reload fail; the finally block puts it back even if
        // an assertion fails, so later tests still find it.
        val data = File(Host.dataDir, "videos.txt")
        val moved = File(Host.dataDir, "videos.off")
        try {
            assertTrue(data.renameTo(moved))
            swipe(v)
            // Waits for the spinner to stop, which marks the failed reload as finished.
            assertTrue(Host.waitFor { idle(); !v.findViewById<SwipeRefreshLayout>(R.id.swipeToLoadAgain).isRefreshing })
        } finally {
            moved.renameTo(data)
        }
        assertEquals("No data found", ShadowToast.getTextOfLatestToast())
        // The 28 rows from before stay and the error text stays hidden; only a toast reports the
        // failure.
        assertEquals(28, l.adapter!!.itemCount)
        assertEquals(View.GONE, v.findViewById<View>(R.id.txtError).visibility)
    }
}

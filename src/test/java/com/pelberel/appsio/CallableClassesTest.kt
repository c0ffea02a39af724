/*
 * Tests network callbacks, a page transformer and a swipe-lockable pager under Robolectric,
 * against the Host server that AppTest starts. The update callback is fed canned bodies through
 * onResponse and onFailure, while the video list callback is driven by real enqueued requests and
 * awaited with Host.waitFor. The view tests lay out real views and check the rotation, pivot,
 * alpha and paging they end up with.
 */
package com.pelberel.appsio

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.pelberel.appsio.model.UpdateModel
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.modelList.GetUpdatesCallback
import com.pelberel.appsio.modelList.GetVideoList
import com.pelberel.appsio.modelList.VideoByMeCallback
import com.pelberel.appsio.pagertransform.RotateDownTransformer
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.CustomViewPager
import com.pelberel.host.Host
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.io.IOException

class CallableClassesTest : AppTest() {
    /**
     * A getter, so the application is fetched again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun updatesCallbackGivesModelOrMessage() {
        // Holds whichever delegate method ran last: an UpdateModel on success or the error string.
        var got: Any? = null
        val cb = GetUpdatesCallback()
        cb.delegate = object : ModelDelegate.ApiSingleDelegate<UpdateModel> {
            override fun onSuccess(data: UpdateModel) { got = data }
            override fun onError(error: String) { got = error }
        }
        // This call is only passed through to the callback; its own response is never used.
        val call = ServiceHelper.getInstance()!!.getExtraServices().settingApi()
        // Returns got as it stands, so if no delegate method runs, the previous value is returned;
        // this is why got is cleared before the onFailure check.
        fun feed(body: String): Any? {
            cb.onResponse(call, Response.success(ResponseBody.create(null, body)))
            return got
        }
        // app_ver_code arrives as the string "12" and must come out as the Int 12.
        val m = feed("""{"data":{"json":{"app_update":{"app_ver_code":"12","update_message":"Get it",
            "update_url":"http://x/app","is_force_update":true}}}}""") as UpdateModel
        assertEquals(listOf(12, "Get it", "http://x/app", true), listOf(m.appVersionCode, m.updateMessage, m.updateUrl, m.isForceUpdate))
        val const = Const.getInstance()!!
        // An app_update that holds only a message is reported as no data, not as a model.
        assertEquals(const.noDataMessage, feed("""{"data":{"json":{"app_update":{"update_message":"m"}}}}"""))
        // A body that is not JSON at all is reported as a network error.
        assertEquals(const.networkErrorMessage, feed("<html>"))
        // Cleared so that the next assertion proves onFailure itself set the message.
        got = null
        cb.onFailure(call, IOException())
        assertEquals(const.networkErrorMessage, got)
    }

    @Test
    fun videoByMeCallbackHandsVideosOrNoData() {
        val got = ArrayList<Any>()
        // Each load builds a fresh callback and sends a real request for the given page, then
        // waits until any result arrives.
        fun load(page: Int) {
            val cb = VideoByMeCallback()
            cb.videoList = GetVideoList.getInstance()!!
            cb.check = object : ModelDelegate.ApiDelegateWithLoadmoreCheck<VideoModel> {
                override fun onSuccess(list: ArrayList<VideoModel>) { got.add(list) }
                override fun onError(error: String, dataExists: Boolean) { got.add(error to dataExists) }
            }
            val helper = ServiceHelper.getInstance()!!
            helper.getVideoListService().getVideos(page, "created", 0, helper.getToken()).enqueue(cb)
            assertTrue(Host.waitFor { got.size > 0 })
        }
        load(0)
        val list = got.removeAt(0) as ArrayList<*>
        // Page 0 from the server holds 30 videos, the first with id 7.
        assertEquals(30, list.size)
        assertEquals(7, (list[0] as VideoModel).videoId)
        // got was emptied by removeAt, so got[0] is this load's result: a page past the data gives
        // noDataMessage with dataExists false.
        load(5)
        assertEquals(Const.getInstance()!!.noDataMessage to false, got[0])
    }

    @Test
    fun rotateDownTurnsPageAboutItsBottom() {
        val page = View(app)
        // A 200 by 100 page, so the expected pivot is (100, 100), the bottom centre.
        page.layout(0, 0, 200, 100)
        val t = RotateDownTransformer()
        // Both points fit 18.75 degrees per unit of position: -0.4 gives -7.5 and 1 gives 18.75.
        // The page stays fully opaque and unshifted in between but fades to alpha 0 at either
        // edge.
        t.transformPage(page, -0.4f)
        assertEquals(listOf(-7.5f, 100f, 100f, 1f, 0f), listOf(page.rotation, page.pivotX, page.pivotY, page.alpha, page.translationX))
        t.transformPage(page, 1f)
        assertEquals(listOf(18.75f, 0f), listOf(page.rotation, page.alpha))
        t.transformPage(page, -1f)
        assertEquals(0f, page.alpha)
    }

    @Test
    fun customViewPagerSwipesOnlyWhenEnabled() {
        // A real activity is needed so the pager is attached, measured and laid out.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = CustomViewPager(activity, Robolectric.buildAttributeSet().build())
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, o: Any) = view === o
            // Pages are clickable so touches are handled by the pager's child and its interception
            // path is exercised.
            override fun instantiateItem(container: ViewGroup, position: Int) = View(app).also { it.isClickable = true; container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
        activity.setContentView(pager, ViewGroup.LayoutParams(200, 100))
        // Runs the pending layout work so the pager has its size before swiping.
        shadowOf(Looper.getMainLooper()).idle()
        // Down at x 180, moves to 150 and 100, up at 40, with events 20 ms apart: a 140 px left
        // fling across a 200 px page.
        fun swipe(): Int {
            val t = SystemClock.uptimeMillis()
            for ((i, x) in listOf(180f, 150f, 100f, 40f).withIndex()) {
                val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 3) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, 50f, 0))
            }
            return pager.currentItem
        }
        pager.setPagingEnabled(false)
        // While disabled, the fling neither changes page nor scrolls at all.
        assertEquals(0, swipe())
        assertEquals(0, pager.scrollX)
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180f, 50f, 0)
        // Both touch handlers refuse a plain down event while paging is off.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down))
        pager.setPagingEnabled(true)
        // Once enabled, the same fling turns to page 1.
        assertEquals(1, swipe())
    }
}

/*
 * Drives the app's push path from delivery to tap under Robolectric. push hands a title, the fixed
 * text "Watch it" and optional JSON data to OneSignal.deliverPush, runs the service that call
 * started, and waits until notification 1 shows that title. opened then reads the intent that
 * tapping that notification would send. Every push reuses notification id 1, so waiting on the
 * title is what tells one push apart from the one before it.
 */
package com.pelberel.appsio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.onesignal.OneSignal
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.notificationHelper.NotificationExtenderBareBonesExample
import com.pelberel.appsio.utils.Const
import com.pelberel.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Server base address from a system property; data addresses are built by appending paths such
     * as files/v1.mp4 to it.
     */
    private val base = System.getProperty("pelberel.server")

    private fun push(title: String, data: JSONObject?): Notification {
        val app = RuntimeEnvironment.getApplication()
        OneSignal.deliverPush(app, title, "Watch it", data)
        // deliverPush only records a service start; building that service from nextStartedService
        // and calling startCommand is what runs the extender here.
        Robolectric.buildService(NotificationExtenderBareBonesExample::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification may be posted after a delay, so the check is polled rather than read
        // once.
        assertTrue(Host.waitFor { nm.getNotification(1)?.extras?.getString(Notification.EXTRA_TITLE) == title })
        val n = nm.getNotification(1)
        assertEquals("VidNoti", n.channelId)
        assertEquals("Watch it", n.extras.getString(Notification.EXTRA_TEXT))
        return n
    }

    private fun opened(n: Notification): Intent {
        // Without FLAG_IMMUTABLE, PendingIntent.getActivity throws on targetSdk >= 31 (Robolectric's shadow skips that check).
        assertTrue(shadowOf(n.contentIntent).isImmutable)
        val intent = shadowOf(n.contentIntent).savedIntent
        // The whole flags value is compared, so any extra flag on the intent fails too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        return intent
    }

    @Test
    fun pushWithVideoOpensThatVideoAlone() {
        val n = push("New clip", JSONObject().put("video_id", 12).put("video_thumb", base + "files/t2.png")
            .put("video_path", base + "files/v1.mp4").put("notify_image", base + "files/t1.png"))
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE))
        val intent = opened(n)
        assertEquals(DetailVideoActivity::class.java.name, intent.component!!.className)
        val model = intent.getSerializableExtra(Const.getInstance()!!.extraVideoModeKey) as VideoModel
        assertEquals(12, model.videoId)
        assertEquals(base + "files/v1.mp4", model.videoPath)
        // The thumbnail comes from video_thumb (t2.png), not from notify_image (t1.png), which
        // feeds only the big picture checked above.
        assertEquals(base + "files/t2.png", model.thumbImage)
        // The video title is taken from the push title, not from the data.
        assertEquals("New clip", model.videoTitle)
    }

    @Test
    fun badPictureOrNoDataStillNotifies() {
        // With an image address that does not load, the notification still posts, only without
        // EXTRA_PICTURE, and it still opens the video screen.
        val bad = push("No pic", JSONObject().put("video_id", 3).put("notify_image", "http://127.0.0.1:1/x.png"))
        assertNull(bad.extras.get(Notification.EXTRA_PICTURE))
        assertEquals(DetailVideoActivity::class.java.name, opened(bad).component!!.className)
        // A push with no data at all opens SplashActivity instead.
        assertEquals(SplashActivity::class.java.name, opened(push("Hello", null)).component!!.className)
    }
}

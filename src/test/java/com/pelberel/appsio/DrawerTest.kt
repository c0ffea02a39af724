/*
 * Checks MainActivity's drawer entries through the intents they start, and the
 * SearchByFilterActivity lists those intents open, under Robolectric with the Host server. It also
 * covers saved-file listing, the auto-play switch, store and share links, the privacy policy
 * WebView, the update dialog and closing the drawer. Update-dialog cases rewrite the server's
 * settings file through withSettings, which puts the old contents back afterwards. List checks
 * count rows by view type and wait for them with Host.waitFor.
 */
package com.pelberel.appsio

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.serviceHalper.DownloaderHelper
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

class DrawerTest : AppTest() {
    /**
     * The store package id expected in both the rate and the update links.
     */
    private val store = "com.tiktok.video.status"
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Taps a view and returns the next activity intent the activity started.
     */
    private fun click(a: Activity, id: Int): Intent {
        a.findViewById<View>(id).performClick()
        return shadowOf(a).nextStartedActivity
    }
    /**
     * Built visible so the list is laid out and its holders can be found by position.
     */
    private fun open(i: Intent) = Robolectric.buildActivity(SearchByFilterActivity::class.java, i).setup().visible().get()
    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerVideos)
    /**
     * Positions of the rows whose view type is 50, the rows these tests count and remove.
     */
    private fun positions(a: Activity) = rv(a).adapter!!.let { ad -> (0 until ad.itemCount).filter { ad.getItemViewType(it) == 50 } }
    /**
     * Taps the remove button of the first counted row.
     */
    private fun removeFirst(a: Activity) =
        rv(a).findViewHolderForAdapterPosition(positions(a)[0])!!.itemView.findViewById<View>(R.id.imgRemove).performClick()
    /**
     * An intent for a filtered list with the given code, filter value and the title "T" plus the
     * code.
     */
    private fun filtered(code: Int, value: Int) = Intent(RuntimeEnvironment.getApplication(), SearchByFilterActivity::class.java)
        .putExtra("extra_from_identofyer", code).putExtra(Const.getInstance()!!.extraFilterValueKey, value).putExtra("extra_title", "T$code")

    @Test
    fun likesListsFavoritesAndRemovingReloads() {
        val db = DatabaseHandler(RuntimeEnvironment.getApplication())
        // Two favorites, ids 4 and 9, are stored directly before the Likes screen opens.
        for (id in listOf(4, 9)) db.addFavorite(VideoModel(50).apply { videoId = id; videoPath = "v$id" })
        val i = click(main(), R.id.clLiked)
        assertEquals(9, i.getIntExtra("extra_from_identofyer", 0))
        val likes = open(i)
        assertEquals("Likes", likes.findViewById<TextView>(R.id.txtTitle).text)
        assertTrue(Host.waitFor { positions(likes).size == 2 })
        // Each removal reloads the list: after the first, one row is left and one favorite is
        // stored; after the second, the empty message is shown.
        removeFirst(likes)
        assertTrue(Host.waitFor { positions(likes).size == 1 })
        assertEquals(1, db.getFavorites()!!.size)
        removeFirst(likes)
        assertTrue(Host.waitFor { likes.findViewById<View>(R.id.txtError).visibility == View.VISIBLE })
        assertEquals("No status found!", likes.findViewById<TextView>(R.id.txtError).text)
    }

    @Test
    fun savedListsFilesAfterPermissionAndRemovingDeletes() {
        val dir = File(Environment.getExternalStorageDirectory(), "PelbeRel").apply { mkdirs() }
        // Two saved files named in the title_$_id form.
        val files = listOf("a_\$_3.mp4", "b_\$_5.mp4").map { File(dir, it).apply { writeText("v") } }
        val i = click(main(), R.id.clDownloaded)
        assertEquals(8, i.getIntExtra("extra_from_identofyer", 0))
        val saved = open(i)
        assertEquals("Saved", saved.findViewById<TextView>(R.id.txtTitle).text)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The permission result is delivered by hand after granting, and the list then loads both
        // files.
        saved.onRequestPermissionsResult(101, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Host.waitFor { positions(saved).size == 2 })
        removeFirst(saved)
        assertTrue(Host.waitFor { positions(saved).size == 1 })
        // Removing a row deletes its file, leaving one of the two.
        assertEquals(1, files.count { it.exists() })
    }

    @Test
    fun savedListTakesTitleAndIdFromFileName() {
        val dir = File(Environment.getExternalStorageDirectory(), "PelbeRel").apply { mkdirs() }
        File(dir, ".temp").mkdir()
        var t = 1000000L
        // Modified times 1000000, 2000000 and 3000000 ms, so plain.mp4, index 2, is the newest.
        val plain = listOf("old_\$_3.mp4", "bad_\$_x.mp4", "plain.mp4").map { File(dir, it).apply { writeText("v"); setLastModified(t); t += 1000000 } }[2]
        var got: ArrayList<VideoModel>? = null
        DownloaderHelper.getInstance()!!.getSavedMedia(object : ModelDelegate.ApiDelegateWithLoadmoreCheck<VideoModel> {
            override fun onSuccess(list: ArrayList<VideoModel>) { got = list }
            override fun onError(error: String, dataExists: Boolean) {}
        })
        assertTrue(Host.waitFor { got != null })
        // Newest first: plain.mp4 has no title and id 0, and old_$_3.mp4 gives "old" and 3.
        // bad_$_x.mp4 and the .temp folder are not listed.
        assertEquals(listOf(null to 0, "old" to 3), got!!.map { it.videoTitle to it.videoId })
        assertEquals(plain.absolutePath, got!![0].videoPath)
    }

    @Test
    fun autoPlaySwitchIsStoredAndRestored() {
        val pref = MyPreference.getInstance()!!
        // Stored off first, so the tap must turn it on, save it and have a fresh MainActivity
        // restore it.
        pref.saveBoolean(pref.autoPlayKey, false)
        val m = main()
        m.findViewById<View>(R.id.clAutoPlay).performClick()
        assertTrue(m.findViewById<SwitchCompat>(R.id.switchAutoPlay).isChecked)
        assertTrue(pref.getBoolean(pref.autoPlayKey, false)!!)
        assertTrue(main().findViewById<SwitchCompat>(R.id.switchAutoPlay).isChecked)
    }

    @Test
    fun rateAppOpensMarketElseWebPage() {
        val m = main()
        // Robolectric starts the market intent unchecked the first time. With activity checking on
        // and only the web address resolvable, the market start fails and the web page is opened
        // instead.
        assertEquals("market://details?id=$store", click(m, R.id.clRateApp).dataString)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$store"))
        shadowOf(m.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "b.B" } })
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(web.dataString, click(m, R.id.clRateApp).dataString)
    }

    @Test
    fun shareAppSendsTextWithStoreAddress() {
        // The share entry wraps a plain-text send whose text ends with a newline and the store
        // address.
        val send = click(main(), R.id.clShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + Const.getInstance()!!.playStoreUrl))
    }

    @Test
    fun uploadOpensUploadActivity() {
        assertEquals(UploadActivity::class.java.name, click(main(), R.id.imgUpload).component!!.className)
    }

    @Test
    fun privacyPolicyLoadsPageAndHandsLinksToSystem() {
        // Opened with the intent clPolicy started; the page comes from the server's
        // extra/privacy.html.
        val p = Robolectric.buildActivity(PrivacyPolicy::class.java, click(main(), R.id.clPolicy)).setup().get()
        val web = shadowOf(p.findViewById<WebView>(R.id.webViewPrivacy))
        assertEquals(System.getProperty("pelberel.server") + "extra/privacy.html", web.lastLoadedUrl)
        val view = p.findViewById<WebView>(R.id.webViewPrivacy)
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        assertEquals(View.GONE, p.findViewById<ProgressBar>(R.id.progressBarPrivacy).visibility)
        // Each tel, sms, mailto and mms link is claimed by the page client and started as an
        // activity with the same address.
        for (link in listOf("tel:1", "sms:1", "mailto:a@b.c", "mms:1")) {
            assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, link))
            assertEquals(link, shadowOf(p).nextStartedActivity.dataString)
        }
        // Back goes back in the page while it can, and only finishes the activity once it can't.
        web.setCanGoBack(true)
        p.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(p.isFinishing)
        web.setCanGoBack(false)
        p.onBackPressed()
        assertTrue(p.isFinishing)
    }

    /**
     * Rewrites the server settings, starts MainActivity and waits up to 2 s for a dialog; returns
     * null when none appears.
     */
    private fun updateDialog(json: String): Pair<MainActivity, AlertDialog?> {
        ShadowDialog.reset()
        File(Host.dataDir, "extra/settings.json").writeText(json)
        val m = main()
        Host.waitFor(2000) { ShadowDialog.getLatestDialog() != null }
        return m to ShadowDialog.getLatestDialog() as AlertDialog?
    }
    /**
     * Idles the looper after pressing so the button's click work runs.
     */
    private fun AlertDialog.press(which: Int) { getButton(which).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Restores the settings file even when the block throws.
     */
    private fun <T> withSettings(block: () -> T): T {
        val f = File(Host.dataDir, "extra/settings.json")
        val old = f.readText()
        try { return block() } finally { f.writeText(old) }
    }

    @Test
    fun updateDialogShowsServerMessageAndUpdateOpensLink() = withSettings {
        // With version code 12 and is_visibility true, the dialog shows the server message, and
        // Update opens app_link.
        val (m, d) = updateDialog("""{"vestion_code":12,"is_visibility":true,"app_link":"http://127.0.0.1/new","messege":"Get it"}""")
        assertEquals("Get it", d!!.message())
        d.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("http://127.0.0.1/new", shadowOf(m).nextStartedActivity.dataString)
    }

    @Test
    fun updateDialogBranches() = withSettings {
        // An empty message falls back to newVersionMessage, and an empty link falls back to the
        // market address.
        val (m, d) = updateDialog("""{"vestion_code":12,"is_visibility":true,"app_link":"","messege":""}""")
        assertEquals(Const.getInstance()!!.newVersionMessage, d!!.message())
        d.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=$store", shadowOf(m).nextStartedActivity.dataString)
        val (m2, d2) = updateDialog("""{"vestion_code":12,"is_visibility":true,"messege":"New"}""")
        // Without is_force the dialog can be cancelled, and its negative button only dismisses it.
        assertTrue(shadowOf(d2!!).isCancelable)
        d2.press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(d2.isShowing || m2.isFinishing)
        // Version code 11, or a missing is_visibility, shows no dialog at all.
        assertNull(updateDialog("""{"vestion_code":11,"is_visibility":true}""").second)
        assertNull(updateDialog("""{"vestion_code":11,"is_visibility":true,"app_link":"http://127.0.0.1/new"}""").second)
        assertNull(updateDialog("""{"vestion_code":12,"app_link":"http://127.0.0.1/new"}""").second)
        // With is_force the dialog cannot be cancelled, and its Exit button finishes MainActivity.
        val (m3, d3) = updateDialog("""{"vestion_code":12,"is_visibility":true,"is_force":true}""")
        assertFalse(shadowOf(d3!!).isCancelable)
        assertEquals("Exit", d3.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        d3.press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(m3.isFinishing)
    }

    @Test
    fun filteredListsShowServerVideosWithTitle() {
        // Each case is code, filter value and expected row count: (4, 1) gives 24, (5, 0) gives
        // 30, (10, 1) gives 20. The assertion message names the failing code.
        for ((code, value, count) in listOf(Triple(4, 1, 24), Triple(5, 0, 30), Triple(10, 1, 20))) {
            val a = open(filtered(code, value))
            assertEquals("T$code", a.findViewById<TextView>(R.id.txtTitle).text)
            assertTrue("code$code", Host.waitFor { positions(a).size == count })
        }
    }

    @Test
    fun drawerClosesOnBackAndOnPause() {
        // The controller is kept so the activity can be paused later.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val drawer = c.get().findViewById<DrawerLayout>(R.id.drawer_layout)
        // Frames: the drawer slides in computeScroll, which a draw calls.
        val open = { repeat(40) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); drawer.computeScroll() }; drawer.isDrawerOpen(GravityCompat.START) }
        drawer.openDrawer(GravityCompat.START)
        assertTrue(open())
        // Back closes the open drawer without finishing the activity, and pausing closes it as
        // well.
        c.get().onBackPressed()
        assertFalse(open() || c.get().isFinishing)
        drawer.openDrawer(GravityCompat.START)
        assertTrue(open())
        c.pause()
        assertFalse(open())
    }
}

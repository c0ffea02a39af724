/*
 * Drives DetailVideoActivity under Robolectric through liking, downloading, sharing, reporting,
 * the ad counters and back handling, with the Host server serving files and recording downloads
 * and reports. open() launches the activity for a given model and source list with write
 * permission already granted. saved is where a download of video 7 is expected to land, so tests
 * can seed it or check it. Asynchronous results are awaited with Host.waitFor, and the main looper
 * is pumped by hand where progress must be observed.
 */
package com.pelberel.appsio

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.utils.CacheDataSourceFactory
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import com.pelberel.appsio.utils.Utils
import com.pelberel.host.Host
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DetailVideoTest : AppTest() {
    private val const get() = Const.getInstance()!!
    /**
     * The expected download name joins the title and id with "_$_" inside the PelbeRel folder; the
     * dollar sign is escaped for the Kotlin string.
     */
    private val saved get() = File(Environment.getExternalStorageDirectory(), "PelbeRel/Clip 7_\$_7.mp4")

    /**
     * Addresses are built from the pelberel.server system property; the default path is a file the
     * server has.
     */
    private fun video(path: String = "files/v2.mp4") = VideoModel(const.rowVideo).apply {
        videoId = 7; videoTitle = "Clip 7"; thumbImage = System.getProperty("pelberel.server") + "files/t3.png"
        videoPath = System.getProperty("pelberel.server") + path
    }

    private fun open(model: VideoModel = video(), from: Int = const.typeHome, intent: Intent? = null): DetailVideoActivity {
        val app = RuntimeEnvironment.getApplication()
        // Granted before setup, so the activity starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A ready intent can be passed in so a test can reuse the one the home list started.
        return Robolectric.buildActivity(DetailVideoActivity::class.java, intent ?: Intent(app, DetailVideoActivity::class.java)
            .putExtra(const.extraVideoModeKey, model).putExtra("extra_from_identofyer", from)).setup().get()
    }

    private fun DetailVideoActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun DetailVideoActivity.shown(id: Int) = findViewById<View>(id).visibility
    /**
     * The text of the latest toast, which may still come from an earlier action in the same test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun playFromHomeListFetchesTheVideoThroughTheCacheAndTapsToggleControls() {
        // Stored before MainActivity starts so that its player begins playback by itself.
        MyPreference.getInstance()!!.saveBoolean(MyPreference.getInstance()!!.autoPlayKey, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerVideos)
        // Waits until the home list has at least 30 items, then taps row 1 and takes the intent it
        // started.
        assertTrue(Host.waitFor { (list.adapter?.itemCount ?: 0) >= 30 })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val model = intent.getSerializableExtra(const.extraVideoModeKey) as VideoModel
        val a = open(intent = intent)
        assertEquals(model.videoTitle, a.supportActionBar!!.title)
        val player = a.findViewById<JzvdStd>(R.id.viewPlayer)
        assertEquals(model.videoPath, player.url)
        assertTrue(Host.waitFor { player.thumbImageView.drawable != null })
        // Playing the video must read it through the shared cache, which then holds the video
        // address as a key and uses some space.
        assertTrue(Host.waitFor { CacheDataSourceFactory.getSharedCache()?.keys?.contains(model.videoPath) == true })
        assertTrue(CacheDataSourceFactory.getSharedCache()!!.cacheSpace > 0)
        // Each tap on the player toggles the like card and toolbar: the first hides both and the
        // second shows them again, with a 500 ms wait each time.
        player.performClick()
        Host.waitFor(500) { false }
        assertEquals(View.GONE, a.shown(R.id.cardLike))
        assertEquals(View.GONE, a.shown(R.id.toolbar))
        player.performClick()
        Host.waitFor(500) { false }
        assertEquals(View.VISIBLE, a.shown(R.id.cardLike))
        assertEquals(View.VISIBLE, a.shown(R.id.toolbar))
    }

    @Test
    fun likeTogglesTheFavoriteAndIcon() {
        val a = open()
        // Each like tap flips both the stored favorite and the icon resource.
        a.click(R.id.cardLike)
        assertTrue(DatabaseHandler(a).isFavorite(7))
        assertEquals(R.drawable.ic_liked, shadowOf(a.findViewById<ImageView>(R.id.imgLike).drawable).createdFromResId)
        a.click(R.id.cardLike)
        assertFalse(DatabaseHandler(a).isFavorite(7))
        assertEquals(R.drawable.ic_like, shadowOf(a.findViewById<ImageView>(R.id.imgLike).drawable).createdFromResId)
    }

    @Test
    fun downloadFetchesTheFileWithProgressAndCountsIt() {
        val a = open()
        // The server's download count before the tap, so the test can require exactly one more
        // afterwards.
        val before = Host.server.downloadCount(7)
        val bar = a.findViewById<ProgressBar>(R.id.progressBar)
        a.click(R.id.cardDownload)
        // While the download runs, the cancel card takes the place of the download card.
        assertEquals(View.VISIBLE, a.shown(R.id.cardCancel))
        assertEquals(View.INVISIBLE, a.shown(R.id.cardDownload))
        val looper = shadowOf(Looper.getMainLooper())
        var most = 0
        val end = System.currentTimeMillis() + 15000
        // Pumps the main looper one task at a time for up to 15 s, so each progress update is seen
        // and the highest value kept. When the looper is idle it sleeps 10 ms to let background
        // work post more tasks.
        while (toast() != "Download complete" && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            most = maxOf(most, bar.progress)
        }
        // Progress must have reached 100 at some point and be back at 0 once the download is
        // complete.
        assertEquals(100, most)
        assertEquals(0, bar.progress)
        assertArrayEquals(File(Host.dataDir, "files/v2.mp4").readBytes(), saved.readBytes())
        // The .temp folder next to the saved file must have nothing left in it.
        assertEquals(0, File(saved.parentFile, ".temp").list()!!.size)
        // The count is reported to the server after the download, so the test waits for it.
        assertTrue(Host.waitFor { Host.server.downloadCount(7) == before + 1 })
        assertEquals(View.VISIBLE, a.shown(R.id.cardDownload))
        assertEquals(View.INVISIBLE, a.shown(R.id.cardCancel))
    }

    @Test
    fun shareDownloadsThenOffersTheFile() {
        val a = open()
        a.click(R.id.cardShare)
        assertTrue(Host.waitFor { saved.exists() })
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    private fun reportDialog(a: DetailVideoActivity): android.app.Dialog {
        // Opens the report dialog from the options menu and returns the dialog shown most
        // recently.
        shadowOf(a).clickMenuItem(R.id.menu_Report)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun reportPostsToTheServer() {
        val d = reportDialog(open())
        d.findViewById<EditText>(R.id.edtName).setText("Ann")
        d.findViewById<EditText>(R.id.edtEmail).setText("ann@example.com")
        d.findViewById<EditText>(R.id.edtTellUs).setText("Bad clip")
        val before = Host.server.reports().size
        d.findViewById<View>(R.id.txtSubmit).performClick()
        // Submitting closes the dialog at once; the toast only appears after the server has
        // answered.
        assertFalse(d.isShowing)
        assertTrue(Host.waitFor { toast() == "Report submitted" })
        val r = Host.server.reports()[before]
        assertEquals("Ann", r["name"])
        assertEquals("ann@example.com", r["email"])
        // The posted message is the user's text followed by the video id and the report type,
        // checked as a prefix.
        assertTrue(r["message"]!!.startsWith("Bad clip ==== VIDEO_ID: 7 ==== (REPORT_TYPE: Other)"))
    }

    @Test
    fun reportChecksNameEmailMessageInTurn() {
        val d = reportDialog(open())
        val before = Host.server.reports().size
        // Each pass submits with one more field filled: none filled asks for the name, then the
        // email, then the message. The dialog stays open, and after 300 ms the server has received
        // no report.
        for ((field, text) in listOf(R.id.edtName to "Please enter name", R.id.edtEmail to "Please enter email",
                R.id.edtTellUs to "Please enter message")) {
            d.findViewById<View>(R.id.txtSubmit).performClick()
            assertEquals(text, toast())
            d.findViewById<EditText>(field).setText("x")
        }
        assertTrue(d.isShowing)
        Host.waitFor(300) { false }
        assertEquals(before, Host.server.reports().size)
    }

    @Test
    fun interstitialCountersCycle() {
        // Starting at 2, each open adds one (3, then 4), and the next open wraps the counter to 1;
        // no ad is loading at that point.
        const.detailOpenCount = 2
        open()
        assertEquals(3, const.detailOpenCount)
        val a = open()
        assertEquals(4, const.detailOpenCount)
        assertFalse(Utils.getInstance()!!.isAdLoading)
        open()
        assertEquals(1, const.detailOpenCount)

        // Likes count as actions: two leave the counter at 2, and the third resets it to 0 and
        // marks an interstitial due, after which an interstitial is loaded.
        const.interstitialDue = false
        const.actionCount = 0
        a.click(R.id.cardLike)
        a.click(R.id.cardLike)
        assertEquals(2, const.actionCount)
        assertFalse(const.interstitialDue)
        a.click(R.id.cardLike)
        assertEquals(0, const.actionCount)
        assertTrue(const.interstitialDue)
        assertTrue(Host.waitFor { a.getAppNextInterstitial() != null })

        const.interstitialDue = false
        // With the file already saved, the download tap only reports it, yet still counts as the
        // third action.
        const.actionCount = 2
        saved.parentFile!!.mkdirs()
        saved.writeText("old")
        a.click(R.id.cardDownload)
        assertEquals(0, const.actionCount)
        assertTrue(const.interstitialDue)
    }

    @Test
    fun backIsRefusedWhileDownloadingThenOpensMainAsTaskRoot() {
        // Back is refused with a toast while a download runs; once it ends, back starts
        // MainActivity and finishes this activity.
        val a = open()
        a.click(R.id.cardDownload)
        a.onBackPressed()
        assertEquals("Please wait while downloading", toast())
        assertFalse(a.isFinishing)
        assertTrue(Host.waitFor { !a.isDownloading() })
        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun anExistingFileIsNotFetchedAgain() {
        // With the file already present, download only reports it, and share offers it directly.
        // The contents stay "old" and the server counts no new download.
        saved.parentFile!!.mkdirs()
        saved.writeText("old")
        val a = open()
        val before = Host.server.downloadCount(7)
        a.click(R.id.cardDownload)
        assertEquals("Already downloaded", toast())
        assertFalse(a.isDownloading())
        a.click(R.id.cardShare)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        Host.waitFor(300) { false }
        assertEquals("old", saved.readText())
        assertEquals(before, Host.server.downloadCount(7))
    }

    @Test
    fun failedOrCancelledDownloadResetsTheCards() {
        // A path the server lacks makes the download fail; the cards go back to their starting
        // state and no file is left.
        val a = open(video("files/missing.mp4"))
        a.click(R.id.cardDownload)
        assertTrue(Host.waitFor { !a.isDownloading() })
        assertEquals(View.VISIBLE, a.shown(R.id.cardDownload))
        assertEquals(View.INVISIBLE, a.shown(R.id.cardCancel))
        assertFalse(saved.exists())

        val b = open()
        b.click(R.id.cardDownload)
        // Cancelling right after starting gives the toast, resets the cards and leaves no file.
        b.click(R.id.cardCancel)
        assertEquals("Download canceled", toast())
        assertTrue(Host.waitFor { !b.isDownloading() })
        assertEquals(View.VISIBLE, b.shown(R.id.cardDownload))
        assertEquals(View.INVISIBLE, b.shown(R.id.cardCancel))
        assertFalse(saved.exists())
    }

    @Test
    fun fromSavedListLikeAndDownloadStayHidden() {
        // Opened from the saved list, like and download stay hidden and share stays shown, both
        // before and after the player is tapped twice.
        val a = open(from = const.typeSaved)
        for (i in 0..1) {
            assertEquals(View.INVISIBLE, a.shown(R.id.cardLike))
            assertEquals(View.INVISIBLE, a.shown(R.id.cardDownload))
            assertEquals(View.VISIBLE, a.shown(R.id.cardShare))
            a.click(R.id.viewPlayer)
            a.click(R.id.viewPlayer)
            Host.waitFor(300) { false }
        }
    }
}

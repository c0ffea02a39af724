/*
 * Covers UploadActivity from picking a clip to the upload arriving at Host.server. Tests copy the
 * sample clip into a temp file, give Robolectric's MediaMetadataRetriever shadow its size, length
 * and one frame, and answer the picker chain by hand: UploadActivity starts the picker's
 * VideoActivity, which asks with ACTION_GET_CONTENT, and the picker's result is relayed back to
 * UploadActivity. Outcomes are read from toasts, view visibility and the server's pending uploads.
 * The last test also holds AsyncTask work back so that back and cancel can be tried while an
 * upload runs.
 */
package com.pelberel.appsio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelberel.host.Host
import net.alhazmy13.mediapicker.Video.VideoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

class UploadTest : AppTest() {
    private fun open(): UploadActivity {
        // The storage permission is granted before setup, so the activity is created with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(UploadActivity::class.java).setup().get()
    }

    private fun video(): File {
        // Each call makes a fresh temp file, so two picks in one test give two distinct files.
        val f = File.createTempFile("clip", ".mp4")
        File("stubs/server/data/files/v1.mp4").copyTo(f, true)
        val p = f.absolutePath
        // The shadow matches metadata by the exact data source string, so both the plain path and
        // the file: URI form are registered.
        for (key in listOf(p, Uri.fromFile(f).toString())) {
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        }
        // Frame times are in microseconds: 500000 is 0.5 s, halfway through the 1000 ms duration
        // given above.
        ShadowMediaMetadataRetriever.addFrame(p, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
        return f
    }

    /** Taps the upload area and answers the picker with the file. */
    private fun pick(upload: UploadActivity, file: File) {
        upload.findViewById<View>(R.id.clUpload).performClick()
        val started = shadowOf(upload).nextStartedActivityForResult
        // receiveResult below finds this request code by its intent, so started.intent is passed
        // back unchanged.
        assertEquals(53213, started.requestCode)
        // The picker activity itself is built from the intent UploadActivity sent, so its own
        // handling of the reply is exercised too.
        val picker = Robolectric.buildActivity(VideoActivity::class.java, started.intent).setup().get()
        val ask = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, ask.action)
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(picker.isFinishing)
        // The picker's own result code and data become UploadActivity's result, as they would when
        // the picker finishes.
        shadowOf(upload).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Text of the latest toast, or null if none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun picksAndUploadsAVideo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imgUpload).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UploadActivity::class.java.name, intent.component!!.className)
        // MainActivity only starts UploadActivity; the test builds that activity itself from the
        // captured intent, after granting the permission.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val upload = Robolectric.buildActivity(UploadActivity::class.java, intent).setup().get()
        val file = video()
        pick(upload, file)
        assertEquals(file.name, upload.findViewById<TextView>(R.id.txtVideoName).text.toString())
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.mediaPlayer).visibility)
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.imgCancel).visibility)

        // Pending uploads may already hold entries from earlier tests, so the new one is found at
        // index before.
        val before = Host.server.pendingUploads().size
        upload.findViewById<View>(R.id.cardUpload).performClick()
        val progress = upload.findViewById<ProgressBar>(R.id.progressUpload)
        assertEquals(View.VISIBLE, progress.visibility)
        assertTrue(Host.waitFor { toast() == "Video uploaded for review" })
        val sent = Host.server.pendingUploads()[before]
        assertEquals("video from mobile", sent.title)
        assertArrayEquals(file.readBytes(), sent.video.readBytes())
        val thumb = File(Environment.getExternalStorageDirectory(), "PelbeRel/.temp/a")
        // The thumbnail the app wrote under external storage must be the one sent, byte for byte.
        assertArrayEquals(thumb.readBytes(), sent.thumbnail.readBytes())
        // A positive progress value shows progress was reported at least once before the bar was
        // hidden.
        assertTrue(thumb.length() > 0 && progress.progress > 0)
        assertEquals(View.GONE, progress.visibility)
        // After a successful upload the chosen name is cleared.
        assertEquals("", upload.findViewById<TextView>(R.id.txtVideoName).text.toString())
    }

    @Test
    fun refusesWrongTypeTooBigAndNothingPicked() {
        val upload = open()
        // The .avi temp file is empty; only its extension decides the refusal.
        pick(upload, File.createTempFile("clip", ".avi"))
        assertEquals("Select only mp4 video file", toast())
        val big = File.createTempFile("big", ".mp4")
        // 8 * 1024 * 1024 + 1 is 8388609 bytes, one byte over the limit, so this file is refused
        // for its size alone.
        RandomAccessFile(big, "rw").use { it.setLength(8L * 1024 * 1024 + 1) }
        pick(upload, big)
        assertEquals("Please select video with in 8mb", toast())
        // After two refused picks the player was never shown.
        assertEquals(View.INVISIBLE, upload.findViewById<View>(R.id.mediaPlayer).visibility)
        upload.findViewById<View>(R.id.cardUpload).performClick()
        // With no file accepted, tapping upload only shows a toast.
        assertEquals("Please select mp4 file for upload", toast())
    }

    @Test
    fun takesAVideoWithoutSizeOrFrame() {
        val upload = open()
        // No metadata or frame is registered for this file, so the upload must go through without
        // a size or a thumbnail.
        val file = File.createTempFile("bare", ".mp4")
        File("stubs/server/data/files/v1.mp4").copyTo(file, true)
        pick(upload, file)
        assertEquals(file.name, upload.findViewById<TextView>(R.id.txtVideoName).text.toString())
        upload.findViewById<View>(R.id.cardUpload).performClick()
        assertTrue(Host.waitFor { toast() == "Video uploaded for review" })
    }

    @Test
    fun cancelsChoiceAndUpload() {
        val upload = open()
        pick(upload, video())
        // Cancelling the choice hides the player and leaves nothing to upload.
        upload.findViewById<View>(R.id.imgCancel).performClick()
        assertEquals(View.INVISIBLE, upload.findViewById<View>(R.id.mediaPlayer).visibility)
        upload.findViewById<View>(R.id.cardUpload).performClick()
        assertEquals("Please select mp4 file for upload", toast())

        val jobs = ArrayList<Runnable>()
        // AsyncTask work is collected in jobs instead of run, so the test decides when it starts.
        ShadowPausedAsyncTask.overrideExecutor { jobs.add(it) }
        pick(upload, video())
        upload.findViewById<View>(R.id.cardUpload).performClick()
        // The held jobs run here on the test thread; the main looper is then stepped one task at a
        // time until the activity reports uploading.
        jobs.forEach { it.run() }
        while (!upload.uploading) shadowOf(upload.mainLooper).runOneTask()
        // Back is refused while uploading: a toast shows and the activity stays open.
        upload.onBackPressed()
        assertEquals("Please wait while uploading", toast())
        assertTrue(!upload.isFinishing)
        // Cancelling the running upload reports failure, shows the upload button again and hides
        // the bar; after that, back closes the screen.
        upload.findViewById<View>(R.id.imgCancelUpload).performClick()
        assertTrue(Host.waitFor { toast() == "Uploading failed" })
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.cardUpload).visibility)
        assertEquals(View.GONE, upload.findViewById<View>(R.id.progressUpload).visibility)
        upload.onBackPressed()
        assertTrue(upload.isFinishing)
    }
}

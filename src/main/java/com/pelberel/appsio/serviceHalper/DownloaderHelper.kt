/*
 * Keeps one shared helper that downloads videos with PRDownloader into a folder named after the
 * app on external storage, and lists the videos already saved there. A download goes into a .temp
 * subfolder first and is moved into the main folder only when it finishes, so the listing, which
 * skips subfolders, sees finished files. The saved name joins a cleaned title, Const's separator
 * and the video id, and the listing splits names on that separator to rebuild title and id.
 * downloadId holds the active download so it can be cancelled, and results reach callers through
 * ModelDelegate callbacks.
 */
package com.pelberel.appsio.serviceHalper

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.utils.Const
import java.io.File
import java.util.Arrays

class DownloaderHelper {

    /**
     * A value of -1 means no download is tracked. startDownlaod stores PRDownloader's id here, and
     * completion or an error sets it back to -1, after which cancelDownload does nothing.
     */
    var downloadId = -1

    fun cancelDownload() {
        if (downloadId != -1) {
            PRDownloader.cancel(downloadId)
        }
    }

    fun startDownlaod(context: Context, videoModel: VideoModel, apiDelegate: ModelDelegate.DownloadDelegate) {
        val path: String = Environment.getExternalStorageDirectory().toString() + "/" + Const.getInstance()!!.appName
        val dirs = File(path)
        if (!dirs.exists()) {
            dirs.mkdir()
        }

        // The temp folder is emptied on every start, discarding any partial file left in it before
        // the new download begins.
        val tempDir = File(dirs, ".temp")
        if (tempDir.exists()) {
            tempDir.deleteRecursively()
        }
        tempDir.mkdir()
        // For example, title "A/B" with id 42 gives "A_B", then the separator, then "42.mp4".
        val fileName = "${titleForFileName(videoModel.videoTitle)}${Const.getInstance()!!.separator}${videoModel.videoId}.mp4"

        val file = File(dirs, fileName)
        // A saved file with the same name ends the call at once with true, while a fresh download
        // later reports false. The flag therefore tells the caller whether the file was already
        // there.
        if (file.exists()) {
            apiDelegate.onComplete(true, file)
            return
        }

        // The file is downloaded into tempDir under its final name, and the returned id is kept
        // for cancelDownload.
        downloadId = PRDownloader.download(videoModel.videoPath, tempDir.absolutePath, fileName).build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {

                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {

                }
            })
            .setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    apiDelegate.onFailure()
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // The multiplication happens before the division. For example, 2,500,000 of
                    // 10,000,000 bytes gives (2,500,000 * 100) / 10,000,000 = 25.
                    // An unknown or zero total (no content length) gives no percentage.
                    if (progress.totalBytes > 0)
                        apiDelegate.onProgress(((progress.currentBytes * 100) / progress.totalBytes).toInt())
                }
            })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    val videoFile = File(tempDir, fileName)
                    if (videoFile.exists()) {
                        // Moving the finished file out of .temp is what lets getSavedMedia list
                        // it. The media scan lets the device's media index pick up the new file.
                        videoFile.renameTo(file)
                        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        })
                    }
                    // This is called even when the temp file was not found, in which case file
                    // does not exist.
                    apiDelegate.onComplete(false, file)
                    downloadId = -1
                }

                override fun onError(error: com.downloader.Error) {
                    apiDelegate.onFailure()
                    downloadId = -1
                }

            })

    }

    /**
     * A null title becomes the text "null". Each slash becomes an underscore so the title cannot
     * add a folder level to the path.
     */
    private fun titleForFileName(title: String?): String {
        return title.toString().replace('/', '_').replace(File.separatorChar, '_')
    }

    @SuppressLint("StaticFieldLeak")
    fun getSavedMedia(apiDelegate: ModelDelegate.ApiDelegateWithLoadmoreCheck<VideoModel>) {
        val list = ArrayList<VideoModel>()
        val task = object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                val path: String =
                    Environment.getExternalStorageDirectory().toString() + "/" + Const.getInstance()!!.appName
                val dirs = File(path)
                if (dirs.exists()) {
                    // listFiles returns null if the folder cannot be read, which, like an empty
                    // folder, ends in the no-data error.
                    val files = dirs.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        // Newest files first
                        Arrays.sort(files, object : Comparator<File?> {
                            override fun compare(file1: File?, file2: File?): Int {
                                return when {
                                    (file1 as File).lastModified() > (file2 as File).lastModified() -> -1
                                    file1.lastModified() < file2.lastModified() -> 1
                                    else -> 0
                                }
                            }
                        })
                        for (file in files) {
                            // Folders such as .temp are skipped.
                            if (!file.isDirectory) {
                                val videoModel = VideoModel(Const.getInstance()!!.rowVideo)
                                try {
                                    videoModel.videoPath = file.absolutePath
                                    videoModel.thumbImage = file.absolutePath
                                    val fileName = file.nameWithoutExtension
                                    // For a name of "A_B", the separator, then "42.mp4", the title
                                    // is "A_B" and the id is 42. A part after the separator that
                                    // is not a number throws, and the catch drops that file from
                                    // the list. A name without the separator is still listed, with
                                    // only path and thumbnail set.
                                    if (file.name.contains(Const.getInstance()!!.separator)) {
                                        videoModel.videoTitle = fileName.split(Const.getInstance()!!.separator)[0]
                                        videoModel.videoId = fileName.split(Const.getInstance()!!.separator)[1].toInt()
                                    }
                                    list.add(videoModel)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                return null
            }

            // This runs on the main thread after doInBackground, so the list filled in the
            // background is complete when it is handed to the callback.
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                if (list.size > 0)
                    apiDelegate.onSuccess(list)
                else
                    apiDelegate.onError(Const.getInstance()!!.noDataMessage, false)
            }
        }
        task.execute()
    }

    companion object {
        @Volatile
        private var instance: DownloaderHelper? = null

        /**
         * This uses double-checked locking: the volatile field and the second null check inside
         * the lock make threads share one instance.
         */
        fun getInstance(): DownloaderHelper? {
            if (instance == null)
                synchronized(DownloaderHelper::class.java) {
                    if (instance == null) instance = DownloaderHelper()
                }

            return instance
        }
    }
}

/*
 * Streams a file into an OkHttp request body in fixed-size chunks and reports upload progress as a
 * whole percentage. writeTo reads a chunk, posts a ProgressUpdater snapshot to the main looper,
 * then writes the chunk to the sink. The UploadCallbacks listener therefore always runs on the
 * main thread, possibly after writeTo has returned.
 */
package com.pelberel.appsio.customProgressRetrofit

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(private val file: File, private val contentType: String, private val listener: UploadCallbacks) : RequestBody() {

    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("$contentType/*")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = file.length()
        val buffer = ByteArray(BUFFER_SIZE)
        val `in` = FileInputStream(file)
        var uploaded: Long = 0

        try {
            var read: Int
            val handler = Handler(Looper.getMainLooper())
            while (true) {
                read = `in`.read(buffer)
                // An empty file ends the loop on the first read, so no progress is posted and the
                // division in ProgressUpdater never sees a zero length.
                if (read == -1) break
                // uploaded counts the current chunk before the post, so a 5000-byte file reports
                // 40, 81 and 100.
                uploaded += read.toLong()
                // update progress on UI thread
                handler.post(ProgressUpdater(uploaded, fileLength))
                sink.write(buffer, 0, read)
            }
        } finally {
            `in`.close()
        }
    }

    interface UploadCallbacks {
        fun onProgress(percent: Int)
    }

    private inner class ProgressUpdater(val bytesWritten: Long, val contentLength: Long) : Runnable {
        override fun run() {
            listener.onProgress((100 * bytesWritten / contentLength).toInt())
        }
    }

    companion object {
        private var BUFFER_SIZE = 2048
    }
}

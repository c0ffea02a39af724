// Host stand-in: does the phone's part around the app under Robolectric: runs the stand-in API server on this machine, pumps the main looper.
package com.pelberel.host

import android.os.Looper
import com.pelberel.stubserver.StubServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

object Host {
    /** A copy of the server's data folder for this run, so a run may change what the server answers. */
    val dataDir: File by lazy {
        val copy = createTempDir("pelberel-data")
        File(System.getProperty("pelberel.data", "stubs/server/data")).copyRecursively(copy, true)
        copy
    }

    /** The stand-in server, started once per JVM before the app reads its address from the native library. */
    val server: StubServer by lazy {
        val server = StubServer(dataDir, System.getProperty("pelberel.token", ""))
        val port = System.getProperty("pelberel.server")?.let { URI(it).port } ?: 0
        System.setProperty("pelberel.server", server.start(port))
        server
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), or the timeout ends. */
    fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}

package com.pelberel.appsio

import com.pelberel.appsio.dataHalper.DatabaseHandler
import com.pelberel.host.Host
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs the app under Robolectric against the stand-in server, which starts before ApplicationClass reads its address. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() {
            Host.server
        }
    }

    /** The favorites database handle is static, and each test gets a fresh app data folder. */
    @Before fun freshDatabase() {
        DatabaseHandler.database = null
    }
}

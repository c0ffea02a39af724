/*
 * Shows a splash layout, starts loading the home videos, and opens MainActivity after a fixed
 * delay. The delay is posted in onResume and removed in onPause, so leaving the screen stops both
 * the timer and the request. Coming back starts a fresh 3000 ms wait but does not restart the
 * load.
 */
package com.pelberel.appsio

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.modelList.GetVideoList
import com.pelberel.appsio.serviceHalper.ModelDelegate
import com.pelberel.appsio.utils.Const

class SplashActivity : AppCompatActivity() {

    /**
     * Created with the activity on the main thread, so the posted runnable runs there.
     */
    var handler: Handler = Handler()
    /**
     * Built in onCreate, hence the null checks in onPause and onResume.
     */
    var delayedExit:Runnable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
         delayedExit = object: Runnable {
            override fun run() {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(intent)
                // Removes the splash from the back stack, so back from MainActivity does not
                // return here.
                finish()
            }
        }
        loadHomeVideo()

    }

    override fun onPause() {
        super.onPause()
        delayedExit?.let { handler.removeCallbacks(it) }
        // onPause also runs after the delayed exit starts MainActivity, so a load still running
        // then is cancelled.
        GetVideoList.getInstance()!!.cancel()
    }
    override fun onResume() {
        super.onResume()

        delayedExit?.let { handler.postDelayed(it, 3000) }
    }

    fun loadHomeVideo(){
        // Home videos for typeHome are appended to the list held by GetVideoList, not kept here.
        GetVideoList.getInstance()!!.loadVideos(this, Const.getInstance()!!.typeHome,0,0,0,object: ModelDelegate.ApiDelegateWithLoadmoreCheck<VideoModel> {
            override fun onSuccess(arrData: ArrayList<VideoModel>) {

                if( GetVideoList.getInstance() != null)
                {
                    GetVideoList.getInstance()!!.videos.addAll(arrData)
                }
            }

            // Errors are ignored, and the timer still opens MainActivity.
            override fun onError(message: String, isExit: Boolean) {

            }

        })
    }


}

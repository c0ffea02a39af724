package com.pelberel.appsio.utils

import android.os.Looper
import android.util.Log
import android.view.Surface

import cn.jzvd.JZMediaInterface
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource

/**
 * The player engine behind every Jzvd: plays the view's address (http(s) or a local file path)
 * with ExoPlayer, reading through the shared media cache.
 */
class JZExoPlayer : JZMediaInterface(), Player.Listener {

    private var player: SimpleExoPlayer? = null

    override fun prepare() {
        release()
        try {
            val context = jzvd.context.applicationContext
            val exoPlayer = SimpleExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build()
            player = exoPlayer
            exoPlayer.addListener(this)
            val mediaSource = ProgressiveMediaSource.Factory(CacheDataSourceFactory(context, 5L * 1024 * 1024, 100L * 1024 * 1024))
                .createMediaSource(MediaItem.fromUri(jzvd.url))
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        } catch (e: Exception) {
            Log.e("JZExoPlayer", "Cannot play " + jzvd.url, e)
            release()
        }
    }

    override fun start() {
        player?.playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun release() {
        player?.release()
        player = null
    }

    override fun setSurface(surface: Surface?) {
        player?.setVideoSurface(surface)
    }

    // A failed load or decode stops this video only; the view keeps showing.
    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e("JZExoPlayer", "Playback failed", error)
    }
}

/*
 * Turns each OneSignal push into a notification that this service posts itself. When the payload
 * carries additional data, a VideoModel is filled from its keys and a picture is fetched from a
 * URL in that data. Tapping that notification opens DetailVideoActivity with the model; otherwise
 * tapping opens SplashActivity. Both paths create the "VidNoti" channel on Android 8.0 and later
 * before posting, and both use notification id 1, so a newer notification replaces an older one.
 */
package com.pelberel.appsio.notificationHelper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult
import com.pelberel.appsio.DetailVideoActivity
import com.pelberel.appsio.R
import com.pelberel.appsio.SplashActivity
import com.pelberel.appsio.model.VideoModel
import com.pelberel.appsio.utils.Const
import java.io.IOException
import java.net.URL

class NotificationExtenderBareBonesExample : NotificationExtenderService() {

    /**
     * Returning true tells OneSignal not to show its own notification for this push. Every path
     * here returns true, including a null payload, which posts nothing.
     */
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult?): Boolean {

        // Read properties from result.

        var bigPicture: String? = null
        if (receivedResult?.payload != null) {
            if (receivedResult.payload!!.additionalData != null) {
                val payload = receivedResult.payload!!.additionalData
                val model = VideoModel()
                // Each key is read only if present, so a missing key leaves the model's default
                // for that field.
                if (payload!!.has("video_id"))
                    model.videoId = payload.optInt("video_id")

                if (payload.has("video_thumb")) {
                    bigPicture = payload.optString("video_thumb")
                    model.thumbImage = payload.optString("video_thumb")
                }

                if (payload.has("video_path"))
                    model.videoPath = payload.optString("video_path")
                // This key is checked after video_thumb, so when both keys exist notify_image
                // becomes the picture while the model keeps video_thumb as its thumbnail.
                if (payload.has("notify_image")) {
                    bigPicture = payload.optString("notify_image")
                }

                model.videoTitle = receivedResult.payload!!.title

                var bitmap: Bitmap? = null
                try {

                    // The image is downloaded and decoded on the calling thread, and use closes
                    // the stream. decodeStream yields null for data it cannot decode, which leaves
                    // the plain layout.
                    bitmap = URL(bigPicture).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {

                    // This runs in finally, so the notification is built whether or not the
                    // picture download threw.
                    val resultIntent = Intent(this, DetailVideoActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // The model travels as an extra under the key from Const, next to Const's
                    // typeNotification value under extra_from_identofyer.
                    resultIntent.putExtra(Const.getInstance()!!.extraVideoModeKey, model)
                    resultIntent.putExtra("extra_from_identofyer", Const.getInstance()!!.typeNotification)

                    // A mutability flag such as FLAG_IMMUTABLE is required for PendingIntents on
                    // Android 12 and later.
                    val resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)

                    val builder = NotificationCompat.Builder(this, "VidNoti")
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(receivedResult.payload?.title)
                            .setContentText(receivedResult.payload?.body)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                    if (bitmap != null) {
                        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    }

                    // Notification channels exist only from API 26. The channel is created before
                    // notify because a notification for a missing channel is not shown there. Its
                    // name and description come from this push's title and body.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannel = NotificationChannel("VidNoti", receivedResult.payload!!.title, NotificationManager.IMPORTANCE_DEFAULT)
                        notificationChannel.setDescription(receivedResult.payload!!.body)
                        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.createNotificationChannel(notificationChannel)
                    }

                    val notificationManager = NotificationManagerCompat.from(this)
                    // The fixed id 1 means posting again replaces the earlier notification instead
                    // of adding a second one.
                    notificationManager.notify(1, builder.build())
                }

                // Returning here keeps the plain notification below from also being posted.
                return true
            }
        }
        // This is reached only when the payload has no additional data, and the notification
        // simply opens SplashActivity.
        if (receivedResult?.payload != null) {
            val resultIntent = Intent(this, SplashActivity::class.java)
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            val resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)

            val builder = NotificationCompat.Builder(this, "VidNoti")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(receivedResult?.payload?.title)
                .setContentText(receivedResult?.payload?.body)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel("VidNoti", receivedResult.payload!!.title, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.setDescription(receivedResult.payload!!.body)
                val notificationManager =
                    this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.notify(1, builder.build())
        }
        return true
    }
}

/*
 * Builds a notification with the launcher icon and the given title and text, and posts it through
 * the system NotificationManager. Posting again with the same id replaces the earlier
 * notification. On Android 8.0 and later the channel is created before the builder needs it.
 */
package com.example.johnny.car360

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Posts MyService's alarm and anti-theft notifications under the given id, on one notification
 * channel where the platform has channels.
 */
class NotificationUtils(private val application: Application) {
    private val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun sendNotification(title: String, text: String, id: Int) {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every send; creating a channel that already exists with the same id does
            // nothing, so repeated calls change nothing.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "car360", NotificationManager.IMPORTANCE_HIGH))
            builder = Notification.Builder(application, CHANNEL_ID)
        } else {
            builder = Notification.Builder(application)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
        manager.notify(id, builder.build())
    }

    companion object {
        private const val CHANNEL_ID = "car360"
    }
}

/*
 * Posts the eye-rest notices: one when a rest starts and one when it ends. Each send first makes
 * sure the high-importance eye_rest channel exists, then builds an auto-cancelling notification on
 * that channel. The two notices use separate fixed IDs, so both can be shown at once, while
 * posting the same kind again replaces its earlier copy.
 */
package com.peldarix.screentimeguardian.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.peldarix.screentimeguardian.R

object EyeRestNotifier {
    private const val EYE_REST_CHANNEL_ID = "eye_rest"
    /**
     * Notify with an ID that is already showing updates that notification instead of adding a
     * second one, so each kind needs its own ID.
     */
    private const val EYE_REST_START_NOTIFICATION_ID = 2001
    private const val EYE_REST_END_NOTIFICATION_ID = 2002

    private fun ensureEyeRestNotificationChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when it is absent, so later sends reuse the existing one.
        if (manager.getNotificationChannel(EYE_REST_CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    EYE_REST_CHANNEL_ID,
                    context.getString(R.string.eye_rest_notification_title),
                    NotificationManager.IMPORTANCE_HIGH,
                )
            )
        }
    }

    fun sendEyeRestStartNotification(context: Context, restMinutes: Int) {
        // On Android 8 and later, a notification posted to a channel that does not exist is not
        // shown, so the channel check must run first.
        ensureEyeRestNotificationChannel(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification: Notification = NotificationCompat.Builder(context, EYE_REST_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.eye_rest_notification_title))
            .setContentText(context.getString(R.string.eye_rest_notification_content, restMinutes))
            .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
            .setAutoCancel(true)
            .build()
        manager.notify(EYE_REST_START_NOTIFICATION_ID, notification)
    }

    /**
     * Takes no duration because its title and text are fixed strings.
     */
    fun sendEyeRestEndNotification(context: Context) {
        ensureEyeRestNotificationChannel(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification: Notification = NotificationCompat.Builder(context, EYE_REST_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.eye_rest_ended_notification_title))
            .setContentText(context.getString(R.string.eye_rest_ended_notification_content))
            .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
            .setAutoCancel(true)
            .build()
        manager.notify(EYE_REST_END_NOTIFICATION_ID, notification)
    }
}

/*
 * Builds and posts status-bar notifications. create makes sure the channel exists and returns a
 * builder with the app's small icon and a title. Callers then fill the builder in and post it
 * through notify or setProgress, which use NotificationManagerCompat with a caller-chosen id.
 * showNewsNotification does all of this itself for the news alert, posting through the injected
 * NotificationManager under the fixed NEWS_ID.
 */
package com.galvitro.di.repository

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.galvitro.R
import com.galvitro.ui.MainActivity

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val notificationManager: NotificationManager
) {

    /**
     * Request code of the news PendingIntent. Reusing it lets a later news notification update the
     * existing PendingIntent instead of adding a second one.
     */
    private val requestCodeOpenNewsList: Int = 1

    fun setProgress(
        builder: NotificationCompat.Builder,
        notificationId: Int,
        totalCount: Int,
        progress: Int
    ) {
        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(context)
        // Shows a determinate bar, e.g. totalCount 10 and progress 3 shows three tenths. Posting
        // under the same id replaces the earlier notification.
        builder.setProgress(totalCount, progress, false)
        notificationManagerCompat.notify(notificationId, builder.build())
    }

    fun notify(builder: NotificationCompat.Builder, notificationId: Int) {
        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(context)
        notificationManagerCompat.notify(notificationId, builder.build())
    }

    fun showNewsNotification(newsSum: Int) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("hasImportantNews", true)
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT lets the new extras replace those of an existing intent with
        // the same request code.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context, requestCodeOpenNewsList, intent,
                PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        } else {
            PendingIntent.getActivity(
                context, requestCodeOpenNewsList, intent,
                0
            )
        }
        // The channel id is the app_name string and the channel's display name is the news title.
        // If app_name is translated, each language uses its own channel id.
        val builder: NotificationCompat.Builder = create(
            context.getString(R.string.text_status_bar_content_title),
            context.getString(R.string.app_name), context.getString(R.string.text_title_news),
            NotificationManager.IMPORTANCE_HIGH
        )
        builder
            .setContentText(context.getString(R.string.text_status_bar_content_text, newsSum))
            .setTicker(context.getString(R.string.text_status_bar_title))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        notificationManager.notify(NEWS_ID, builder.build())
    }

    fun create(
        title: String,
        channelId: String,
        channelName: String,
        importance: Int
    ): NotificationCompat.Builder {
        // A channel is created only when its id is missing. Once a channel exists, passing a
        // different importance for that id has no effect.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // IMPORTANCE_HIGH = Makes a sound and appears as a heads-up notification.
            // IMPORTANCE_DEFAULT = Makes a sound.
            // IMPORTANCE_LOW= Makes no sound.
            val notificationChannel =
                NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = context.getString(R.string.app_name)
            if (importance == NotificationManager.IMPORTANCE_HIGH) {
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationChannel.enableVibration(true)
                notificationChannel.enableLights(true)
                notificationChannel.setShowBadge(false)
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentTitle(title)

        return builder
    }

    companion object {
        /**
         * A fixed id, so each news notification replaces the one before it.
         */
        const val NEWS_ID: Int = 101
    }
}

/*
 * Builds the playback notification for the speaking service from two custom RemoteViews layouts.
 * The compact layout has the title, play/pause and close, and the expanded one adds a preview,
 * previous, next and stop. Every button sends a PendingIntent to SpeakFloatingService carrying one
 * boolean extra that names the action. createNotification first makes sure the low-importance
 * channel exists on Android O and later, then attaches both layouts and a tap that opens
 * MainActivity. Each button kind has its own request code, and the two layouts share it.
 */
package com.dalnotro.voicetext.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.dalnotro.voicetext.R
import com.dalnotro.voicetext.main.MainActivity

object NotificationHelper {

    fun createNotification(context: Context,
                           title: String?,
                           preview: CharSequence?,
                           isPlaying: Boolean,
                           partIndex: Int,
                           partCount: Int,
                           sentenceIndex: Int,
                           sentenceCount: Int): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only once; later calls find it by id and leave its settings
            // as they are.
            if (notificationManager.getNotificationChannel(FOREGROUND_SERVICE_CHANNEL) == null) {
                val channel = NotificationChannel(
                    FOREGROUND_SERVICE_CHANNEL,
                    context.getString(R.string.forground_service_notification_name),
                    NotificationManager.IMPORTANCE_LOW)
                // Configure the notification channel.
                channel.setDescription(context.getString(R.string.forground_service_notification_description))
                channel.setShowBadge(false) // 是否在桌面icon右上角展示小红点
                channel.enableVibration(false) // 设置无振动、无灯光
                channel.enableLights(false)
                notificationManager.createNotificationChannel(channel)
            }
        }

        // The same channel id is passed below O, where the builder does not use it.
        val builder = NotificationCompat.Builder(context, FOREGROUND_SERVICE_CHANNEL)
        val notificationLayout = buildNotification(context, title, isPlaying)
        val notificationLayoutLarge = buildLargeNotification(context, title, preview, isPlaying, partIndex, partCount, sentenceIndex, sentenceCount)
        builder.setCustomContentView(notificationLayout)
        builder.setCustomBigContentView(notificationLayoutLarge)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // Tapping the notification body opens MainActivity.
        val mainPageIntent = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), 0)
        builder.setContentIntent(mainPageIntent)
        return builder.build()
    }

    private fun buildLargeNotification(context: Context,
                                       title: String?,
                                       preview: CharSequence?,
                                       isPlaying: Boolean,
                                       partIndex: Int,
                                       partCount: Int,
                                       sentenceIndex: Int,
                                       sentenceCount: Int): RemoteViews? {
        val notificationLayout = RemoteViews(context.packageName, R.layout.view_large_notification)
        notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
        notificationLayout.setTextViewText(R.id.text, title)
        notificationLayout.setTextViewText(R.id.preview_text, preview)
        val killIntent = Intent(context, SpeakFloatingService::class.java).putExtra("ARG_KILL_SERVICE", true)
        // PendingIntents for the same service are matched without their extras, so each button
        // uses its own request code: 1 close, 2 pause, 3 previous, 4 next, 5 stop. With one shared
        // code, every button would carry the last extras set.
        val killPendingIntent = PendingIntent.getService(context, 1, killIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.close, killPendingIntent)

        /**
         * pause and play
         */
        val pauseIntent = Intent(context, SpeakFloatingService::class.java)
        // While speaking, the button shows a pause icon and sends ARG_PAUSE_SPEAK true; otherwise
        // it shows play and sends false.
        if (isPlaying) {
            pauseIntent.putExtra("ARG_PAUSE_SPEAK", true)
            notificationLayout.setImageViewResource(R.id.pause, R.drawable.ic_pause)
        } else {
            pauseIntent.putExtra("ARG_PAUSE_SPEAK", false)
            notificationLayout.setImageViewResource(R.id.pause, R.drawable.ic_play_arrow)
        }
        // Both layouts use code 2 for this intent, so their pause buttons share one PendingIntent
        // whose extras FLAG_UPDATE_CURRENT keeps current.
        val pausePendingIntent = PendingIntent.getService(context, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.pause, pausePendingIntent)

        /**
         * previous & next
         */
        if (partCount < 2 && sentenceCount < 2) {
            // With fewer than two parts and fewer than two sentences there is nothing to step to.
            // This case must be checked first, because with one part and one sentence the indices
            // of 0 would also match both branches below.
            setButtonEnabled(notificationLayout, R.id.previous, false)
            setButtonEnabled(notificationLayout, R.id.next, false)
        } else if (partIndex == 0 && sentenceIndex == 0) {
            // At the first sentence of the first part only next is useful; with partCount 3,
            // partIndex 0 and sentenceIndex 0, previous is dimmed.
            setButtonEnabled(notificationLayout, R.id.previous, false)
            setButtonEnabled(notificationLayout, R.id.next, true)
        } else if (partIndex == partCount - 1 && sentenceIndex == sentenceCount - 1) {
            // At the last sentence of the last part only previous is useful; for partCount 3 and
            // sentenceCount 4, this means partIndex 2 and sentenceIndex 3.
            setButtonEnabled(notificationLayout, R.id.previous, true)
            setButtonEnabled(notificationLayout, R.id.next, false)
        } else {
            setButtonEnabled(notificationLayout, R.id.previous, true)
            setButtonEnabled(notificationLayout, R.id.next, true)
        }
        // The previous and next intents are attached whatever enabled state was chosen above.
        val previousIntent = Intent(context, SpeakFloatingService::class.java)
        previousIntent.putExtra("ARG_PREVIOUS_PART", true)
        val previousPendingIntent = PendingIntent.getService(context, 3, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.previous, previousPendingIntent)

        val nextIntent = Intent(context, SpeakFloatingService::class.java)
        nextIntent.putExtra("ARG_NEXT_PART", true)
        val nextPendingIntent = PendingIntent.getService(context, 4, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.next, nextPendingIntent)

        /**
         * stop
         */
        if (partCount == 0) {
            // With no parts loaded, stop is hidden rather than dimmed.
            notificationLayout.setViewVisibility(R.id.stop, View.GONE)
        } else {
            notificationLayout.setViewVisibility(R.id.stop, View.VISIBLE)
        }
        val stopIntent = Intent(context, SpeakFloatingService::class.java)
        stopIntent.putExtra("ARG_STOP_SPEAK", true)
        val stopPendingIntent = PendingIntent.getService(context, 5, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.stop, stopPendingIntent)
        return notificationLayout
    }

    /**
     * The compact layout reuses request codes 1 and 2, so its close and pause buttons share
     * PendingIntents with the expanded layout.
     */
    private fun buildNotification(context: Context, title: String?, isPlaying: Boolean): RemoteViews? {
        val notificationLayout = RemoteViews(context.packageName, R.layout.view_notification)
        notificationLayout.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
        notificationLayout.setTextViewText(R.id.text, title)
        val killIntent = Intent(context, SpeakFloatingService::class.java).putExtra("ARG_KILL_SERVICE", true)
        val killPendingIntent = PendingIntent.getService(context, 1, killIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.close, killPendingIntent)

        /**
         * pause and play
         */
        val pauseIntent = Intent(context, SpeakFloatingService::class.java)
        if (isPlaying) {
            pauseIntent.putExtra("ARG_PAUSE_SPEAK", true)
            notificationLayout.setImageViewResource(R.id.pause, R.drawable.ic_pause)
        } else {
            pauseIntent.putExtra("ARG_PAUSE_SPEAK", false)
            notificationLayout.setImageViewResource(R.id.pause, R.drawable.ic_play_arrow)
        }
        val pausePendingIntent = PendingIntent.getService(context, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationLayout.setOnClickPendingIntent(R.id.pause, pausePendingIntent)

        return notificationLayout
    }

    /**
     * RemoteViews calls the view's setEnabled(boolean) and setAlpha(int) by name; 80 out of 255
     * leaves a disabled button at about 31 percent opacity.
     */
    private fun setButtonEnabled(view: RemoteViews, id: Int, enable: Boolean) {
        if (enable) {
            view.setBoolean(id, "setEnabled", true)
            view.setInt(id, "setAlpha", 255)
        } else {
            view.setBoolean(id, "setEnabled", false)
            view.setInt(id, "setAlpha", 80)
        }
    }
    /**
     * The channel id is used both to create the channel and to build the notification, so the two
     * always match.
     */
    const val FOREGROUND_SERVICE_CHANNEL = "foreground.service"
}

/*
 * Shows a push message as a custom notification with a live countdown, then schedules a later job
 * to redraw it. MultivariateAPI.init must have set application and icon_res first, because
 * showTimerNotification dereferences application and msg.timer with !!. The message's
 * fallback_text, rendered from Markdown, fills both layouts. A tap opens the launcher through
 * LauncherIntentFactory, and a dismissal broadcasts NOTIFICATION_DELETE to
 * MVPushNotificationReceiver with the message's id, type and campaign. The message fields are then
 * copied into WorkManager Data for NotificationWorker, delayed by msg.timer milliseconds.
 */
package com.privitro.multivariate_core.notifications

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.privitro.multivariate_core.R
import com.privitro.multivariate_core.models.NotificationMessage
import com.privitro.multivariate_core.service.NotificationWorker

import de.stocard.markdown_to_spanned.Markdown

import java.util.concurrent.TimeUnit

object MVNotificationManager {
    /**
     * Null until MultivariateAPI.init sets it.
     */
    var application: Application? = null
    /**
     * The app's icon resource id, taken from ApplicationInfo.icon and used as the small icon.
     */
    var icon_res: Int = 0

    /**
     * Shows the message under id 1029 with a countdown of msg.timer milliseconds, and enqueues
     * NotificationWorker to redraw it without the timer when the countdown ends.
     */
    fun showTimerNotification(msg: NotificationMessage) {
        val context = application!!.applicationContext
        val timer = msg.timer!!
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id "761" already exists keeps the existing channel, so the
            // importance set the first time stays in force.
            mNotificationManager.createNotificationChannel(
                NotificationChannel("761", context.getString(R.string.multivariate_channel_name), NotificationManager.IMPORTANCE_HIGH))
        }
        val text = Markdown.fromMarkdown(msg.fallback_text)

        val notificationIntent = LauncherIntentFactory.provideLauncherIntent(msg, application!!)
        val deleteIntent = Intent(context, MVPushNotificationReceiver::class.java).putExtra("id", msg.id).putExtra("type", msg.type).putExtra("campaign", msg.campaign)
        deleteIntent.action = "NOTIFICATION_DELETE"
        // FLAG_IMMUTABLE is added only above Android 11, because from Android 12 every
        // PendingIntent must declare its mutability.
        val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new message overwrite the extras of
        // the earlier delete intent. FLAG_ONE_SHOT lets it fire once.
        val deleteNotificationIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, flags)

        val collapsedNotificationLayout = RemoteViews(context.packageName, R.layout.multivariate_collapsed_notification)
        val expandedNotificationLayout = RemoteViews(context.packageName, R.layout.multivariate_expanded_notification)
        // The chronometer counts down to the moment the worker redraws the notification.
        for (layout in listOf(collapsedNotificationLayout, expandedNotificationLayout)) {
            layout.setViewVisibility(R.id.timer, View.VISIBLE)
            // The base is measured on the elapsedRealtime clock. For example, a timer of 60000
            // sets the base one minute ahead, and counting down shows 01:00 falling to 00:00.
            layout.setChronometer(R.id.timer, SystemClock.elapsedRealtime() + timer, null, true)
            // Count-down mode exists only from API 24, so on older versions the call is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layout.setChronometerCountDown(R.id.timer, true)
            }
        }
        collapsedNotificationLayout.setTextViewText(R.id.content, text)
        expandedNotificationLayout.setTextViewText(R.id.expanded_content, text)

        val notifyBuilder = NotificationCompat.Builder(context, "761")
            .setSmallIcon(icon_res)
            .setDeleteIntent(deleteNotificationIntent)
            .setContentIntent(notificationIntent)
            .setCustomContentView(collapsedNotificationLayout)
            .setCustomBigContentView(expandedNotificationLayout)
            .setSubText(msg.summary)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        // On O and later the channel's IMPORTANCE_HIGH governs how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notifyBuilder.priority = NotificationCompat.PRIORITY_HIGH
        }
        // Every message uses the fixed id 1029, so a new one replaces whatever is showing.
        mNotificationManager.notify(1029, notifyBuilder.build())

        // The worker reads these keys back to rebuild the message.
        val data = Data.Builder()
            .putString("title", msg.title)
            .putString("content", msg.content)
            .putString("summary", msg.summary)
            .putString("image", msg.image)
            .putString("big_picture", msg.big_picture)
            .putString("id", msg.id)
            .putString("type", msg.type)
            .putString("fallback_text", msg.fallback_text)
            .putString("source", msg.source)
            .putString("action", msg.action)
            .build()
        // This is a plain enqueue, not unique work, so each call schedules its own worker.
        // WorkManager runs it no earlier than timer milliseconds from now.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequest.Builder(NotificationWorker::class.java)
                .setInitialDelay(timer, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build())
    }
}

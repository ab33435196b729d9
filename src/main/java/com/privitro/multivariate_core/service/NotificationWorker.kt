/*
 * Rebuilds an already-shown push notification from the worker's input data, with its timer views
 * hidden. doWork goes on only while a notification with id 1029 is still active. It then turns the
 * input keys into a NotificationMessage with the timer cleared and hands it to createNotification.
 * That method renders the fallback text as Markdown into collapsed and expanded custom layouts,
 * attaches a launcher content intent and a delete broadcast, and reposts under id 1029 so the
 * shown notification is replaced rather than duplicated.
 */
package com.privitro.multivariate_core.service

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.privitro.multivariate_core.Logger
import com.privitro.multivariate_core.R
import com.privitro.multivariate_core.models.NotificationMessage
import com.privitro.multivariate_core.notifications.LauncherIntentFactory
import com.privitro.multivariate_core.notifications.MVNotificationManager
import com.privitro.multivariate_core.notifications.MVPushNotificationReceiver

import de.stocard.markdown_to_spanned.Markdown

class NotificationWorker(val context: Context, private val params: WorkerParameters) :
    Worker(context, params) {

    val data = params.inputData

    override fun doWork(): Result {
        Logger.d("Working now")

        // activeNotifications lists only this app's currently posted notifications, so a user
        // dismissal makes the later check fail and the worker does nothing.
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifs = mNotificationManager.activeNotifications
        // Only rebuild the notification while it is still shown
        if (notifs.any { it.id == 1029 }){
            // title and content are required: a missing key throws here, so the work fails instead
            // of returning success.
            val title = data.getString("title")!!
            val content = data.getString("content")!!
            val summary = data.getString("summary")
            val image = data.getString("image")
            val big_picture = data.getString("big_picture")
            val id = data.getString("id")
            val type = data.getString("type")
            // The input key names differ from the local names: "fallback_text" becomes the
            // collapsed text and "action" becomes the deeplink argument.
            val notification_collapse_text = data.getString("fallback_text")
            val source = data.getString("source")
            val deeplink_url = data.getString("action")
            val msg = NotificationMessage(title, content, summary, image, big_picture, id, type, null, notification_collapse_text, source,deeplink_url)
            // Clearing the timer matches the layouts below, which hide their timer views.
            msg.timer = null
            createNotification(mNotificationManager, context , msg)
        }

        // Success is returned whether or not a notification was rebuilt; only an exception ends
        // the work otherwise.
        return Result.success()
    }


    private fun createNotification(mNotificationManager: NotificationManager, context: Context, msg: NotificationMessage) {
        // Both layouts show this Markdown-rendered fallback text.
        val text = Markdown.fromMarkdown(msg.fallback_text)
        val content = Markdown.fromMarkdown(msg.content)
        val summary = msg.summary


        val notificationIntent = LauncherIntentFactory.provideLauncherIntent(msg, context.applicationContext as Application)
        // The broadcast goes to MVPushNotificationReceiver with id, type and campaign extras. The
        // receiver can tell it from the click broadcast by its action.
        val deleteIntent = Intent(MVNotificationManager.application?.applicationContext, MVPushNotificationReceiver::class.java).putExtra("id", msg.id).putExtra("type", msg.type).putExtra("campaign", msg.campaign)
        deleteIntent.action = "NOTIFICATION_DELETE"

        // FLAG_IMMUTABLE is added only above Android 11 (API 30). FLAG_ONE_SHOT lets the delete
        // intent fire at most once.
        val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Request code 0 is shared with the click intent, but the different actions keep the two
        // PendingIntents distinct. MVNotificationManager.application must be set, or this line
        // throws.
        val deleteNotificationIntent = PendingIntent.getBroadcast(
            MVNotificationManager.application!!.applicationContext, 0, deleteIntent,
            flags
        )

        var clickedIntent: PendingIntent?
        MVNotificationManager.application?.applicationContext?.let { context ->
            val intent = Intent(
                context,
                MVPushNotificationReceiver::class.java
            )
            intent.putExtra("id", msg.id)
            intent.putExtra("type", msg.type)
            intent.putExtra("campaign", msg.campaign)
            intent.action = msg.action
            // This PendingIntent is created only when the application context is available;
            // otherwise clickedIntent keeps no assignment.
            clickedIntent = PendingIntent.getBroadcast(
                MVNotificationManager.application!!.applicationContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val collapsedNotificationLayout = RemoteViews(
            MVNotificationManager.application?.packageName,
            R.layout.multivariate_collapsed_notification
        )
        // The timer view is hidden in both layouts because this rebuilt message carries no timer.
        collapsedNotificationLayout.setViewVisibility(R.id.timer,View.GONE)




        val expandedNotificationLayout = RemoteViews(
            MVNotificationManager.application?.packageName,
            R.layout.multivariate_expanded_notification
        )
        expandedNotificationLayout.setViewVisibility(R.id.timer,View.GONE)


        collapsedNotificationLayout.setTextViewText(R.id.content, text)
        expandedNotificationLayout.setTextViewText(R.id.expanded_content, text)

        // Build the notification
        val notifyBuilder = NotificationCompat.Builder(MVNotificationManager.application!!.applicationContext, "761")
            .setSmallIcon(MVNotificationManager.icon_res)
            .setDeleteIntent(deleteNotificationIntent)
            .setContentIntent(notificationIntent)
            .setOnlyAlertOnce(true)
            .setCustomContentView(collapsedNotificationLayout)
            .setCustomBigContentView(expandedNotificationLayout)
            .setSubText(summary)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notifyBuilder.priority = NotificationCompat.PRIORITY_HIGH
        }

        // Issue the notification
        mNotificationManager.notify(1029, notifyBuilder.build())
    }
}

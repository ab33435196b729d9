/*
 * Builds the PendingIntent that a notification tap fires, opening the app's launcher activity.
 */
package com.privitro.multivariate_core.notifications

import android.app.Application
import android.app.PendingIntent
import android.net.Uri
import com.privitro.multivariate_core.models.NotificationMessage

object LauncherIntentFactory {
    /** Opens the app's launcher activity with the message's action as the intent's data. */
    fun provideLauncherIntent(msg: NotificationMessage, application: Application): PendingIntent {
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        // A null action clears the intent's data.
        intent.data = msg.action?.let { Uri.parse(it) }
        // With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same pending intent.
        return PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}

/*
 * Reports each notification tap or dismissal as an analytics event through MultivariateAPI, with
 * the notification's identifying extras.
 */
package com.privitro.multivariate_core.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.privitro.multivariate_core.MultivariateAPI
import org.json.JSONObject

/** Reports a dismissed ("NOTIFICATION_DELETE") or clicked notification with its id, type and campaign. */
class MVPushNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any action other than NOTIFICATION_DELETE, including none, counts as a click.
        val event = if (intent.action == "NOTIFICATION_DELETE") "notification_dismissed" else "notification_clicked"
        // A missing extra reads as null, and JSONObject.put with a null value leaves that key out
        // of the event.
        MultivariateAPI.getInstance().pushEvent(event, JSONObject().put("id", intent.getStringExtra("id"))
            .put("type", intent.getStringExtra("type")).put("campaign", intent.getStringExtra("campaign")))
    }
}

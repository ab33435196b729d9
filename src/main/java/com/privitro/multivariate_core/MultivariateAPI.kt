package com.privitro.multivariate_core

import android.app.Application
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.privitro.multivariate_core.models.DeviceInfo
import com.privitro.multivariate_core.notifications.MVNotificationManager
import com.privitro.multivariate_core.util.Utilities
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

class MultivariateAPI private constructor() {

    interface FcmListener {
        fun getToken(token: String)
    }

    /** Hands the push token to the listener once FCM has it. */
    fun setFcmListener(listener: FcmListener) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> listener.getToken(token) }
    }

    /**
     * POSTs the event as JSON to SERVER_URL on a background thread, signed with
     * Utilities.generateHash in the X-Signature header. A failed send is only logged.
     */
    @JvmOverloads
    fun pushEvent(event: String, value: Any? = null) {
        val application = MVNotificationManager.application!!
        val deviceInfo = DeviceInfo(deviceId(application), application.packageName)
        val json = JSONObject()
            .put("event", event)
            .put("value", value)
            .put("device_id", deviceInfo.deviceId)
            .put("package_name", deviceInfo.packageName)
            .put("timestamp", Utilities.getUnix())
            .toString()
        val signature = Utilities.generateHash(json, deviceInfo)
        val url = SERVER_URL
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("X-Signature", signature)
                connection.outputStream.use { it.write(json.toByteArray()) }
                Logger.d("Event $event sent: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                Logger.d("Event $event not sent: $e")
            }
        }
    }

    /** A UUID made once per install and kept in the "multivariate" preferences. */
    private fun deviceId(application: Application): String {
        val prefs = application.getSharedPreferences("multivariate", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    companion object {
        private val instance = MultivariateAPI()

        /** The SDK token; init reads it from the string resource multivariate_token. */
        @JvmField
        var TOKEN: String? = null

        /** Where events are POSTed; init reads it from the string resource multivariate_server_url. */
        @JvmField
        var SERVER_URL: String? = null

        @JvmStatic
        fun getInstance(): MultivariateAPI = instance

        /** Called from Application.onCreate: keeps the application and reads the settings. */
        @JvmStatic
        fun init(application: Application) {
            MVNotificationManager.application = application
            MVNotificationManager.icon_res = application.applicationInfo.icon
            TOKEN = application.getString(R.string.multivariate_token)
            SERVER_URL = application.getString(R.string.multivariate_server_url)
        }
    }
}

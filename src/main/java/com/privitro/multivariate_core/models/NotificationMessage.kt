package com.privitro.multivariate_core.models

class NotificationMessage(
    val title: String,
    val content: String,
    val summary: String?,
    val image: String?,
    val big_picture: String?,
    val id: String?,
    val type: String?,
    val campaign: String?,
    val fallback_text: String?,
    val source: String?,
    val action: String?
) {
    /** Milliseconds from showing the notification until its countdown ends; null for no timer. */
    var timer: Long? = null
}
